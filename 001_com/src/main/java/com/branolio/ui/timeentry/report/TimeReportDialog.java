/*
 * Dialog that gathers time-report criteria and a template, then turns them into a report model.
 * The criteria are creator and on-behalf-of people, projects, a date range, and billing and
 * invoiced-status filters. createSettingsPanel builds every input component and stores it in a
 * field. The constructor then hides inputs that do not apply. createModel reads each component's
 * current value whenever a model is needed, as exportHandler does when it opens the export dialog.
 * getTemplates and exportHandler both take templates from the repository's time-report templates
 * folder.
 */
package com.branolio.ui.timeentry.report;

import com.branolio.common.filter.Filter2;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.SearchableList;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.TimeReport;
import com.branolio.repository.Repository;
import com.branolio.template.AbstractReportDialog;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.ui.project.ProjectSelectionDialog2;
import com.branolio.ui.project.ProjectListLabel;
import com.branolio.ui.invitation.PeopleLinkLabel;
import com.branolio.ui.invitation.PeopleSelectionDialog;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.FilterRegistry;
import com.branolio.util.SystemUtilities;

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

public class TimeReportDialog
        extends AbstractReportDialog {

    private JLabel creatorLabel;
    private PeopleLinkLabel creatorField;
    private JLabel onBehalfOfLabel;
    private PeopleLinkLabel onBehalfOfField;
    private ProjectListLabel projectsField;
    private DateRangeSelector dateRangeSelector;
    private JLabel billingLabel;
    private FilterRadioPanel billingFilter;
    private JLabel invoicedStatusLabel;
    private FilterRadioPanel serviceFilter;

    /**
     * The constructor uses the settings components right after super returns, so they must already
     * be built by then. billingEnabled and the number of people in the repository decide which
     * components stay visible.
     */
    public TimeReportDialog(Frame parent, boolean billingEnabled) {
        super(parent,
              I18nSupport.getString("timereport"));

        refreshHandler();

        // without billing, the billing filters and the financial-year ranges are not offered
        billingLabel.setVisible(billingEnabled);
        billingFilter.setVisible(billingEnabled);
        invoicedStatusLabel.setVisible(billingEnabled);
        serviceFilter.setVisible(billingEnabled);
        // The null entries keep the same places as in the full list set in createSettingsPanel.
        // THIS_MONTH, the initial selection, is present in both lists.
        if (!billingEnabled) {
            dateRangeSelector.setRanges(Arrays.asList(
                    DateRange.ALL_DATES,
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

        // With zero or one person in the data, the creator and on-behalf-of rows are hidden, and
        // GridBagLayout skips invisible components, so those rows collapse. createModel still
        // reads both fields' people while they are hidden.
        boolean multiplePeople = Repository.getInstance().getData().getPeople().size() > 1;
        creatorLabel.setVisible(multiplePeople);
        creatorField.setVisible(multiplePeople);
        onBehalfOfLabel.setVisible(multiplePeople);
        onBehalfOfField.setVisible(multiplePeople);
    }

    @Override
    protected List<File> getTemplates() {
        // Same folder lookup that TimeReportAction uses for its empty check before opening this
        // dialog.
        return SystemUtilities.getTimeReportsTemplates(Repository.getInstance().getTimeReportTemplatesFolder());
    }

    @Override
    protected void exportHandler() {
        String title = I18nSupport.getString("timereport.action.export");
        String reportTitle = I18nSupport.getString("timereport");
        // The templates are listed again from the folder at export time rather than taken from
        // templatesList, so the export dialog sees the files present now.
        List<File> templates = SystemUtilities.getTimeReportsTemplates(
                Repository.getInstance().getTimeReportTemplatesFolder());
        // The template selected here becomes the export dialog's starting choice; the cast
        // requires the list to hold File entries.
        File initialTemplate = (File)templatesList.getSelectedValue();
        // createModel runs here, so the export uses the criteria as they stand when export is
        // triggered.
        JDialog dialog = new ReportDialogExport(
                this, title, reportTitle, templates, createModel(), initialTemplate);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    @Override
    protected JPanel createSettingsPanel() {
        creatorLabel = new JLabel(I18nSupport.getString("timeentry.creator"));
        creatorField = new PeopleLinkLabel();
        creatorField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The field itself is passed to the chooser, and createModel later reads the
                // chosen people back from it through getPeople. Passing null to
                // setLocationRelativeTo centres the chooser on the screen, while the project
                // chooser below is centred on this dialog.
                PeopleSelectionDialog dialog = new PeopleSelectionDialog(
                        TimeReportDialog.this,
                        creatorField,
                        Repository.getInstance().getData().getPeople());
                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
            }
        });

        onBehalfOfLabel = new JLabel(I18nSupport.getString("timeentry.onbehalfof"));
        onBehalfOfField = new PeopleLinkLabel();
        onBehalfOfField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                PeopleSelectionDialog dialog = new PeopleSelectionDialog(
                        TimeReportDialog.this,
                        onBehalfOfField,
                        Repository.getInstance().getData().getPeople());
                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
            }
        });

        projectsField = new ProjectListLabel();
        projectsField.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // Receives the field and the whole repository data; createModel reads the chosen
                // projects back from the field through getProjects.
                ProjectSelectionDialog2 dialog = new ProjectSelectionDialog2(TimeReportDialog.this,
                                                                            projectsField,
                                                                            Repository.getInstance().getData());
                dialog.pack();
                dialog.setLocationRelativeTo(TimeReportDialog.this);
                dialog.setVisible(true);
            }
        });

        // templatesList is inherited and must be assigned here, because exportHandler reads its
        // selection. Single selection means one template at a time. One visible row and a
        // 250-pixel minimum width keep its preferred size small. The scroll pane around it then
        // takes the spare space.
        templatesList = new SearchableList();
        SearchableList.enableSearch(templatesList);
        templatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templatesList.setVisibleRowCount(1);
        templatesList.setMinimumSize(new Dimension(250, 10));
        templatesList.setCellRenderer(new TemplatesListCellRenderer());

        dateRangeSelector = new DateRangeSelector();

        // THIS_MONTH is selected before the range list is set, and it appears both in this list
        // and in the reduced list the constructor may install.
        dateRangeSelector.setDateRange(DateRange.THIS_MONTH);
        // The null entries sit between three groups: all dates, current periods and previous
        // periods.
        dateRangeSelector.setRanges(Arrays.asList(
                DateRange.ALL_DATES,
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

        billingLabel = new JLabel(I18nSupport.getString("timeentry.billing"));
        // Both filter panels start at Filter2.ANY, the first choice in each. The other choices are
        // a billable/non-billable pair here and an invoiced/uninvoiced pair below, all taken from
        // FilterRegistry.
        billingFilter = new FilterRadioPanel(Arrays.asList(
                Filter2.ANY,
                FilterRegistry.timeEntryBillableFilter,
                FilterRegistry.nonBillableTimeEntryFilter));
        billingFilter.setName("billing.filter");
        billingFilter.setFilter(Filter2.ANY);
        invoicedStatusLabel = new JLabel(I18nSupport.getString("timeentry.invoicedstatus.invoiced"));
        serviceFilter = new FilterRadioPanel(Arrays.asList(
                Filter2.ANY,
                FilterRegistry.invoicedTimeEntryFilter,
                FilterRegistry.timeEntryUninvoicedFilter));
        serviceFilter.setName("service.filter");
        serviceFilter.setFilter(Filter2.ANY);

        // A one-column GridBagLayout with rows 0 to 13 for creator, on behalf of, projects, date,
        // billing, invoiced status and template. Each label sits in an even row with a zero bottom
        // inset, and its input sits in the next odd row with a 10-pixel bottom inset, which spaces
        // the groups apart.
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.setLayout(new GridBagLayout());
        panel.add(creatorLabel,
                  new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 5),
                                         0, 0));
        // Horizontal weight 1.0 lets the column widen, but with fill NONE and a WEST anchor the
        // link field keeps its preferred width at the left.
        panel.add(creatorField,
                  new GridBagConstraints(0, 1, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 10, 5),
                                         0, 0));
        panel.add(onBehalfOfLabel,
                  new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 5),
                                         0, 0));
        panel.add(onBehalfOfField,
                  new GridBagConstraints(0, 3, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 10, 5),
                                         0, 0));
        panel.add(new JLabel(I18nSupport.getString("projects")),
                  new GridBagConstraints(0, 4, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 5),
                                         0, 0));
        panel.add(projectsField,
                  new GridBagConstraints(0, 5, 1, 1, 1.0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 10, 5),
                                         0, 0));
        panel.add(new JLabel(I18nSupport.getString("timeentry.date")),
                  new GridBagConstraints(0, 6, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 5),
                                         0, 0));
        panel.add(dateRangeSelector,
                  new GridBagConstraints(0, 7, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 10, 5),
                                         0, 0));
        panel.add(billingLabel,
                  new GridBagConstraints(0, 8, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 5),
                                         0, 0));
        panel.add(billingFilter,
                  new GridBagConstraints(0, 9, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 10, 5),
                                         0, 0));
        panel.add(invoicedStatusLabel,
                  new GridBagConstraints(0, 10, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 5),
                                         0, 0));
        panel.add(serviceFilter,
                  new GridBagConstraints(0, 11, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 10, 5),
                                         0, 0));
        panel.add(new JLabel(I18nSupport.getString("timereport.template")),
                  new GridBagConstraints(0, 12, 1, 1, 0, 0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 5),
                                         0, 0));
        // The template scroll pane is the only cell with both weights at 1.0 and BOTH fill, so it
        // absorbs all extra width and height when the dialog is resized.
        panel.add(new JScrollPane(templatesList),
                  new GridBagConstraints(0, 13, 1, 1, 1.0, 1.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.BOTH,
                                         new Insets(5, 5, 5, 5),
                                         0, 0));
        return panel;
    }

    @Override
    protected Object createModel() {
        Business data = Repository.getInstance().getData();
        // Builds a TimeReport from the repository data and each input's current value, in the
        // order creator people, on-behalf-of people, projects, date range, billing filter,
        // invoiced filter. Models.getModel then wraps it together with the same data. A new model
        // is built on every call, so nothing is kept between exports.
        return Models.getModel(new TimeReport(data,
                                              creatorField.getPeople(),
                                              onBehalfOfField.getPeople(),
                                              projectsField.getProjects(),
                                              dateRangeSelector.getDateRange(),
                                              billingFilter.getFilter(),
                                              serviceFilter.getFilter()),
                               data);
    }
}
