/*
 * Table shared by the import screens: cells of column class D are drawn right-aligned, and only
 * one row can be highlighted at a time, separately from the checkbox column that marks rows for
 * import.
 */
package com.branolio.ui.thirdparty.csv;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ClientsImportedTable extends com.branolio.common.swing.C.B
{
  public ClientsImportedTable()
  {
    setDefaultRenderer(
    D.class, new DefaultTableCellRenderer()
    {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        // DefaultTableCellRenderer returns itself as the JLabel, already filled, so alignment is
        // set on it directly.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        return label;
      }
    });
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    new com.branolio.common.swing.C.D(this);
    com.branolio.common.swing.C.D.A(this);
  }
}
