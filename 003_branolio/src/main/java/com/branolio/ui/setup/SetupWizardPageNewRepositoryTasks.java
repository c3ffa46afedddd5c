/*
 * Builds the wizard page where a new repository's task categories and billing-related task
 * settings are edited, working on the Business object stored in the wizard data under "business".
 * renderingPage copies that object's categories, rounding rule, complete-tasks mode and
 * exact-precision flag into the widgets, and hides the billing widgets when billing is off;
 * validateContents writes widget state back into the same object. The categories table drives the
 * New, Edit and Delete buttons: its selection enables Edit and Delete, while New and Delete report
 * their change through userInputReceived so the page is validated again. The help links open
 * sections of the task help page and only log a warning when that fails.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.Business;
import com.branolio.data.TaskCategory;
import com.branolio.ui.tasks.NewCategoryDialog;
import com.branolio.ui.tasks.EditCategoryDialog;
import com.branolio.ui.tasks.TaskCategoryTable;
import com.branolio.util.widgets.TimeRoundingLabel;
import com.branolio.util.widgets.UiFactory;
import com.branolio.util.SystemUtilities;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWizardPageNewRepositoryTasks extends WizardPage {

    /**
     * Shared by both learn-more listeners to log a failure to open help without interrupting the
     * page.
     */
    private static Logger LOG = LoggerFactory.getLogger(SetupWizardPageNewRepositoryTasks.class.getName());
    private ReadOnlyTextArea description;
    /**
     * Row label for the billing panels; it, roundingPanel, completeTasksPanel and
     * exactPrecisionPanel all follow the one billing flag set in renderingPage.
     */
    private JLabel billingLabel;
    private JPanel roundingPanel;
    private TimeRoundingLabel roundingRuleEditor;
    private JPanel completeTasksPanel;
    private JComboBox completeTasksCombo;
    private JPanel exactPrecisionPanel;
    private JCheckBox exactPrecisionCheckBox;
    private JButton newButton;
    private JButton editButton;
    private JButton deleteButton;
    /**
     * Holds a working copy of the categories; validateContents copies its full content back into
     * the business on every validation.
     */
    private TaskCategoryTable categoriesTable;

    public SetupWizardPageNewRepositoryTasks() {
        initComponents();
    }

    /**
     * Static, so the page title can be read without building the page; the text comes from the
     * localized resource key.
     */
    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.repository.empty.tasks");
    }

    /** {@inheritDoc} */
    @Override
    protected void renderingPage() {
        // Runs when the page is shown, so the widgets reflect the current state of the shared
        // business object. The categories are copied into a new list, so edits in the table stay
        // out of the business until validateContents writes them back.
        Business business = (Business)getWizardData("business");
        categoriesTable.setCategories(new ArrayList<TaskCategory>(business.getTaskCategories()));
        categoriesTable.setSelectedOnly(business.isBillingEnabled());
        roundingRuleEditor.setRoundingRule(business.getTimeRoundingRule());
        completeTasksCombo.setSelectedItem(business.getCompleteTasksMode());
        exactPrecisionCheckBox.setSelected(business.getBillableTimeExactPrecisionEnabled());

        // All four billing widgets follow the same flag; with billing off only the description and
        // the categories remain visible.
        billingLabel.setVisible(business.isBillingEnabled());
        roundingPanel.setVisible(business.isBillingEnabled());
        completeTasksPanel.setVisible(business.isBillingEnabled());
        exactPrecisionPanel.setVisible(business.isBillingEnabled());
        // The time-rounding paragraph is appended after a blank line only when billing is on, so
        // the text never explains a hidden control.
        StringBuffer descriptionBuffer = new StringBuffer();
        descriptionBuffer.append(I18nSupport.getString("business.tasks.description"));
        if(business.isBillingEnabled()) {
            descriptionBuffer.append("\n\n").append(I18nSupport.getString("business.tasks.timerounding.description"));
        }
        description.setText(descriptionBuffer.toString());
    }

    /** {@inheritDoc} */
    @Override
    protected String validateContents(final Component component, final Object object) {
        // Categories and rounding rule are copied back on every call, whatever component triggered
        // it, while mode and precision are copied only when their own widget is the reported
        // source. The categories go into a new HashSet, so entries equal to each other collapse
        // into one. Returning null reports no validation problem, so this page never blocks
        // navigation.
        Business business = (Business)getWizardData("business");
        business.setTaskCategories(new HashSet(categoriesTable.getAllCategories()));
        business.setTimeRoundingRule(roundingRuleEditor.getRoundingRule());
        // The cast of the selected item holds because the combo is filled only with
        // CompleteTasksMode constants.
        if(completeTasksCombo.equals(component)) {
            business.setCompleteTasksMode((Business.CompleteTasksMode)completeTasksCombo.getSelectedItem());
        }
        if(exactPrecisionCheckBox.equals(component)) {
            business.setBillableTimeExactPrecisionEnabled(exactPrecisionCheckBox.isSelected());
        }
        return null;
    }

    @Override
    protected CustomComponentListener createCustomComponentListener() {
        return new NonSwingComponentListener();
    }

    /**
     * Creates every widget and lays them out in a two-column grid, labels in column 0 and fields
     * in column 1; it runs in the constructor, before renderingPage, which relies on every field
     * being assigned.
     */
    private void initComponents() {
        this.description = new ReadOnlyTextArea();
        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        billingLabel = new JLabel(I18nSupport.getStringWithColon("task.billing"));

        roundingRuleEditor = new TimeRoundingLabel();
        roundingPanel = UiFactory.keyedLabeledField("business.tasks.timerounding.explanation",
                                                   roundingRuleEditor);

        exactPrecisionCheckBox = new JCheckBox(I18nSupport.getString("business.tasks.exactprecision.explanation"));
        JXLinkLabel exactPrecisionLearnMore = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        exactPrecisionLearnMore.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                try {
                    // The anchor selects the billable-time-precision section of the task help
                    // page; any exception is caught and logged so the wizard keeps running.
                    SystemUtilities.openHelpFile("tasks.html#tasks-billable-time-precision");
                } catch (Exception e) {
                    LOG.warn("Can't open help for billable time precision", e);
                }
            }
        });
        exactPrecisionPanel = new JPanel();
        exactPrecisionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        exactPrecisionPanel.add(exactPrecisionCheckBox);
        exactPrecisionPanel.add(Box.createHorizontalStrut(5));
        exactPrecisionPanel.add(exactPrecisionLearnMore);

        // The combo holds every CompleteTasksMode constant in declaration order; the renderer
        // below changes only the displayed text, not the stored item.
        completeTasksCombo = new JComboBox(Business.CompleteTasksMode.values());
        completeTasksCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList jList,
                                                          final Object object,
                                                          final int index,
                                                          final boolean isSelected,
                                                          final boolean cellHasFocus) {
                // The super call sets colors, font and a default text; setText then overrides only
                // the text for the three known modes, so any other value keeps the default text.
                final Component superComponent = super.getListCellRendererComponent(jList, object, index, isSelected, cellHasFocus);
                if(object.equals(Business.CompleteTasksMode.NEVER)) {
                    setText(I18nSupport.getString("business.tasks.completetasks.never"));
                } else if(object.equals(Business.CompleteTasksMode.PROMPT)) {
                    setText(I18nSupport.getString("business.tasks.completetasks.prompt"));
                } else if (object.equals(Business.CompleteTasksMode.AUTOMATICALLY)) {
                    setText(I18nSupport.getString("business.tasks.completetasks.automatically"));
                }
                return superComponent;
            }
        });
        JXLinkLabel completeTasksLearnMore = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        completeTasksLearnMore.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                try {
                    // Same handling as the precision link, pointing to the section on marking
                    // invoiced tasks as completed.
                    SystemUtilities.openHelpFile("tasks.html#tasks-marking-invoiced-tasks-as-completed");
                } catch (Exception e) {
                    LOG.warn("Can't open help for CompleteTasksMode", e);
                }
            }
        });
        completeTasksPanel = new JPanel();
        completeTasksPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        completeTasksPanel.add(new JLabel(I18nSupport.getString("business.tasks.completetasks.explanation")));
        completeTasksPanel.add(Box.createHorizontalStrut(5));
        completeTasksPanel.add(completeTasksCombo);
        completeTasksPanel.add(Box.createHorizontalStrut(5));
        completeTasksPanel.add(completeTasksLearnMore);

        JLabel categoryPanelHeader = new JLabel(I18nSupport.getStringWithColon("task.categories"));

        // Grid rows: 0 is the description across both columns, 1 to 3 the billing panels with
        // billingLabel beside row 1, and 4 the categories; only row 4 has vertical weight, so it
        // takes all extra height.
        setLayout(new GridBagLayout());
        add(this.description,
            new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        add(billingLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        add(completeTasksPanel,
            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        add(roundingPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        add(exactPrecisionPanel,
            new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(categoryPanelHeader, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        add(createCategoriesPanel(), new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
    }

    /**
     * Builds the categories table with its New, Edit and Delete buttons and wires them together;
     * it also assigns categoriesTable, newButton, editButton and deleteButton, which the rest of
     * the page uses.
     */
    private JPanel createCategoriesPanel() {
        final JPanel categoriesPanel = new JPanel();
        categoriesPanel.setLayout(new GridBagLayout());

        categoriesTable = new TaskCategoryTable();
        // This listener is registered before editButton and deleteButton are assigned further
        // down, so the table's selection must not change until both exist.
        categoriesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            /** {@inheritDoc} */
            public void valueChanged(final ListSelectionEvent listSelectionEvent) {
                updateButtonStates();
            }
        });

        // One action serves both the table, through setEditAction, and the Edit button, so both
        // open the same dialog for the selected row. The dialog receives the table itself and the
        // current billing flag, and is centered on the enclosing wizard dialog.
        final BaseAction editAction = new BaseAction("") {
            public void actionPerformed(final ActionEvent actionEvent) {
                TaskCategory selectedCategory = (TaskCategory) categoriesTable.getSelectedRowValue();
                Business business = (Business)getWizardData("business");
                EditCategoryDialog editDialog = new EditCategoryDialog(UiFactory.findDialog(SetupWizardPageNewRepositoryTasks.this),
                                       selectedCategory, categoriesTable, business.isBillingEnabled());
                editDialog.pack();
                editDialog.setLocationRelativeTo(UiFactory.findDialog(SetupWizardPageNewRepositoryTasks.this));
                editDialog.setVisible(true);
            }
        };
        categoriesTable.setEditAction(editAction);
        newButton = new JButton(I18nSupport.getString("common.action.new"));
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // The billing flag is read at click time from the shared business; a null result
                // from the prompt adds nothing and triggers no validation.
                Business business = (Business)getWizardData("business");
                TaskCategory newCategory = NewCategoryDialog.promptNewCategory(UiFactory.findDialog(SetupWizardPageNewRepositoryTasks.this), business.isBillingEnabled());
                if(newCategory != null) {
                    categoriesTable.addCategory(newCategory);
                    // Reporting the table as the changed component makes the wizard validate the
                    // page again, and validateContents then writes the new category set into the
                    // business.
                    userInputReceived(categoriesTable, actionEvent);
                }
            }
        });

        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        editButton.addActionListener(editAction);

        deleteButton = new JButton(I18nSupport.getString("common.action.delete"));

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // Delete is enabled only while a row is selected, so a selected category is
                // expected here; after removal the change is reported the same way as an addition.
                TaskCategory selectedCategory = (TaskCategory) categoriesTable.getSelectedRowValue();
                categoriesTable.removeCategory(selectedCategory);
                userInputReceived(categoriesTable, actionEvent);
            }
        });

        // Sets the initial state, disabled while nothing is selected; it has to come after both
        // buttons are created, since it dereferences them.
        updateButtonStates();

        final JPanel buttonPanel = new JPanel();
        // Three preferred-width columns separated by 5px gaps hold New, Edit and Delete in columns
        // 1, 3 and 5.
        buttonPanel.setLayout(new FormLayout("pref, 5px, pref, 5px, pref", "center:pref:grow"));
        buttonPanel.add(newButton, new CellConstraints(1, 1));
        buttonPanel.add(editButton, new CellConstraints(3, 1));
        buttonPanel.add(deleteButton, new CellConstraints(5, 1));
        // The scrolling table gets all spare space in both directions, the button row only
        // horizontal space beneath it.
        categoriesPanel.add(StripedTable.createStripedScrollPane(categoriesTable),
                          new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        categoriesPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END,
                                                             GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        return categoriesPanel;
    }

    /**
     * Called at build time and on every selection change of the table; Edit and Delete share the
     * rule that a row must be selected.
     */
    private void updateButtonStates() {
        final boolean rowsSelected = categoriesTable.hasSelectedRow();
        deleteButton.setEnabled(rowsSelected);
        editButton.setEnabled(rowsSelected);
    }
}
