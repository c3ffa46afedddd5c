/*
 * Shows the parsed catalog items in a check box table so the user can choose which ones to import.
 * Each time the page is rendered, it reads the list stored under "data" in the wizard data, loads
 * a copy into the table, and stores the table itself under "table". A listener on the table model
 * turns the select buttons on when rows exist and reports every change to the wizard. The page
 * stays incomplete until at least one item is checked.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.I18nSupport;
import com.branolio.data.CatalogItem;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Second step in the catalog items import wizard, user previews catalog items to import.
 */

public class WizardPagePreview extends WizardPage {

    private CatalogItemsTable table;

    public WizardPagePreview() {
        initLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString("common.action.import.preview");
    }

    @SuppressWarnings("unchecked")
    protected void renderingPage() {
        // Copying into a new ArrayList means the table model does not share the list held in the
        // wizard data; each render also clears earlier choices.
        List catalogItems = (List)getWizardDataMap().get("data");
        table.setBusiness(new ArrayList<CatalogItem>(catalogItems));
        putWizardData("table", table);

        // Layout is put off until the events already queued on the event thread have run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.doLayout();
            }
        });
    }

    protected String validateContents(Component component, Object event) {
        // Any non-null result holds the page back, and the empty string gives no message text;
        // null means at least one item is checked.
        return table.getSelected().isEmpty() ? "" : null;
    }

    private void initLayout() {

        // select all button
        final JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
              table.selectAll();
           } 
        });
        // Both buttons start disabled, and the table model listener turns them on once rows exist.
        selectAllButton.setEnabled(false);

        // select none button
        final JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
              table.selectNone();
           }
        });
        selectNoneButton.setEnabled(false);

        JPanel selectButtonsPanel = new JPanel(new FormLayout("pref, 4dlu, pref", "center:pref:grow"));
        selectButtonsPanel.add(selectAllButton, new CellConstraints(1,1));
        selectButtonsPanel.add(selectNoneButton, new CellConstraints(3,1));

        table = new CatalogItemsTable();
        table.setBusiness(new ArrayList<CatalogItem>());
        // The listener is added after the first empty load, so that load does not reach it. Later
        // loads, check box edits and select all or none all do reach it.
        table.getModel().addTableModelListener(new TableModelListener() {
           public void tableChanged(TableModelEvent e) {
               selectAllButton.setEnabled(table.getRowCount() > 0);
               selectNoneButton.setEnabled(table.getRowCount() > 0);
               // Passing each change to the wizard lets it check the page again through
               // validateContents.
               userInputReceived(table, e);
           }
        });
        new TableColumnManager(table);

        // description
        ReadOnlyTextArea description = new ReadOnlyTextArea();
        description.setText(I18nSupport.getString("common.action.import.preview.description"));
        description.setColumns(20);
        description.setRows(2);

        // Page layout
        setLayout(new GridBagLayout());
        add(description,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.WEST,
                                GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 5, 0), 0, 0));
        // Only the table row has a vertical weight of 1.0, so extra height goes to the table while
        // the description and the buttons keep their preferred height.
        add(StripedTable.createStripedScrollPane(table),
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                GridBagConstraints.WEST,
                                GridBagConstraints.BOTH,
                                new Insets(5, 0, 5, 0), 0, 0));
        add(selectButtonsPanel,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                GridBagConstraints.WEST,
                                GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 0), 0, 0));

    }
}
