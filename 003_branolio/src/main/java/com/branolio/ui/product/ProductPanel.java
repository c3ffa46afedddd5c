/*
 * Panel that shows the products of one project in a striped table, with an invoiced-status filter
 * above it and a bar of New, Copy, Edit and Delete buttons plus a total below it. The buttons and
 * the table's edit and delete hooks all run the shared ActionManager actions, which persist
 * changes through the DAOs. Table selection decides which buttons are enabled, and model or column
 * changes recompute the total. The chosen filter is pushed to the table and saved in Settings. The
 * constructor builds the widgets, and setProject must then be called to load data.
 */
package com.branolio.ui.product;

import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.FilterPanel;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FilterRegistry;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.SystemUtils;

/**
 * A panel that lists the products of a project.
 */
public class ProductPanel extends JPanel {

    /**
     * Only New is always enabled; the other three follow row selection in updateButtonStates.
     */
    private JButton newButton;
    private JButton deleteButton;
    private JButton editButton;
    private JButton copyButton;

    private ProductTable table;

    /**
     * Bottom-right label; it stays empty unless the total column is reported selected.
     */
    private JLabel totalLabel;

    /**
     * Set by setProject and passed to the New action, so it is null until then.
     */
    private Project project;
    private FilterPanel statusFilter;

    public ProductPanel() {
        initialize();
    }

    /**
     * Loads the project into the table, then hooks a listener onto the table's model so that any
     * model change refreshes the total. The status filter saved under PRODUCT_STATUS_FILTER is
     * restored into the filter panel, and the buttons and total are brought in line with the newly
     * loaded rows.
     */
    public void setProject(Project project) {
        this.project = project;
        table.setProject(project);
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updateTotal();
            }
        });

        // The stored value is cast straight to Filter; a null setting is passed on to setFilter
        // unchanged.
        Filter f = (Filter) Settings.getInstance().getObject(PreferenceKeys.PRODUCT_STATUS_FILTER);
        statusFilter.setFilter(f);

        updateButtonStates();
        updateTotal();
    }

    /**
     * Removes the listeners installed by the table.
     */
    public void refresh() {
        table.disposeListeners();
    }

    // Private methods ------------------------------------------------------------------------------------------------

    private void initialize() {

        // The edit and delete actions are handed to the table itself, apart from the buttons
        // below.
        table = new ProductTable();
        table.setEditAction(ActionManager.getInstance().getAction(ActionKeys.PRODUCT_EDIT));
        table.setDeleteAction(ActionManager.getInstance().getAction(ActionKeys.PRODUCT_DELETE));

        // Adding or removing a column can change whether the total column is selected, so the
        // total is recomputed. Moves, margin changes and column selection are ignored.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                updateTotal();
            }

            public void columnRemoved(TableColumnModelEvent e) {
                updateTotal();
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        // Selection changes enable or disable the row-dependent buttons.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

        JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, StripedTable.BORDER_COLOR));

        setOpaque(true);
        setBackground(Color.WHITE);
        // A single column whose rows are the filter bar, the table (which takes the spare height),
        // a 6dlu gap and the button bar.
        setLayout(new FormLayout("min:grow", "pref, fill:pref:grow, 6dlu, pref"));
        CellConstraints cc = new CellConstraints();
        add(createFilterPanel(), cc.xy(1, 1));
        add(scrollPane, cc.xy(1, 2));
        add(createButtonPanel(), cc.xy(1, 4));
    }

    private JPanel createFilterPanel() {
        // Three choices: any status, invoiced only, and not invoiced only. Any is preselected
        // until setProject restores the saved filter.
        statusFilter = new FilterPanel(Arrays.asList(new Filter[]{Filter.ANY, FilterRegistry.productInvoicedFilter,
                FilterRegistry.productNotInvoicedFilter}));
        statusFilter.setFilter(Filter.ANY);
        // Only changes of the "filter" property reach onFilterChanged, which updates the table and
        // the saved setting.
        statusFilter.addPropertyChangeListener("filter", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                onFilterChanged();
            }
        });

        JPanel panel = StripedTable.createFiltersPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 1, 0, 1, StripedTable.BORDER_COLOR),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        // The label and the filter sit in two preferred-width columns 4dlu apart, vertically
        // centred in a 19dlu row.
        panel.setLayout(new FormLayout("left:pref, 4dlu, left:pref", "center:19dlu:grow"));
        CellConstraints cc = new CellConstraints();
        panel.add(new JLabel(I18nSupport.getStringWithColon("product.status.invoiced")), cc.xy(1, 1));
        panel.add(statusFilter, cc.xy(3, 1));

        ComponentUtils.setSizeVariant(panel, "small");
        return panel;
    }

    private JComponent createButtonPanel() {
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);

        // On Mac OS X the button bar can be used to drag the window.
        if (SystemUtils.IS_OS_MAC_OSX) {
            MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent e) {
                    // The dragger moves the frame registered for ToolbarActions.secondary, using
                    // the button bar as the handle.
                    new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), buttonPanel);

                    // since we only want the window dragger to be created once,
                    // we need to remove this mouse motion listener.
                    buttonPanel.removeMouseMotionListener(this);
                }
            };
            buttonPanel.addMouseMotionListener(mouseMotionListener);
        }

        // new button...
        newButton = new JButton(I18nSupport.getString("common.action.new"));
        // New is not tied to a row: it fetches the shared action, sets the current project as its
        // sole argument and runs it directly.
        newButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                BaseAction action = ActionManager.getInstance().getAction(ActionKeys.PRODUCT_NEW);
                action.setArguments(new Object[]{project});
                action.actionPerformed(e);
            }
        });
        // The segment positions first, middle, middle and last must follow the left-to-right
        // layout order New, Copy, Edit, Delete, so that the four buttons draw as one segmented
        // control.
        newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        newButton.putClientProperty("JButton.segmentPosition", "first");
        newButton.putClientProperty("JComponent.sizeVariant", "small");
        newButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        // edit button...
        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        // Edit, Copy and Delete wrap their shared actions with the table's createRowValueAction.
        // Those actions read their product from arguments[0].
        editButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.PRODUCT_EDIT)));
        editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        editButton.putClientProperty("JButton.segmentPosition", "middle");
        editButton.putClientProperty("JComponent.sizeVariant", "small");
        editButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        // copy button...
        copyButton = new JButton(I18nSupport.getString("common.action.copy"));
        copyButton.addActionListener(table.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.PRODUCT_COPY)));
        copyButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        copyButton.putClientProperty("JButton.segmentPosition", "middle");
        copyButton.putClientProperty("JComponent.sizeVariant", "small");
        copyButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        // delete button...
        deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
        deleteButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.PRODUCT_DELETE)));
        deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
        deleteButton.putClientProperty("JComponent.sizeVariant", "small");
        deleteButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        // set the initial state of the buttons.
        updateButtonStates();

        // total label
        totalLabel = BottomBarPanel.createSmallLabel();
        // Fills the label right after it is created, before any project is set.
        updateTotal();

        // Four button columns at preferred width, then a growing 4dlu spacer that pushes the total
        // label to the right edge in column 6.
        buttonPanel.setLayout(new FormLayout("left:pref, left:pref, left:pref, left:pref, 4dlu:grow, right:pref",
                "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        buttonPanel.add(newButton, cc.xy(1, 1));
        buttonPanel.add(copyButton, cc.xy(2, 1));
        buttonPanel.add(editButton, cc.xy(3, 1));
        buttonPanel.add(deleteButton, cc.xy(4, 1));
        buttonPanel.add(totalLabel, cc.xy(6, 1));

        return buttonPanel;
    }

    /**
     * Applies the chosen filter to the table and stores it under PRODUCT_STATUS_FILTER, so
     * setProject can restore it later.
     */
    private void onFilterChanged() {
        Filter newFilter = statusFilter.getFilter();
        table.setTableFilter(newFilter);

        Settings.getInstance().setValue(PreferenceKeys.PRODUCT_STATUS_FILTER, newFilter);
    }

    private void updateButtonStates() {
        boolean rowSelected = table.hasSelectedRow();

        newButton.setEnabled(true);
        editButton.setEnabled(rowSelected);
        copyButton.setEnabled(rowSelected);
        deleteButton.setEnabled(rowSelected);
    }

    /**
     * Update the total label.
     */
    private void updateTotal() {
        // When the total column is selected, the text is a leading space, the product.total label
        // with a colon, a space and the MoneyBag's string form. Otherwise the label is set to an
        // empty string.
        StringBuffer buffer = new StringBuffer();

        if (table.isItemSelected("product.total")) {
            MoneyBag total = table.getMoneyTotal();
            buffer.append(" ");
            buffer.append(I18nSupport.getStringWithColon("product.total") + " " + total);
        }

        totalLabel.setText(buffer.toString());
    }
}
