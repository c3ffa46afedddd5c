/*
 * Dialog that gathers the settings of a projects report: chosen projects, a date range, a billing
 * filter, an invoiced-status filter and a template. createSettingsPanel builds the controls. The
 * constructor then hides the two filters and trims the date ranges when invoicing is off.
 * createModel reads every control afresh on each call, so an export uses the values shown at that
 * moment.
 */
package com.branolio.ui.report.projects;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.SearchableList;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.ProjectsReport;
import com.branolio.repository.Repository;
import com.branolio.template.AbstractReportDialog;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.template.TemplatesListCellRenderer;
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

public class ProjectsReportDialog extends AbstractReportDialog
{
    /**
     * These fields are only assigned in createSettingsPanel, yet the constructor uses them right
     * after super and refreshHandler, so that method has run by then; they carry no initializers
     * because Java runs field initializers after the superclass constructor returns, which would
     * reset them.
     */
    private ProjectListLabel projectsSelector;
    private DateRangeSelector dateRangeSelector;
    private JLabel billingLabel;
    private FilterRadioPanel billingFilter;
    private JLabel invoicedStatusLabel;
    private FilterRadioPanel invoicedFilter;

    public ProjectsReportDialog(Frame parent, boolean invoicingEnabled)
    {
        super(parent, I18nSupport.getString("projectsreport"));
        refreshHandler();

        // The hidden filters keep the Filter2.ANY set in createSettingsPanel, so with invoicing
        // off the report is built without billing or invoiced restrictions.
        billingLabel.setVisible(invoicingEnabled);
        billingFilter.setVisible(invoicingEnabled);
        invoicedStatusLabel.setVisible(invoicingEnabled);
        invoicedFilter.setVisible(invoicingEnabled);

        if (!invoicingEnabled)
        {
            // Holds the same ranges as the default list minus the two financial-year entries;
            // THIS_MONTH, the preselected range, is in both.
            dateRangeSelector.setRanges(Arrays.asList(DateRange.ALL_DATES,
                    null,
                    DateRange.TODAY,
                    DateRange.THIS_WEEK,
                    DateRange.THIS_MONTH,
                    DateRange.THIS_YEAR,
                    null,
                    DateRange.YESTERDAY,
                    DateRange.LAST_WEEK,
                    DateRange.LAST_MONTH,
                    DateRange.LAST_YEAR));
        }
    }

    @Override
    protected List<File> getTemplates()
    {
        return SystemUtilities.getProjectsReportsTemplates(Repository.getInstance().getProjectsReportTemplatesFolder());
    }



    /**
     * With no selection getSelectedValue returns null; the full template list is passed along with
     * the selected template.
     */
    @Override
    protected void exportHandler()
    {
        String prefix = I18nSupport.getString("projectsreport.action.export");
        String reportName = I18nSupport.getString("projectsreport");
        List<File> templates = SystemUtilities.getProjectsReportsTemplates(Repository.getInstance().getProjectsReportTemplatesFolder());
        File template = (File) templatesList.getSelectedValue();
        JDialog dlg = new ReportDialogExport(this, prefix, reportName, templates, createModel(), template);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }

    protected JPanel createSettingsPanel()
    {
        projectsSelector = new ProjectListLabel();
        projectsSelector.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // The label itself goes to the selection dialog, and createModel later reads the
                // chosen projects back from projectsSelector.getProjects().
                ProjectSelectionDialog2 dlg = new ProjectSelectionDialog2(
                        ProjectsReportDialog.this, 
                        projectsSelector,
                        Repository.getInstance().getData());
                dlg.pack();
                dlg.setLocationRelativeTo(ProjectsReportDialog.this);
                dlg.setVisible(true);
            }
        });

        // templatesList is inherited; it allows one selection and shows one row, but the scroll
        // pane that holds it gets all spare height in the layout below.
        templatesList = new SearchableList();
        SearchableList.enableSearch(templatesList);
        templatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templatesList.setVisibleRowCount(1);
        templatesList.setMinimumSize(new Dimension(250, 10));
        templatesList.setCellRenderer(new TemplatesListCellRenderer());

        dateRangeSelector = new DateRangeSelector();
        dateRangeSelector.setDateRange(DateRange.THIS_MONTH);
        dateRangeSelector.setRanges(Arrays.asList(DateRange.ALL_DATES,
                null,
                DateRange.TODAY,
                DateRange.THIS_WEEK,
                DateRange.THIS_MONTH,
                DateRange.THIS_YEAR,
                DateRange.THIS_FINANCIAL_YEAR,
                null,
                DateRange.YESTERDAY,
                DateRange.LAST_WEEK,
                DateRange.LAST_MONTH,
                DateRange.LAST_YEAR,
                DateRange.LAST_FINANCIAL_YEAR));

        billingLabel = new JLabel(I18nSupport.getString("projectsreport.billing"));
        // Offers any, the billable item filter and the non-billable filter; ANY is selected at the
        // start.
        billingFilter = new FilterRadioPanel(Arrays.asList(Filter2.ANY, FilterRegistry.billableItemFilter, FilterRegistry.projectsReportNonBillableFilter));
        billingFilter.setName("billing.filter");
        billingFilter.setFilter(Filter2.ANY);

        invoicedStatusLabel = new JLabel(I18nSupport.getString("projectsreport.invoicedstatus.invoiced"));
        invoicedFilter = new FilterRadioPanel(Arrays.asList(Filter2.ANY, FilterRegistry.invoicedItemFilter, FilterRegistry.uninvoicedBillableItemFilter));
        invoicedFilter.setName("service.filter");
        invoicedFilter.setFilter(Filter2.ANY);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Lays out one column of label and control pairs in rows 0 to 9; each control has a bottom
        // inset of 10 to set it apart from the next label, and only the template list has vertical
        // weight and fills both ways.
        panel.setLayout(new GridBagLayout());
        panel.add(new JLabel(I18nSupport.getString("projects")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(projectsSelector,
                new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("timeentry.date")),
                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(dateRangeSelector,
                new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(billingLabel,
                new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(billingFilter,
                new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(invoicedStatusLabel,
                new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(invoicedFilter,
                new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("timereport.template")),
                new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(new JScrollPane(templatesList),
                new GridBagConstraints(0, 9, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Builds a ProjectsReport from the selected projects, the date range and both filters, and
     * lets Models wrap it together with the business.
     */
    @Override
    protected Object createModel()
    {
        Business business = Repository.getInstance().getData();
        return Models.getModel(
                new ProjectsReport(business,
                        projectsSelector.getProjects(),
                        dateRangeSelector.getDateRange(),
                        billingFilter.getFilter(),
                        invoicedFilter.getFilter()),
                business);
    }

}
