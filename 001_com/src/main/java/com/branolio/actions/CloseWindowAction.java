package com.branolio.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BaseAction;
import com.branolio.common.swing.services.WindowManager;

import java.awt.event.ActionEvent;

/**
 * Closing goes through the window manager instead of disposing a frame here.
 */
public class CloseWindowAction extends BaseAction {

    public CloseWindowAction() {
        super(I18nSupport.getString("application.action.windowclose"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        WindowManager.getInstance().handleClose();
    }
}
