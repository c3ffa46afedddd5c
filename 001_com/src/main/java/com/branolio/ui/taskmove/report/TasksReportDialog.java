/*
 * Tasks report dialog built on the shared report-dialog base. createSettingsPanel supplies a
 * project picker, a date range, billing and invoiced filters and a template list. createModel
 * turns whatever those widgets currently hold into a TasksReport and then a model via
 * Models.getModel. exportHandler hands that model, the template files and the selected template to
 * an export dialog. The constructor touches fields that createSettingsPanel assigns, so that
 * method must already have run by the time the constructor body uses them, either through the base
 * constructor or refreshHandler; otherwise they would be null.
 */
package com.branolio.ui.taskmove.report;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.SearchableList;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.TasksReport;
import com.branolio.repository.Repository;
import com.branolio.template.AbstractReportDialog;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.ui.project.ProjectListLabel;
import com.branolio.ui.project.ProjectSelectionDialog2;
import com.branolio.util.SystemUtilities;
import com.branolio.util.FilterRegistry;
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

public class TasksReportDialog extends AbstractReportDialog {

    private ProjectListLabel projectsField;
    private DateRangeSelector dateRangeField;
    private JLabel billingLabel;
    private FilterRadioPanel billingFilter;
    private JLabel invoicedLabel;
    private FilterRadioPanel invoicedFilter;

    public TasksReportDialog(Frame parent, boolean billing) {
        super(parent, I18nSupport.getString("tasksreport"));
        refreshHandler();
        // All four billing controls follow the same flag, so without billing the panel shows only
        // projects, date range and templates.
        billingLabel.setVisible(billing);
        billingFilter.setVisible(billing);
        invoicedLabel.setVisible(billing);
        invoicedFilter.setVisible(billing);

        // Without billing the ranges match the default list from createSettingsPanel minus
        // THIS_FINANCIAL_YEAR and LAST_FINANCIAL_YEAR, with the null entries kept between the same
        // groups.
        if (!billing) {
            dateRangeField.setRanges(Arrays.asList(DateRange.ALL_DATES, null,
                    DateRange.TODAY, DateRange.THIS_WEEK,
                    DateRange.THIS_MONTH, DateRange.THIS_YEAR, null,
                    DateRange.YESTERDAY, DateRange.LAST_WEEK,
                    DateRange.LAST_MONTH, DateRange.LAST_YEAR));
        }
    }

    @Override
    protected List<File> getTemplates() {
        // Reads the same folder that TasksReportAction checked before opening this dialog.
        return SystemUtilities
                .getTasksReportsTemplates(Repository.getInstance()
                        .getTasksReportTemplatesFolder());
    }

    @Override
    protected void exportHandler() {
        String title = I18nSupport.getString("tasksreport.action.export");
        String windowTitle = I18nSupport.getString("tasksreport");
        // The folder is read again on each export rather than reusing the list widget's contents,
        // so the export dialog sees the files present at that moment.
        List<File> templates = SystemUtilities
                .getTasksReportsTemplates(Repository.getInstance()
                        .getTasksReportTemplatesFolder());
        // The selected value is null when no template is selected; either way it is passed on as
        // the export dialog's preselected template.
        File defaultTemplate = (File) templatesList.getSelectedValue();
        JDialog dialog = new ReportDialogExport(this, title, windowTitle,
                templates, createModel(), defaultTemplate);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    @Override
    protected JPanel createSettingsPanel() {
        // Projects
        projectsField = new ProjectListLabel();
        // Projects are chosen in a separate dialog that receives projectsField and the business
        // data; createModel later reads whatever projects the label holds.
        projectsField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ProjectSelectionDialog2 dialog = new ProjectSelectionDialog2(
                        TasksReportDialog.this, projectsField, Repository
                                .getInstance().getData());
                dialog.pack();
                dialog.setLocationRelativeTo(TasksReportDialog.this);
                dialog.setVisible(true);
            }
        });

        // Templates
        templatesList = new SearchableList();
        SearchableList.enableSearch(templatesList);
        templatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One visible row and a 250-pixel minimum width only set its smallest size; the scroll
        // pane below is given all spare space, so the list grows with the dialog.
        templatesList.setVisibleRowCount(1);
        templatesList.setMinimumSize(new Dimension(250, 10));
        templatesList.setCellRenderer(new TemplatesListCellRenderer());

        // Date range
        dateRangeField = new DateRangeSelector();
        // THIS_MONTH is the initial selection and is one of the ranges offered in both the billing
        // and non-billing lists.
        dateRangeField.setDateRange(DateRange.THIS_MONTH);
        dateRangeField.setRanges(Arrays.asList(DateRange.ALL_DATES, null,
                DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH,
                DateRange.THIS_YEAR, DateRange.THIS_FINANCIAL_YEAR, null,
                DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH,
                DateRange.LAST_YEAR, DateRange.LAST_FINANCIAL_YEAR));

        // Filter label formatter
        ChoiceLinkPanel.LabelFormatter filterFormatter = new ChoiceLinkPanel.LabelFormatter() {
            @Override
            public String format(Object filter) {
                // Every item formatted must be a Filter2, or this cast throws ClassCastException.
                Filter2 f = (Filter2) filter;
                return f.getLabel();
            }

        };

        // Billing
        billingLabel = new JLabel(I18nSupport.getString("task.billing"));
        // Filter2.ANY is listed first and selected below, so by default tasks are not narrowed by
        // billing.
        billingFilter = new FilterRadioPanel(Arrays.asList(Filter2.ANY, FilterRegistry.billableTaskFilter,
                FilterRegistry.taskNonBillableFilter));
        billingFilter.setName("billing.filter");
        // When billing is off this panel is hidden and cannot be changed, so createModel always
        // receives ANY for it.
        billingFilter.setFilter(Filter2.ANY);

        // Invoiced
        invoicedLabel = new JLabel(I18nSupport
                .getString("task.invoicedstatus.invoiced"));
        // Filter2.ANY is listed first and selected below, so by default tasks are not narrowed by
        // invoicing.
        invoicedFilter = new FilterRadioPanel(Arrays.asList(Filter2.ANY,
                FilterRegistry.invoicedTaskFilter, FilterRegistry.taskUninvoicedFilter));
        invoicedFilter.setName("service.filter");
        // Like the billing filter, this stays at ANY when billing is off because the user cannot
        // reach it.
        invoicedFilter.setFilter(Filter2.ANY);

        // Layout
        JPanel panel = new JPanel();
        // An etched outline with 5 pixels of padding inside it.
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5,
                5)));
        panel.setLayout(new GridBagLayout());
        // Everything sits in column 0 starting at row 2. Each label gets a bottom inset of 0 and
        // its control a bottom inset of 10, so a label stays close to its control and pairs are
        // spaced apart.
        panel.add(new JLabel(I18nSupport.getString("projects")),
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 0, 5), 0, 0));
        // Weight 1.0 gives the project label the horizontal share, but fill NONE keeps it at its
        // preferred width.
        panel.add(projectsField, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("timeentry.date")),
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 0, 5), 0, 0));
        panel.add(dateRangeField, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 10, 5), 0, 0));
        // GridBagLayout skips invisible components, so hiding these four rows when billing is off
        // leaves no gap.
        panel.add(billingLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 0, 5), 0, 0));
        panel.add(billingFilter, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 10, 5), 0, 0));
        panel.add(invoicedLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 0, 5), 0, 0));
        panel.add(invoicedFilter, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("timereport.template")),
                new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 0, 5), 0, 0));
        // The only component with vertical weight and BOTH fill, so extra height from resizing
        // goes entirely to the template list.
        panel.add(new JScrollPane(templatesList), new GridBagConstraints(0, 11,
                1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    @Override
    protected Object createModel() {
        // Business data is fetched fresh on each call, and the widgets are read at call time.
        Business business = Repository.getInstance().getData();
        TasksReport report = new TasksReport(business, projectsField
                .getProjects(), dateRangeField.getDateRange(),
                billingFilter.getFilter(),
                invoicedFilter.getFilter());
        return Models.getModel(report, business);
    }

}
