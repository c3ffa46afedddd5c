/*
 * Collects the settings for a trips report: creators, projects, a date range, and billable and
 * invoiced filters. It also offers a template list and passes these to the export dialog. The
 * constructor reads fields that only createSettingsPanel assigns, so it relies on the superclass
 * constructor having called that method already. These fields have no initializers, so Java keeps
 * the values set during the superclass constructor. Adding "= null" initializers would wipe them.
 * createModel turns the current control values into a TripsReport model, and exportHandler hands
 * that model to ReportDialogExport together with the chosen template.
 */
package com.branolio.ui.trips.report;

import com.branolio.common.filter.Filter2;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.SearchableList;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.TripsReport;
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

@SuppressWarnings("serial")
public class TripsReportDialog extends AbstractReportDialog {

    private JLabel creatorLabel;
    private PeopleLinkLabel creatorSelector;
    private ProjectListLabel projectSelector;
    private DateRangeSelector dateSelector;
    private JLabel billingLabel;
    private FilterRadioPanel billingFilter;
    private JLabel invoicedLabel;
    private FilterRadioPanel invoicedFilter;

    public TripsReportDialog(Frame parent, boolean billingEnabled) {
        super(parent, I18nSupport.getString("tripsreport"));
        
        refreshHandler();
        // Without billing, both billing-related filters and their labels are hidden. Because the
        // user cannot change them, they keep their ANY default, and createModel still reads those
        // values.
        billingLabel.setVisible(billingEnabled);
        billingFilter.setVisible(billingEnabled);
        invoicedLabel.setVisible(billingEnabled);
        invoicedFilter.setVisible(billingEnabled);
        if (!billingEnabled) {
            // This is the same range list as in createSettingsPanel but without the two
            // financial-year ranges.
            dateSelector.setRanges(Arrays.asList(new DateRange[]{
                        DateRange.ALL_DATES, null, DateRange.TODAY, DateRange.THIS_WEEK,
                        DateRange.THIS_MONTH, DateRange.THIS_YEAR, null, DateRange.YESTERDAY,
                        DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR
                    }));
        }

        // Creator controls appear only when the business has more than one person, since a single
        // person leaves nothing to choose.
        boolean peopleExists = Repository.getInstance().getData().getPeople().size() > 1;
        creatorLabel.setVisible(peopleExists);
        creatorSelector.setVisible(peopleExists);
    }

    @Override
    protected List<File> getTemplates() {
        return SystemUtilities.getTripsReportsTemplates(Repository.getInstance().getTripsReportTemplatesFolder());
    }

    @Override
    protected void exportHandler() {

        String title = I18nSupport.getString("tripsreport.action.export");
        String description = I18nSupport.getString("tripsreport");
        Repository database = Repository.getInstance();
        // The template list is read from the folder again here rather than taken from the
        // on-screen list. The selected template may be null when nothing is selected, because
        // JList returns null in that case.
        List<File> templates = SystemUtilities.getTripsReportsTemplates(database.getTripsReportTemplatesFolder());
        File selected = (File) templatesList.getSelectedValue();
        // createModel is called at this moment, so the export uses the control values as they are
        // when export is pressed.
        JDialog dialog = new ReportDialogExport(this, title, description, templates, createModel(), selected);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    @Override
    protected JPanel createSettingsPanel() {

        creatorLabel = new JLabel(I18nSupport.getString("trip.creator"));
        creatorSelector = new PeopleLinkLabel();
        creatorSelector.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                // The people dialog receives the link label itself, which lets it store the chosen
                // people there. createModel later reads them back with getPeople.
                PeopleSelectionDialog dialog = new PeopleSelectionDialog(TripsReportDialog.this, creatorSelector, Repository.getInstance().getData().getPeople());
                dialog.pack();
                // A null location centers the dialog on the screen, while the project dialog below
                // is centered on this dialog.
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
            }
        });

        projectSelector = new ProjectListLabel();
        projectSelector.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                ProjectSelectionDialog2 dialog = new ProjectSelectionDialog2(TripsReportDialog.this, projectSelector, Repository.getInstance().getData());
                dialog.pack();
                dialog.setLocationRelativeTo(TripsReportDialog.this);
                dialog.setVisible(true);
            }
        });

        // templatesList is an inherited field. exportHandler reads its selection.
        templatesList = new SearchableList();
        SearchableList.enableSearch(templatesList);
        templatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only one row is requested, but the scroll pane holding the list gets all remaining space
        // because its grid constraints have weight 1 and fill BOTH.
        templatesList.setVisibleRowCount(1);
        templatesList.setMinimumSize(new Dimension(250, 10));
        templatesList.setCellRenderer(new TemplatesListCellRenderer());

        dateSelector = new DateRangeSelector();
        // The report defaults to the current month.
        dateSelector.setDateRange(DateRange.THIS_MONTH);
        dateSelector.setRanges(Arrays.asList(new DateRange[]{
                    DateRange.ALL_DATES, null, DateRange.TODAY, DateRange.THIS_WEEK,
                    DateRange.THIS_MONTH, DateRange.THIS_YEAR, DateRange.THIS_FINANCIAL_YEAR,
                    null,
                    DateRange.YESTERDAY,
                    DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR, DateRange.LAST_FINANCIAL_YEAR
                }));

        billingLabel = new JLabel(I18nSupport.getString("trip.billing"));
        billingFilter = new FilterRadioPanel(Arrays.asList(new Filter2[]{
                    Filter2.ANY, FilterRegistry.billableTripFilter, FilterRegistry.tripNonBillableFilter
                }));
        billingFilter.setName("billing.filter");
        // Both filters start at ANY, so by default neither the billable state nor the invoiced
        // state narrows the report.
        billingFilter.setFilter(Filter2.ANY);

        invoicedLabel = new JLabel(I18nSupport.getString("trip.invoicedstatus.invoiced"));
        invoicedFilter = new FilterRadioPanel(Arrays.asList(new Filter2[]{
                    Filter2.ANY, FilterRegistry.invoicedTripFilter, FilterRegistry.tripUninvoicedFilter
                }));
        invoicedFilter.setName("service.filter");
        invoicedFilter.setFilter(Filter2.ANY);

        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        p.setLayout(new GridBagLayout());

        // The panel is a single column with each label directly above its control in rows 0 to 11.
        // The larger bottom inset of 10 on each control separates the groups.
        p.add(creatorLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(creatorSelector, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        p.add(new JLabel(I18nSupport.getString("projects")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(projectSelector, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        p.add(new JLabel(I18nSupport.getString("timeentry.date")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(dateSelector, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        p.add(billingLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(billingFilter, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        p.add(invoicedLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(invoicedFilter, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        p.add(new JLabel(I18nSupport.getString("timereport.template")), new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(new JScrollPane(templatesList), new GridBagConstraints(0, 11, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return p;
    }

    @Override
    protected Object createModel() {
        Business business = Repository.getInstance().getData();
        // All six selector values are read when this is called, including those from hidden
        // controls. Models.getModel then gets the report together with the business.
        return Models.getModel(new TripsReport(business, creatorSelector.getPeople(), projectSelector.getProjects(), dateSelector.getDateRange(), billingFilter.getFilter(), invoicedFilter.getFilter()), business);
    }
}
