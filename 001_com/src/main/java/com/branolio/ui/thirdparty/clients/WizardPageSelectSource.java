package com.branolio.ui.thirdparty.clients;

import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource;

/**
 * Clients import source step: a CSV file or the Apple Contacts address book, remembered in
 * AppSettings.clientsIoIndex.
 */
public class WizardPageSelectSource extends AbstractWizardPageSelectSource {
    public WizardPageSelectSource() {
        super(I18nSupport.getString("clients.action.import"),
                new ImportSource[] { ImportSource.CSV, ImportSource.APPLE_CONTACTS },
                AppSettings.clientsIoIndex);
    }
}
