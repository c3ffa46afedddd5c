/*
 * Menu action with a translated label that hands closing the active window to the shared
 * WindowManager singleton and does nothing else.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;

import java.awt.event.ActionEvent;

public class CloseWindowAction extends BaseAction {

    public CloseWindowAction() {
        super(I18nSupport.getString("application.action.windowclose"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        WindowManager.getInstance().handleClose();
    }
}
