/*
 * Builds the first wizard page, where the user picks an import source from a column of radio
 * buttons. The choice is recorded both in the persistent app settings under settingKey and in the
 * wizard's settings map under "source". The wizard framework calls createPanel(wc, id, settings).
 * For step 0 it builds the buttons, preselects the source last stored in the settings and saves
 * that selection at once. Every later toggle runs saveSelection again through one shared item
 * listener. saveSelection reads sourceRadioButtonsMap and wizardController, so it must not run
 * before createPanel has set both.
 */
package com.branolio.ui.thirdparty;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.Setting;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.lang.StringUtils;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class AbstractWizardPageSelectSource extends WizardPanelProvider {

    public static enum ImportSource {
        CSV("CSV"),
        BRANOLIO("Branolio"),
        APPLE_CONTACTS("Apple Contacts");

        private String label;

        private ImportSource(String label) {
            this.label = label;
        }

        /**
         * Turns a stored index back into a constant; any index at or past the number of constants
         * falls back to CSV, e.g. index 5 with three constants gives CSV.
         */
        public static ImportSource get(int index) {
            ImportSource[] values = values();
            if (index >= values.length) {
                return CSV;
            }
            return values[index];
        }

        /**
         * Inverse of get: returns the constant's position in values(); a source not found,
         * including null, yields 0, which get maps back to CSV.
         */
        public static int getIndex(ImportSource source) {
            ImportSource[] sources = values();
            for (int i = 0; i < sources.length; i++) {
                if (sources[i].equals(source)) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Rebuilt by createPanel(Map) with one button per entry of sources; saveSelection scans it to
     * find the ticked source.
     */
    protected Map<ImportSource, JRadioButton> sourceRadioButtonsMap;
    private WizardController wizardController;
    /**
     * The order of this array sets the top-to-bottom order of the buttons.
     */
    private ImportSource[] sources;
    private Setting settingKey;


    public AbstractWizardPageSelectSource(String id, ImportSource[] sources, Setting settingKey) {
        super(id, "source",  I18nSupport.getString("common.action.import.selectsource"));
        this.sources = sources;
        this.settingKey = settingKey;
    }

    protected JComponent createPanel(WizardController wc, String id, Map settings) {
        wizardController = wc;
        // Only the first step of this provider has a page; any other step id gets null.
        if (indexOfStep(id) == 0) {
            JPanel page = createPanel(settings);
            ImportSource source = ImportSource.get(
                AppSettings.getInstance().getInt(settingKey));
            // The stored source may not be among this page's sources; then no button exists,
            // nothing is preselected, and saveSelection falls back to CSV.
            JRadioButton button = sourceRadioButtonsMap.get(source);
            if (button != null) {
                button.setSelected(true);
            }
            // Saving here puts "source" into the settings map and enables forward navigation even
            // if the user never touches a button, so the next step can branch on it.
            saveSelection(settings);
            return page;
        } else {
            return null;
        }
    }

    private void saveSelection(final Map settings) {
        ImportSource selectedSource = ImportSource.CSV;
        // Keeps the last ticked button found; the ButtonGroup allows at most one, and if none is
        // ticked the CSV default stays.
        for (Map.Entry entry : sourceRadioButtonsMap.entrySet()) {
            JRadioButton button = (JRadioButton) entry.getValue();
            if (button.isSelected()) {
                selectedSource = (ImportSource) entry.getKey();
            }
        }
        // The stored value is the enum position, not the label, so reordering the constants
        // changes what old settings mean.
        AppSettings.getInstance().setValue(settingKey, Integer.valueOf(ImportSource.getIndex(selectedSource)));
        settings.put("source", selectedSource);
        wizardController.setProblem(null);
        // 1: the user can continue to the next step
        wizardController.setForwardNavigationMode(1);
    }

    /**
     * Layout rows come from StringUtils.repeat: for three sources the spec is "pref, 5px, pref,
     * 5px, pref", so buttons sit in rows 1, 3 and 5, matching (i*2)+1. Column 2 holds them after a
     * 5px indent column.
     */
    protected JPanel createPanel(final Map settings) {

        sourceRadioButtonsMap = new HashMap<ImportSource, JRadioButton>();

        // Fires for both deselect and select events, so one change can save twice; each call
        // rereads all buttons, so the call after the last event stores the final choice.
        ItemListener itemListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                saveSelection(settings);
            }
        };

        ButtonGroup group = new ButtonGroup();
        JPanel panel = new JPanel();
        panel.setLayout(new FormLayout("5px, left:pref",
            StringUtils.repeat("pref", ", 5px, ", sources.length)));
        for (int i = 0; i < sources.length; i++) {
            ImportSource source = sources[i];
            JRadioButton button = new JRadioButton(source.label);
            sourceRadioButtonsMap.put(source, button);
            button.addItemListener(itemListener);
            panel.add(button, new CellConstraints(2, ((i * 2) + 1)));
            group.add(button);
        }
        return panel;
    }
}
