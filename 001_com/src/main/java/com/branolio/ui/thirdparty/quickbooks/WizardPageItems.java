/*
 * A wizard page that reads the service items from a QuickBooks IIF file and shows them as a
 * checkable table of task categories. The first time it renders for a chosen file, it parses the
 * INVITEM records of the file named under "file" in the wizard data map, turns each SERV record
 * into a billable hourly TaskCategory, and installs them in a new ItemTableModel. Each rendering
 * that gets past parsing then stores the model's selected categories under "taskCategories", where
 * later steps read them. The select-all and select-none buttons act on that same model.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.QuantityType;
import com.branolio.data.TaskCategory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WizardPageItems extends WizardPage {

    private static Logger logger = LoggerFactory.getLogger(WizardPageItems.class.getName());

    /**
     * Stays null until renderingPage has parsed a file, which is why both button listeners check
     * it before use.
     */
    private ItemTableModel tableModel;

    private StripedTable table;

    /** Creates a new instance of WizardPageItems */
    public WizardPageItems() {
        initComponents();
    }

    /**
     * Localized name of this wizard step.
     */
    public static String getDescription() {
        return I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.items");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void renderingPage() {
        // The "taskCategories" key doubles as a parsed-already flag: while it is present the table
        // and its user selection are kept, and the file-choosing page removes it when a new file
        // is picked, which forces a fresh parse here.
        Map wizardMap = getWizardDataMap();
        // if taskCategories are not set then we need to parse the data
        if (!wizardMap.containsKey("taskCategories")) {
            File file = new File(wizardMap.get("file").toString());
            List<TaskCategory> itemList = new ArrayList<TaskCategory>();
            List<Map<String, String>> result;
            try {
                // Each returned map is one INVITEM record, keyed by field name, which is how NAME
                // and INVITEMTYPE are read below.
                result = IIFParser.parse(new FileReader(file), "INVITEM");
            } catch (Exception e) {
                logger.error("Failed to import QuickBooks data from " + file.getAbsolutePath(), e);
                // Nothing is written to the map on failure, so "taskCategories" stays absent and
                // the next rendering tries the parse again.
                return;
            }
            List<TaskCategory> taskCategoryList = new ArrayList<TaskCategory>();
            Iterator<Map<String, String>> iterator = result.iterator();
            while (iterator.hasNext()) {
                Map<String, String> propertyMap = iterator.next();
                String name = propertyMap.get("NAME").toString();
                String invoiceItemType = propertyMap.get("INVITEMTYPE").toString();
                // Only service items become categories; a record whose INVITEMTYPE is, for
                // example, "INVENTORY" is skipped entirely.
                if (invoiceItemType.equals("SERV")) {
                    TaskCategory taskCategory = new TaskCategory();
                    taskCategory.setName(name);
                    taskCategory.setEnabled(true);
                    taskCategory.setBillable(true);
                    // Only the name and type fields of the item are read, so price and unit come
                    // from fixed values: Money.valueOf() with no arguments and hours as both
                    // quantity type and unit of measure.
                    taskCategory.setPrice(Money.valueOf());
                    taskCategory.setQuantityType(QuantityType.HOUR);
                    taskCategory.setUnitOfMeasure(QuantityType.HOUR.toString());
                    taskCategoryList.add(taskCategory);
                }
            }
            tableModel = new ItemTableModel(taskCategoryList);
            table.setModel(tableModel);
            ColumnVisibilityManager.autosizeAllColumns(table);
            // After autosizing, the first column is pinned to exactly 20 pixels by setting both
            // its minimum and maximum width, so the user cannot resize it.
            table.getColumnModel().getColumn(0).setMinWidth(20);
            table.getColumnModel().getColumn(0).setMaxWidth(20);
        }
        // Written on every rendering, so the map reflects the user's current ticks even when
        // returning to this page without a reparse.
        wizardMap.put("taskCategories", tableModel.getSelectedCategories());
    }

    private void initComponents() {
        setLayout(new GridBagLayout());

        table = new StripedTable();
        ReadOnlyTextArea descItem = new ReadOnlyTextArea();
        descItem.setText(I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.items.description"));
        descItem.setColumns(20);
        descItem.setRows(2);

        JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
        // The horizontal scrollbar is always shown, so wide autosized columns stay reachable.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        if (tableModel != null) {
                            tableModel.selectAll();
                        }
                    }
                });
        JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        if (tableModel != null) {
                            tableModel.selectNone();
                        }
                    }
                });

        JPanel selectionPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        selectionPanel.add(selectAllButton);
        selectionPanel.add(selectNoneButton);

        add(descItem, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        add(selectionPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The glue in column 1 takes all spare width, keeping the two selection buttons at the
        // left at their natural size.
        add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
