/*
 * Defines the timesheet view type, labelled with the translated timeentry.timesheet string and
 * backed by TimeEntryPanel. Its small and large icons are loaded once, when the class initialises.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.ui.ViewType;

import javax.swing.Icon;

/**
 * View with the time sheet.
 * 
 */
public class TimesheetView extends ViewType {

    /**
     * Icons are resolved through the system class loader, so the images must be on the application
     * classpath.
     */
    private static final Icon SMALL_ICON = IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-timesheet-16.png"));

    private static final Icon LARGE_ICON = IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-timesheet-24.png"));

    /**
     * Constructor.
     * 
     * @param type type
     */
    public TimesheetView(int type) {
        super(I18nSupport.getString("timeentry.timesheet"), type, TimeEntryPanel.class);
    }
}
