/*
 * Defines the Tasks view type, labelled with the localized "tasks" string, shown by the
 * TaskListPanel class, and given a type code by the caller.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.ui.ViewType;

import javax.swing.Icon;

public class TasksViewAction extends ViewType {
    private static final Icon smallIcon =  IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-tasks-16.png"));
    private static final Icon largeIcon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-tasks-24.png"));

    public TasksViewAction(final int type) {
        super(I18nSupport.getString("tasks"), type, TaskListPanel.class);
    }
}
