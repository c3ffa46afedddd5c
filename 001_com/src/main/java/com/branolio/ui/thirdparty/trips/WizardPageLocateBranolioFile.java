package com.branolio.ui.thirdparty.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateBranolioFile;

import java.io.InputStream;
import java.util.List;

/**
 * First wizard page that allows the user to select the input trips XML Branolio file with trip
 * information.
 */
public class WizardPageLocateBranolioFile extends AbstractWizardPageLocateBranolioFile
{

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.ui.thirdparty.AbstractWizardPageLocateBranolioFile#getImportDirSetting()
     */
    @Override
    protected Setting getImportDirSetting()
    {
        // The same directory setting as the CSV page, so both branches start in one place.
        return AppSettings.tripsImportDir;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.ui.thirdparty.AbstractWizardPageLocateBranolioFile#getRecords(java.io.InputStream)
     */
    @Override
    protected List getRecords( InputStream stream ) throws Exception
    {
        // Parse errors from the XML reader propagate to the base page unchanged.
        return new TripsIOBranolioXML().read( stream );
    }

    public static String getDescription()
    {
        return I18nSupport.getString( "common.action.import.locatefile" );
    }

}
