/*
 * Exports all payments through ExportTableAction: each run builds a new StripedTable over a
 * PaymentTableModel that is never shown, sets which columns are visible, sorts it by payment date
 * and passes it to the exporter with localized title and name.
 */
package com.branolio.ui.payment;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class ExportPaymentsAction extends BaseAction {

    public ExportPaymentsAction() {
        // The label carries an ellipsis and the icon is cleared, so the action shows as text only.
        super(I18nSupport.getStringWithEllipsis("payments.action.export"));
        putValue(SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExportTableAction.exportTable(buildExportTable(), I18nSupport.getString("payments.action.export"),
                I18nSupport.getString("payments"));
    }

    /**
     * Returns the meta-table that is needed to export the payments.
     *
     * @return <code>StripedTable</code>.
     */
    private static StripedTable buildExportTable() {
        // The table only carries the model, column visibility and sort order that are handed to
        // the exporter.
        StripedTable table = new StripedTable();
        // Filter2.ANY puts every payment in the repository into the export.
        PaymentTableModel model = new PaymentTableModel(Repository.getInstance().getData(), Filter2.ANY);
        table.setModel(model);
        // Hide creator column if we're not in network mode
        ColumnVisibilityManager manager = new ColumnVisibilityManager(table);
        manager.hideColumnIds(Arrays.asList(model.getHiddenByDefaultColumnIds()));
        // Creator columns are shown unless the stored application mode equals RunMode.STANDALONE.
        manager.setColumnsShown(model.getCreatorColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)
                .equals(RunMode.STANDALONE));
        // Set default sort
        int sortCol = table.getColumn("payment.date").getModelIndex();
        // This requires the table to already have a row sorter.
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey[] { new RowSorter.SortKey(sortCol,
                SortOrder.ASCENDING) }));
        return table;
    }
}
