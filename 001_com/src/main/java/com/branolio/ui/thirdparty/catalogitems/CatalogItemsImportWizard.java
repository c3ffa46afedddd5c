/*
 * Starts the catalog item import flow by building a two-page wizard, the CSV file page followed by
 * the preview page, and showing it over the current frame in a 900 by 500 pixel area with an empty
 * wizard data map.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.WizardFactory;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/** 
 * A wizard dialog for importing catalog items from a CSV file.
 */

public class CatalogItemsImportWizard {
    public static void runWizard() {
        Wizard wizard = WizardPage.createWizard(I18nSupport.getString("item.catalogItem.action.import"),
                new Class[] {WizardPageLocateCSVFile.class, WizardPagePreview.class}, new A());
        WizardFactory.createWizardDisplayer(WindowManager.getInstance().getCurrentFrame())
                .show(wizard, new Rectangle(0, 0, 900, 500), null, createWizardData());
    }

    /**
     * A new HashMap is made on each run, so nothing from an earlier wizard session carries over;
     * the pages add entries to it, such as the preview table under "table".
     */
    private static Map<String, Object> createWizardData() {
        return new HashMap<String, Object>();
    }

}
