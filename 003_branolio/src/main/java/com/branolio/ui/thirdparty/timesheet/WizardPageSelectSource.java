package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.settings.PreferenceKeys;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPanelProvider;

/**
 * Wizard page for selecting the time entry source to be used
 *
 */
public class WizardPageSelectSource extends WizardPanelProvider {

    private JRadioButton branolioButton;
    private JRadioButton csvButton;

    /**
     * Set by createPanel and used by storeSource, so the source can only be stored after the panel
     * exists.
     */
    private WizardController controller;

    /**
     * Creates a new instance of WizardPageSelectSource.
     */
    public WizardPageSelectSource() {
        super(I18nSupport.getString("timeentry.timesheet.action.import"), "source",
                I18nSupport.getString("timeentry.timesheet.action.import.selectsource"));
    }

    /*
     * @see org.netbeans.spi.wizard.WizardPanelProvider#createPanel(org.netbeans.spi.wizard.WizardController,
     *      java.lang.String, java.util.Map)
     */
    @Override
    protected JComponent createPanel(WizardController wizardController, String step,
            final Map map) {
        this.controller = wizardController;

        JPanel panel = null;
        // Only the first step builds a panel; any other step gets null.
        if (indexOfStep(step) == 0) {
            panel = createSourcePanel(map);

            // initiate with the stored import type
            int format = Settings.getInstance().getInt(PreferenceKeys.timesheetIoIndex);
            // Only a stored CSV index selects CSV. Any other stored index falls back to Branolio.
            if (ImportFormat.fromIndex(format).equals(ImportFormat.CSV)) {
                csvButton.setSelected(true);
            } else {
                branolioButton.setSelected(true);
            }
            // Stores the source explicitly, so the map holds one even if selecting the button
            // raised no item event.
            storeSource(map);
        }
        return panel;
    }

    /*
     * Store the source in the settings and the wizard data map.
     */
    private void storeSource(Map map) {
        // CSV unless the Branolio button is selected. The result comes from button state, not from
        // the event.
        ImportFormat format = ImportFormat.CSV;
        if (branolioButton.isSelected()) {
            format = ImportFormat.BRANOLIO;
        }

        // Persisted, so the next import wizard opens with the same source selected.
        Settings.getInstance()
                .setValue(PreferenceKeys.timesheetIoIndex, ImportFormat.indexOf(format));

        map.put("source", format);
        // A source is always chosen here, so any earlier problem is cleared.
        controller.setProblem(null);
        controller.setForwardNavigationMode(1);
    }

    private JPanel createSourcePanel(final Map map) {
        JLabel sourceLabel = new JLabel(I18nSupport
                .getString("timeentry.timesheet.action.import.selectsource.source"));
        branolioButton = new JRadioButton("Branolio");
        csvButton = new JRadioButton("CSV");

        ButtonGroup group = new ButtonGroup();
        group.add(branolioButton);
        group.add(csvButton);

        // Fires for both the deselected and the selected button, so storeSource may run twice per
        // switch. The last call sees the final state.
        ItemListener l = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                storeSource(map);
            }
        };
        csvButton.addItemListener(l);
        branolioButton.addItemListener(l);

        JPanel panel = new JPanel();
        // A 5px indent column, then label, CSV and Branolio rows with 5px gaps between them.
        panel.setLayout(new FormLayout("5px, left:pref", "pref, 5px, pref, 5px, pref"));
        panel.add(sourceLabel, new CellConstraints(2, 1));
        panel.add(csvButton, new CellConstraints(2, 3));
        panel.add(branolioButton, new CellConstraints(2, 5));

        return panel;
    }

}
