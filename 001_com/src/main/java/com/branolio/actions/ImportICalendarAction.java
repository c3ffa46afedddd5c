/*
 * Opens the iCalendar import dialog for the project passed as the first argument, centered over
 * the active frame. A missing or null argument ends the action silently.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.ui.thirdparty.timesheet.ICalendarImportDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class ImportICalendarAction extends BaseAction {

    public ImportICalendarAction() {
        super(I18nSupport.getStringWithEllipsis("timeentry.timesheet.action.import.icalendar"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        JFrame parent;
        Project project;
        ICalendarImportDialog importICal;

        if (arguments == null || arguments.length <= 0 || arguments[0] == null)
            return;

        project = (Project) arguments[0];
        // Cleared once read, so a stale project is not reused on the next trigger.
        arguments = null;

        parent = WindowManager.getInstance().getActiveFrame();
        importICal = new ICalendarImportDialog(parent, project);
        // pack sizes the dialog before centering, so setLocationRelativeTo works with its final
        // size.
        importICal.pack();
        importICal.setLocationRelativeTo(parent);
        importICal.setVisible(true);

    }
}
