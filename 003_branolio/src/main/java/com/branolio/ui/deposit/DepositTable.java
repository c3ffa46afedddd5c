/*
 * Lists one client's deposits through a DepositTableModel and shows linked invoices by their
 * number. showClient sets the client in the model, attaches a TableColumnManager with an
 * export-table action and sizes the columns. refresh reloads the current client's rows and sizes
 * the columns again, keeping column 1 stretched.
 */
package com.branolio.ui.deposit;

import com.branolio.action.ExportTableAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Client;
import com.branolio.data.Invoice;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DepositTable extends StripedTable
{
  private DepositTableModel model;

  public DepositTable()
  {
    super(false);

    model = new DepositTableModel();
    setModel(model);
    setPreferredScrollableViewportSize(new Dimension(500, 100));

    installInvoiceRenderer();
  }

  /**
   * Install renderer for {@linkplain Invoice}.
   */
  private void installInvoiceRenderer()
  {
    // Applies to the invoice column, which the model types as Invoice.class. Deposits without a
    // payment carry a null invoice and show an empty cell.
    setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
      @Override
      protected void setValue(Object value)
      {
        setText(value == null ? "" : ((Invoice) value).getNumber());
        setHorizontalAlignment(SwingConstants.RIGHT);
      }
    });
  }

  public void showClient(Client client)
  {
    model.setClient(client);

    new TableColumnManager(this,
        Arrays.asList(new Action[]
              { new ExportTableAction(this) }));

    TableColumnManager.autoSizeAllColumns(this);
    // Column 1 is the notes column in DepositTableModel's order.
    TableColumnManager.stretchColumnAt(this, 1);
  }

  public void refresh()
  {
    model.refresh();
    TableColumnManager.autoSizeAllColumns(this);
    TableColumnManager.stretchColumnAt(this, 1);
  }
  
}
