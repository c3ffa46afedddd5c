package com.branolio.ui.thirdparty.clients;

import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource;

import org.apache.commons.lang.SystemUtils;

/**
 * Clients import source step: a CSV file or the Apple Contacts address book, remembered in
 * AppSettings.clientsIoIndex. The address book is offered on macOS only, as everywhere else in the
 * program.
 */
public class WizardPageSelectSource extends AbstractWizardPageSelectSource {
    public WizardPageSelectSource() {
        super(I18nSupport.getString("clients.action.import"),
                SystemUtils.IS_OS_MAC_OSX ? new ImportSource[] { ImportSource.CSV, ImportSource.APPLE_CONTACTS }
                        : new ImportSource[] { ImportSource.CSV },
                AppSettings.clientsIoIndex);
    }
}
