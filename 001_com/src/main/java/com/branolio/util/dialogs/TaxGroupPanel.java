package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.ProjectRecordTaxGroup;
import com.branolio.data.TaxGroup;
import com.branolio.util.SystemUtilities;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel with a tax group combo and a link to the help page on tax charging.
 */
public class TaxGroupPanel extends JPanel {
    private static Logger log = LoggerFactory.getLogger(TaxGroupPanel.class.getName());

    protected JComboBox taxGroupCombo;

    protected JXLinkLabel learnMoreLink;
    /**
     * Enables the panel, combo and link together. isControlsEnabled reads only the panel flag, and
     * the renderer depends on it.
     */
    public void setControlsEnabled(boolean enabled) {
        super.setEnabled(enabled);
        taxGroupCombo.setEnabled(enabled);
        learnMoreLink.setEnabled(enabled);
    }
    public boolean isControlsEnabled() {
        return isEnabled();
    }

    /**
     * Constructor for the TaxGroupPanel object
     */
    public TaxGroupPanel() {
        initComponents();
    }

    /**
     * Sets the taxGroups attribute of the TaxGroupPanel object
     *
     * @param taxGroups The new taxGroups value
     */
    public void setTaxGroups(Collection<TaxGroup> taxGroups) {
        // Sorts a copy, so the caller's collection keeps its order.
        List<TaxGroup> temp = new ArrayList<TaxGroup>(taxGroups);

        List<TaxGroup> items = new ArrayList<>();
        // A null first entry is the "none" choice and always sits at index 0, ahead of the sorted
        // groups.
        items.add(null);

        Collections.sort(temp, new Comparator<TaxGroup>() {
            @Override
            public int compare(TaxGroup o1, TaxGroup o2) {
                // Uses a case-sensitive String.compareTo, so "Zeta" sorts before "alpha". A group
                // with a null name throws here.
                return o1.getName().compareTo(o2.getName());
            }
        });
        items.addAll(temp);

        taxGroupCombo.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
    }

    /**
     * Sets the selectedTaxGroup attribute of the TaxGroupPanel object
     *
     * @param taxGroup The new selectedTaxGroup value
     */
    public void setSelectedTaxGroup(TaxGroup taxGroup) {
        if (taxGroup != null && taxGroup.getEnabled() == false) {
            // disabled groups are not in the model, so add it before selecting
            taxGroupCombo.addItem(taxGroup);
        }
        taxGroupCombo.setSelectedItem(taxGroup);
    }

    /**
     * Gets the selectedTaxGroup attribute of the TaxGroupPanel object
     *
     * @return The selectedTaxGroup value
     */
    public TaxGroup getSelectedTaxGroup() {
        // The model holds only TaxGroup instances and the null "none" entry, so this cast holds.
        return (TaxGroup) taxGroupCombo.getSelectedItem();
    }

    private void initComponents() {
        taxGroupCombo = new JComboBox<>();
        taxGroupCombo.setRenderer(new TaxGroupRenderer());

        learnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        learnMoreLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A failure to open help is logged and dropped, so the click never throws on the
                // event thread.
                try {
                    SystemUtilities.openHelpFile("invoices.html#invoices-taxes-charging");
                } catch (Exception ex) {
                    log.warn("Can't open help for invoices.html#invoices-taxes-charging", ex);
                }
            }
        });

        setLayout(new FormLayout("left:pref, 4dlu, left:pref, fill:pref:grow", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        add(taxGroupCombo, cc.xy(1, 1));
        add(learnMoreLink, cc.xy(3, 1));
    }

    /**
     *  Renders the elements of the tax group combo. Displays the
     *  None item of the combo box using the special localized
     *  string. Displays other items of the combo box using the
     *  toString() method of TaxGroup class.
     */
    class TaxGroupRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (result instanceof JLabel) {
                JLabel label = (JLabel) result;
                TaxGroup taxGroup = (TaxGroup) value;
                // A null value is the "none" entry. Its special flag is passed only while the
                // controls are enabled.
                label.setText(new ProjectRecordTaxGroup(isControlsEnabled() && taxGroup == null, taxGroup).toString());
            }
            return result;
        }
    }
}
