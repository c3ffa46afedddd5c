/*
 * Sales report dialog: a settings panel picks client, invoice date range, paid date range, invoice
 * status and a template, and createModel turns the current picks into a SalesReport model. The
 * base class builds the panel through createSettingsPanel, after which the constructor fills the
 * client list and calls refreshHandler. Export opens ReportDialogExport with templates read again
 * from the sales report folder, a freshly built model and the template chosen in the list.
 */
package com.branolio.ui.invoice.salesreport;

import com.branolio.common.filter.Filter2;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.SearchableList;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.SalesReport;
import com.branolio.repository.Repository;
import com.branolio.template.AbstractReportDialog;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.util.sort.ClientNameComparator;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.FilterRegistry;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ReportSalesDialog extends AbstractReportDialog {

    /**
     * These fields carry no initializers; if createSettingsPanel runs during the superclass
     * constructor, as populateClients relies on, an explicit initializer here would run afterwards
     * and overwrite what it set.
     */
    private JComboBox clientComboBox;

    private DateRangeSelector invoiceDateSelector;

    private DateRangeSelector paidDateSelector;

    private FilterRadioPanel statusFilterPanel;

    public ReportSalesDialog(Frame parent) {
        super(parent, I18nSupport.getString("salesreport"));
        // populateClients needs clientComboBox, which only createSettingsPanel creates, so the
        // settings panel must exist before this call.
        populateClients();
        refreshHandler();
    }

    @Override
    protected List<File> getTemplates() {
        return SystemUtilities.getSalesReportsTemplates(Repository.getInstance().getSalesReportTemplatesFolder());
    }

    @Override
    protected void exportHandler() {
        // Templates are reread from the folder and the model built at click time, so export
        // reflects the settings as they are now; the selected list entry is passed as a File, or
        // null if nothing is selected.
        JDialog dialog = new ReportDialogExport(this, I18nSupport.getString("salesreport.action.export"),
                I18nSupport.getString("salesreport"),
                SystemUtilities.getSalesReportsTemplates(Repository.getInstance().getSalesReportTemplatesFolder()),
                createModel(), (File) templatesList.getSelectedValue());
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void populateClients() {
        List<Client> clients = new ArrayList<Client>();
        for (Client client : Repository.getInstance().getData().getClients()) {
            // Non-billable clients are left out of the choices entirely.
            if (client.isBillable()) {
                clients.add(client);
            }
        }
        // the leading null entry stands for "all clients"
        List choices = new ArrayList();
        choices.add(null);
        choices.addAll(clients);
        // The null entry is sorted along with the clients, so ClientNameComparator has to accept
        // null arguments.
        Collections.sort(choices, new ClientNameComparator());
        clientComboBox.setModel(new DefaultComboBoxModel(choices.toArray()));
    }

    @Override
    protected JPanel createSettingsPanel() {
        statusFilterPanel = new FilterRadioPanel(Arrays.<Filter2>asList(Filter2.ANY, FilterRegistry.unpaidInvoiceFilter,
                FilterRegistry.invoiceOverdueFilter, FilterRegistry.invoicePaidFilter));
        statusFilterPanel.setFilter(Filter2.ANY);
        templatesList = new SearchableList();
        SearchableList.enableSearch(templatesList);
        templatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One visible row keeps the list's preferred height small; its GridBag row, the only one
        // with weighty 1, gives it the spare space instead.
        templatesList.setVisibleRowCount(1);
        templatesList.setMinimumSize(new Dimension(250, 10));
        templatesList.setCellRenderer(new TemplatesListCellRenderer());
        clientComboBox = new JComboBox();
        SearchableComboBox.enableSearch(clientComboBox);
        clientComboBox.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // Text is set after the default renderer ran, so it replaces the toString text;
                // every non-null item must be a Client for the cast.
                Component component = super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                if (value != null) {
                    setText(((Client) value).getName());
                } else {
                    setText(I18nSupport.getString("client.selection.all"));
                }
                return component;
            }

        });
        // One list serves both selectors; its two null entries sit between the all-dates entry,
        // the current periods and the previous periods.
        List<DateRange> ranges = new ArrayList<DateRange>();
        ranges.add(DateRange.ALL_DATES);
        ranges.add(null);
        ranges.add(DateRange.TODAY);
        ranges.add(DateRange.THIS_WEEK);
        ranges.add(DateRange.THIS_MONTH);
        ranges.add(DateRange.THIS_YEAR);
        ranges.add(DateRange.THIS_FINANCIAL_YEAR);
        ranges.add(null);
        ranges.add(DateRange.YESTERDAY);
        ranges.add(DateRange.LAST_WEEK);
        ranges.add(DateRange.LAST_MONTH);
        ranges.add(DateRange.LAST_YEAR);
        ranges.add(DateRange.LAST_FINANCIAL_YEAR);
        invoiceDateSelector = new DateRangeSelector();
        // Invoice dates start at this year, while paid dates start at all dates.
        invoiceDateSelector.setDateRange(DateRange.THIS_YEAR);
        invoiceDateSelector.setRanges(ranges);
        paidDateSelector = new DateRangeSelector();
        paidDateSelector.setDateRange(DateRange.ALL_DATES);
        paidDateSelector.setRanges(ranges);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Single column: each control sits in the row under its label, labels get a small bottom
        // inset and controls 10 pixels to separate groups; only the template scroll pane fills
        // BOTH ways with weighty 1, so it alone grows with the dialog.
        panel.setLayout(new GridBagLayout());
        panel.add(new JLabel(I18nSupport.getString("client")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(clientComboBox, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("invoice.date")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(invoiceDateSelector, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("invoice.paiddate")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(paidDateSelector, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("invoice.status")), new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(statusFilterPanel, new GridBagConstraints(0, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getString("salesreport.template")), new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(new JScrollPane(templatesList), new GridBagConstraints(0, 9, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    @Override
    protected Object createModel() {
        Business business = Repository.getInstance().getData();
        // The selected client is null for the leading entry and goes into SalesReport as is; both
        // date ranges and the status filter are taken as currently set.
        SalesReport salesReport = new SalesReport(business, (Client) clientComboBox.getSelectedItem(),
                invoiceDateSelector.getDateRange(), paidDateSelector.getDateRange(), statusFilterPanel.getFilter());
        // The wrapped result, built from the report and the business data, is what exportHandler
        // passes to ReportDialogExport.
        return Models.getModel(salesReport, business);
    }
}
