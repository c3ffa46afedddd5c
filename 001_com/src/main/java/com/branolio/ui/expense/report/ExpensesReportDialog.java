/*
 * Collects the filters for an expenses report (creator, projects, date range, billing, invoice
 * status and reimbursement status) plus the template to render with. createSettingsPanel builds
 * these controls and lays them out, then the constructor hides the groups that do not apply.
 * createModel turns the current filter values into a report model whenever an export starts.
 * exportHandler hands that model, the template list and the selected template to a
 * ReportDialogExport. Templates are listed from the repository's expenses report templates folder
 * each time they are needed rather than kept.
 */
package com.branolio.ui.expense.report;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.SearchableList;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.ExpensesReport;
import com.branolio.repository.Repository;
import com.branolio.template.AbstractReportDialog;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.ui.invitation.PeopleLinkLabel;
import com.branolio.ui.invitation.PeopleSelectionDialog;
import com.branolio.ui.project.ProjectListLabel;
import com.branolio.ui.project.ProjectSelectionDialog2;
import com.branolio.util.FilterRegistry;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.DateRangeSelector;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog for generating expenses reports.
 */
public class ExpensesReportDialog extends AbstractReportDialog {

    /**
     * Creator filter and its caption; both are hidden when the business has fewer than two people.
     */
    private JLabel expenseCreatorLabel;
    private PeopleLinkLabel creatorFilter;

    /**
     * Project and date range filters stay visible in every case.
     */
    private ProjectListLabel projectFilter;
    private DateRangeSelector dateRangeFilter;

    // billing filters: billing, invoice status, reimbursement status
    private JLabel billingLabel;
    /**
     * The billing and invoiced groups are hidden when billing is disabled, but every radio panel
     * starts on Filter2.ANY, so a hidden group still passes ANY to the report.
     */
    private FilterRadioPanel billingFilter;

    private JLabel invoicedLabel;
    private FilterRadioPanel invoicedFilter;

    /**
     * The reimbursement group is tied to the people count, not to billing.
     */
    private JLabel reimbursementLabel;
    private FilterRadioPanel reimbursementFilter;

    public ExpensesReportDialog(Frame owner, boolean billingEnabled) {
        // The fields read below are assigned in createSettingsPanel, so they must already be built
        // by the time the superclass constructor returns.
        super(owner, I18nSupport.getString("expensesreport"));

        refreshHandler();

        // show billing-related filters only when billing is enabled
        billingLabel.setVisible(billingEnabled);
        billingFilter.setVisible(billingEnabled);
        invoicedLabel.setVisible(billingEnabled);
        invoicedFilter.setVisible(billingEnabled);

        // Without billing, the date choices drop this financial year and last financial year,
        // keeping the other ranges and null entries in the same order as the full list.
        if (!billingEnabled) {
            dateRangeFilter.setRanges(Arrays.asList(
                    DateRange.ALL_DATES, null,
                    DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR, null,
                    DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR));
        }

        // show creator and reimbursement filters only when there are multiple people
        boolean multiplePeople = Repository.getInstance().getData().getPeople().size() > 1;
        // More than one person is required; with exactly one person, or none, the creator and
        // reimbursement groups are hidden.
        expenseCreatorLabel.setVisible(multiplePeople);
        creatorFilter.setVisible(multiplePeople);
        reimbursementLabel.setVisible(multiplePeople);
        reimbursementFilter.setVisible(multiplePeople);
    }

    @Override
    protected List<File> getTemplates() {
        // Lists the folder again on each call rather than keeping a copy.
        return SystemUtilities.getExpensesReportsTemplates(Repository.getInstance().getExpensesReportTemplatesFolder());
    }

    @Override
    protected void exportHandler() {
        String dialogTitle = I18nSupport.getString("expensesreport.action.export");
        String reportTitle = I18nSupport.getString("expensesreport");
        List<File> templates = SystemUtilities.getExpensesReportsTemplates(Repository.getInstance().getExpensesReportTemplatesFolder());
        // Uses the template currently highlighted in the single-selection list; the model is built
        // from the filters as they stand at this moment.
        File selectedTemplate = (File) templatesList.getSelectedValue();

        JDialog dialog = new ReportDialogExport(this, dialogTitle, reportTitle,
                templates, createModel(), selectedTemplate);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    @Override
    protected JPanel createSettingsPanel() {

        // creator
        expenseCreatorLabel = new JLabel(I18nSupport.getString("expense.creator"));
        creatorFilter = new PeopleLinkLabel();
        // Clicking the creator label opens a people chooser over all people of the business,
        // centered on the screen because the location is relative to null.
        creatorFilter.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                PeopleSelectionDialog dialog = new PeopleSelectionDialog(
                        ExpensesReportDialog.this, creatorFilter, Repository.getInstance().getData().getPeople());
                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
            }
        });

        // project
        projectFilter = new ProjectListLabel();
        // Clicking the project label opens a project chooser over the whole business data,
        // centered on this dialog.
        projectFilter.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ProjectSelectionDialog2 projectFilterDialog = new ProjectSelectionDialog2(
                        ExpensesReportDialog.this, projectFilter, Repository.getInstance().getData());
                projectFilterDialog.pack();
                projectFilterDialog.setLocationRelativeTo(ExpensesReportDialog.this);
                projectFilterDialog.setVisible(true);
            }
        });

        // templates
        templatesList = new SearchableList();
        // templatesList is not declared in this class; it is assigned here and read later by
        // exportHandler for the selected template.
        SearchableList.enableSearch(templatesList);
        templatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One visible row sets the list's preferred height; the grid cell it is placed in supplies
        // any extra height.
        templatesList.setVisibleRowCount(1);
        templatesList.setMinimumSize(new Dimension(250, 10));
        templatesList.setCellRenderer(new TemplatesListCellRenderer());

        // date range
        dateRangeFilter = new DateRangeSelector();
        // Starts on this month, an entry present in both the full and the reduced range lists.
        dateRangeFilter.setDateRange(DateRange.THIS_MONTH);

        dateRangeFilter.setRanges(Arrays.asList(
                DateRange.ALL_DATES, null,
                DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR, DateRange.THIS_FINANCIAL_YEAR, null,
                DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH,
                DateRange.LAST_YEAR, DateRange.LAST_FINANCIAL_YEAR));

        // billing
        billingLabel = new JLabel(I18nSupport.getString("expense.billing"));
        // Each radio panel offers ANY followed by specific filters from FilterRegistry and starts
        // on ANY, so an untouched panel does not narrow the report.
        billingFilter = new FilterRadioPanel(Arrays.asList(
                Filter2.ANY, FilterRegistry.expenseBillableFilter, FilterRegistry.expenseNonBillableFilter));
        billingFilter.setName("billing.filter");
        billingFilter.setFilter(Filter2.ANY);

        // invoices
        invoicedLabel = new JLabel(I18nSupport.getString("expense.invoicedstatus.invoiced"));
        invoicedFilter = new FilterRadioPanel(Arrays.asList(
                Filter2.ANY, FilterRegistry.expenseInvoicedFilter, FilterRegistry.uninvoicedBillableExpenseFilter));
        invoicedFilter.setName("service.filter");
        invoicedFilter.setFilter(Filter2.ANY);

        // reimbursements
        reimbursementLabel = new JLabel(I18nSupport.getString("expense.reimbursement"));
        // Offers ANY plus seven reimbursement filters, in the listed order.
        reimbursementFilter = new FilterRadioPanel(Arrays.asList(
                Filter2.ANY,
                FilterRegistry.expenseReimbursementSubmittedFilter,
                FilterRegistry.expenseReimbursementApprovedFilter,
                FilterRegistry.expensePaidFilter,
                FilterRegistry.nonReimbursableExpenseFilter,
                FilterRegistry.rejectedReimbursementFilter,
                FilterRegistry.expenseReimbursementReviewedFilter,
                FilterRegistry.reimbursableExpenseFilter));
        reimbursementFilter.setName("reimbursement.filter");
        reimbursementFilter.setFilter(Filter2.ANY);

        JPanel settings = new JPanel();
        settings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Single GridBag column: each group takes two rows, with the caption on the even row and
        // no bottom inset, and the control on the odd row with a larger bottom inset, so rows 0 to
        // 13 hold seven groups.
        settings.setLayout(new GridBagLayout());
        settings.add(expenseCreatorLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // The creator and project controls get horizontal weight 1 but no fill, so their cells
        // claim extra width while the controls keep their preferred size, anchored west.
        settings.add(creatorFilter, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

        settings.add(new JLabel(I18nSupport.getString("projects")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        settings.add(projectFilter, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

        settings.add(new JLabel(I18nSupport.getString("timeentry.date")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        settings.add(dateRangeFilter, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

        settings.add(billingLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        settings.add(billingFilter, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

        settings.add(invoicedLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        settings.add(invoicedFilter, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

        settings.add(reimbursementLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        settings.add(reimbursementFilter, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

        settings.add(new JLabel(I18nSupport.getString("timereport.template")), new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // The template list is the only cell with vertical weight and BOTH fill, so it absorbs any
        // extra height the dialog gets.
        settings.add(new JScrollPane(templatesList), new GridBagConstraints(0, 13, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return settings;
    }

    @Override
    protected Object createModel() {
        Business data = Repository.getInstance().getData();

        // Bundles the business data and the six filter values into an ExpensesReport, then
        // converts it, again with the business data, through Models.getModel into the object
        // passed to the export dialog.
        Object model = Models.getModel(
                (new ExpensesReport(
                        data,
                        creatorFilter.getPeople(),
                        projectFilter.getProjects(),
                        dateRangeFilter.getDateRange(),
                        billingFilter.getFilter(),
                        invoicedFilter.getFilter(),
                        reimbursementFilter.getFilter())),
                data);
        return model;
    }
}
