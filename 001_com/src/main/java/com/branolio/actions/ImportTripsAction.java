/*
 * Menu action whose only work is starting the trips import wizard.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.ui.thirdparty.trips.TripsImportWizard;

/**
 * Launches data import wizard.
 */
public class ImportTripsAction extends BaseAction {

    /**
     * Public constructor.
     */
    public ImportTripsAction() {
        super(I18nSupport.getStringWithEllipsis("trips.action.import"));
    }

    @Override
    public void perform() {
        // The wizard is started through a static call; no frame or arguments are passed to it.
        TripsImportWizard.runWizard();
    }
}
