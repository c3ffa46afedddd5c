/*
 * Striped table that shows the line items of one invoice through its own table model, with the
 * column layout kept in settings. Renderers keyed by column class format projects, items, plain
 * amounts, money and durations. prepareRenderer reuses the flagged renderers to highlight
 * discounted quantity, price or total cells and to attach an HTML tooltip describing the discount.
 * Callers pass the invoice with setInvoice and call refresh to reload it.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.settings.PreferenceKeys;

import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class InvoiceItemsTable extends StripedTable {

    /**
     * Shared formatter for BigDecimal cells, fixed at exactly two fraction digits in the default
     * locale. For example, 3.5 shows as 3.50, using the locale's separator.
     */
    public static final NumberFormat amountFormat = NumberFormat.getNumberInstance();
    static {
        amountFormat.setMinimumFractionDigits(2);
        amountFormat.setMaximumFractionDigits(2);
    }
    private InvoiceItemTableModel model;

    public InvoiceItemsTable() {
        // The preferred viewport is 700 pixels wide but only 10 high, so the table asks for almost
        // no height of its own.
        setPreferredScrollableViewportSize(new Dimension(700, 10));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        model = new InvoiceItemTableModel();
        // The model is installed before the column manager is created, so the manager works with
        // the model's columns when it applies the saved settings.
        setModel(model);
        // Columns
        final TableColumnManager columnManager = new TableColumnManager(this);
        // The saved column layout is restored, and every later change reported by the column
        // manager is written back under the same key, so the layout survives restarts.
        columnManager.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiInvoiceColumnsSettings));
        columnManager.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Settings.getInstance().setValue(PreferenceKeys.uiInvoiceColumnsSettings, columnManager.saveSettings());
            }
        });

        // Renderers are keyed by column class, so each model column gets its formatting from the
        // class it reports.
        registerRenderers();
    }
    public void setInvoice(Invoice invoice) {
        // setInvoice and refresh both delegate to the model, which holds the row data.
        model.setInvoice(invoice);
    }

    public void refresh() {
        model.refresh();
    }

    /**
     * Registra los diversos manejadores de columna para cada
     * tipo de clase.
     */
    private void registerRenderers() {
        // Proyecto
        setDefaultRenderer(
            Project.class, new DefaultTableCellRenderer() {
                // A row without a project shows N/A rather than a blank cell.
                protected void setValue(Object value) {
                    setText(value == null ? "N/A" : ((Project) value).getName());
                }
            });
        // Item
        setDefaultRenderer(
            Item.class, new DefaultTableCellRenderer() {
                protected void setValue(Object value) {
                    setText(value == null ? "N/A" : ((Item) value).getName());
                }
            });
        // BigDecimal
        setDefaultRenderer(
            BigDecimal.class, new FlaggedCellRenderer() {
                // Amount and money columns use FlaggedCellRenderer so that prepareRenderer can
                // highlight them. Null values render as empty text, and the numbers are
                // right-aligned.
                protected void setValue(Object value) {
                    setText(value == null ? "" : amountFormat.format((BigDecimal) value));
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
            });
        // Money
        setDefaultRenderer(
            Money.class, new FlaggedCellRenderer() {
                protected void setValue(Object value) {
                    setText(value == null ? "" : value.toString());
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
            });
        // Long (tiempo)
        setDefaultRenderer(
            Long.class, new DefaultTableCellRenderer() {
                protected void setValue(Object value) {
                    // Long columns hold times and are shown as clock-style durations. Null shows
                    // as empty text.
                    setText(value == null ? "" : DurationFormat.formatClock((Long) value, false));
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
            });
    }
    /**
     * En este evento gestionamos si se muestra o no un tooltip con la descripción del descuento aplicado
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        Component comp = super.prepareRenderer(renderer, rowIndex, vColIndex);
        // A row index of -1 has no item to inspect, so the flagged renderers are left untouched.
        if (rowIndex != -1) {
            Item item = (Item) getRowValue(rowIndex);
            if (renderer instanceof FlaggedCellRenderer) {
                FlaggedCellRenderer flagged = (FlaggedCellRenderer) renderer;
                // One renderer instance paints every cell of its class. The highlight and tooltip
                // are therefore cleared on each call; otherwise a flag set for one discounted cell
                // would carry over to the next cell painted.
                flagged.setHighlighted(false);
                flagged.setToolTipText(null);
                // The view column is mapped to its model column, so the column id check still
                // holds after the user reorders columns.
                int colIndex = getModelColumn(this, vColIndex);
                String columnId = model.getColumnId(colIndex);
                // Each discounted column fills the same message pattern with the discount, the
                // regular value and the final value. The html wrapper makes Swing render the
                // tooltip as HTML.
                if (columnId.equals("item.quantity") && item.isQuantityDiscounted()) {
                    flagged.setHighlighted(true);
                    flagged.setToolTipText("<html>" + String.valueOf(
                                    I18nSupport.getStringWithFormat("discount.pattern.enabled",
                                            new Object[] {
                                                    item.getQuantityDiscount(), item.getRegularQuantity(), item.getQuantity()
                                                    }
                                            )
                            ) + "</html>");
                }
                if (columnId.equals("item.price") && item.isPriceDiscounted()) {
                    flagged.setHighlighted(true);
                    flagged.setToolTipText("<html>" + String.valueOf(
                                    I18nSupport.getStringWithFormat("discount.pattern.enabled",
                                            new Object[] {
                                                    item.getPriceDiscount(), item.getRegularPrice(), item.getPrice()
                                                    }
                                            )
                            ) + "</html>");
                }
                // For the total, the discount is derived as regular total minus total. For
                // example, a regular total of 100.00 and a total of 85.00 give a discount of
                // 15.00.
                if (columnId.equals("item.total") && item.isDiscounted()) {
                    flagged.setHighlighted(true);
                    try {
                    flagged.setToolTipText("<html>" + String.valueOf(
                                    I18nSupport.getStringWithFormat("discount.pattern.enabled",
                                            new Object[] {
                                                    item.getRegularTotal().subtract(item.getTotal()), item.getRegularTotal(), item.getTotal()
                                                    }
                                            )
                            ) + "</html>");
                    } catch (MismatchedCurrenciesException err) {
                        // When the subtraction throws because the currencies differ, the cell
                        // stays highlighted but gets no tooltip.
                        ; // Sin tooltip si las divisas no coinciden
                    }
                }
            }
        }
        return comp;
    }
}
