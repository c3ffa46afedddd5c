package com.branolio.ui.thirdparty.csv;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;

/**
 * Table to display the list of clients being imported.
 */
public class ClientsImportedTable extends StripedTable
{

  public ClientsImportedTable()
  {
    super();

    new TableColumnManager(this);

    // Sized again on the preview page once the real model is set.
    TableColumnManager.autoSizeAllColumns(this);

  }
}
