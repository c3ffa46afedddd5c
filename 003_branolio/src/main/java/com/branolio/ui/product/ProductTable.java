/*
 * Striped table listing one project's products. setProject builds a fresh model and registers a
 * ProductTableSync listener on the product DAO. It also creates a column manager whose layout is
 * loaded from Settings and saved back on each change, and it restores and tracks the sort order.
 * disposeListeners must run before the table is discarded so the DAO and column manager stop
 * referring to it. Per-type renderers format cells; prepareRenderer flags discounted quantity,
 * price and total cells with explanatory tooltips, and getRowColor greys out invoiced rows.
 */
package com.branolio.ui.product;

import com.branolio.action.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ProductTable extends StripedTable {
    /**
     * Uses the default locale with exactly two decimals, so 3.5 renders as "3.50" and 2.345 is
     * rounded to two places.
     */
    public static final NumberFormat AMOUNT_FORMAT;
    private static final Color INVOICED_COLOR;
    private ProductTableModel model;
    private ProductTableSync productListener;
    private TableColumnManager selectionManager;

    static {
        AMOUNT_FORMAT = NumberFormat.getNumberInstance();
        AMOUNT_FORMAT.setMinimumFractionDigits(2);
        AMOUNT_FORMAT.setMaximumFractionDigits(2);
        INVOICED_COLOR = Color.GRAY;
    }

    public ProductTable() {
        // Preferred viewport width is the saved window width minus the client panel width minus 48
        // pixels. For example, 1200 − 300 − 48 = 852, with a height of 100.
        int width = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds).getWidth() - Settings.getInstance().getInt(PreferenceKeys.uiClientsWidth) - 48;
        this.setPreferredScrollableViewportSize(new Dimension(width, 100));
        this.setDragEnabled(true);
        this.registerRenderers();
        this.registerPopupMenu();
    }

    @Override
    protected void showPopup(Component comp, int x, int y) {
        // Selects the row under the pointer first so the menu acts on that row. The menu opens
        // only when a product ends up selected.
        int row = this.rowAtPoint(new Point(x, y));
        this.getSelectionModel().setSelectionInterval(row, row);
        Product product = (Product) this.getSelectedRowValue();
        if (product != null)
            new ProductContextMenu(product).show(comp, x, y);
    }

    /**
     * Can be called repeatedly. Nulling each field after removal makes later calls skip what is
     * already gone.
     */
    public void disposeListeners() {
        if (this.productListener != null) {
            Repository.getInstance().getDAOAccess().getProductDAO().removeProductDAOListener(this.productListener);
            this.productListener = null;
        }
        if (this.selectionManager != null) {
            selectionManager.uninstall();
            this.selectionManager = null;
        }
    }

    public void setProject(Project project) {
        // The new model is installed before the old listeners are removed and new ones bound. The
        // sort state is restored only after the model is in place, so it applies to the current
        // rows.
        this.model = new ProductTableModel(project);
        this.setModel(this.model);
        this.disposeListeners();
        this.productListener = new ProductTableSync(this, this.model);
        Repository.getInstance().getDAOAccess().getProductDAO().addProductDAOListener(this.productListener);
        TableSortSync.restoreSortState(this, PreferenceKeys.uiProductsSortingColumn, PreferenceKeys.uiProductsSortingOrder);
        TableSortSync.bindSortListener(this, PreferenceKeys.uiProductsSortingColumn, PreferenceKeys.uiProductsSortingOrder);

        // The column manager gets an export action, loads the saved column layout, and writes the
        // layout back to Settings on every change.
        selectionManager = new TableColumnManager(this, Arrays.asList(new Action[]{new ExportTableAction(this)}));
        selectionManager.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiProductsColumnsSettings));
        selectionManager.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Settings.getInstance().setValue(PreferenceKeys.uiProductsColumnsSettings, ProductTable.this.selectionManager.saveSettings());
            }
        });
    }

    private void registerRenderers() {
        this.setDefaultRenderer(Product.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // A null product cell shows "N/A", and a null catalog item cell shows the
                // localized "none" text.
                this.setText(value == null ? "N/A" : ((Product) value).getName());
            }
        });
        this.setDefaultRenderer(CatalogItem.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                this.setText(value == null ? I18nSupport.getString("item.catalogItem.none") : ((CatalogItem) value).getName());
            }
        });
        this.setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                this.setText(value == null ? "" : this.yesNoText(((Boolean) value).booleanValue()));
                // Alignment 0 is SwingConstants.CENTER, and alignment 4 in the number, money and
                // invoice renderers is RIGHT.
                this.setHorizontalAlignment(0);
            }

            private String yesNoText(boolean value) {
                return value ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
        // BigDecimal and Money cells use MarkedCellRenderer so prepareRenderer can flag and
        // annotate discounted quantities, prices and totals.
        this.setDefaultRenderer(BigDecimal.class, new MarkedCellRenderer() {
            @Override
            protected void setValue(Object value) {
                this.setText(value == null ? "" : ProductTable.AMOUNT_FORMAT.format((BigDecimal) value));
                this.setHorizontalAlignment(4);
            }
        });
        this.setDefaultRenderer(Money.class, new MarkedCellRenderer() {
            @Override
            protected void setValue(Object value) {
                this.setText(value == null ? "" : value.toString());
                this.setHorizontalAlignment(4);
            }
        });
        this.setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                this.setText(value == null ? "" : ((Invoice) value).getNumber());
                this.setHorizontalAlignment(4);
            }
        });
    }

    public boolean isItemSelected(Object name) {
        if (this.selectionManager != null)
            return this.selectionManager.isColumnVisible(name);
        return false;
    }

    public MoneyBag getMoneyTotal() {
        if (this.model != null)
            return this.model.getProductTotal();
        // Before setProject there is no model, so the total is an empty MoneyBag.
        return new MoneyBag();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (row != -1) {
            Product product = (Product) this.getRowValue(row);
            if (renderer instanceof MarkedCellRenderer) {
                MarkedCellRenderer mcr = (MarkedCellRenderer) renderer;
                // A single renderer instance paints every cell of its type, so the flag and
                // tooltip are reset first to avoid carrying over from the previous cell.
                mcr.setFlagged(false);
                mcr.setToolTipText(null);
                // The view column is converted to a model column so the alias stays right when
                // columns are moved or hidden.
                int modelColumn = this.getModelColumn(this, column);
                String alias = this.model.getColumnId(modelColumn);
                if (alias.equals("product.quantity") && product.isQuantityDiscounted()) {
                    mcr.setFlagged(true);
                    // The tooltip arguments are the discount, the regular value and the discounted
                    // value, in that order.
                    mcr.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled", new Object[]{product.getQuantityDiscount(), product.getRegularQuantity(), product.getQuantity()}) + "</html>");
                }
                if (alias.equals("product.price") && product.isPriceDiscounted()) {
                    mcr.setFlagged(true);
                    mcr.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled", new Object[]{product.getPriceDiscount(), product.getRegularPrice(), product.getPrice()}) + "</html>");
                }
                if (alias.equals("product.total") && product.isDiscounted()) {
                    mcr.setFlagged(true);
                    try {
                        // The discount shown is the regular total minus the discounted total. If
                        // the subtraction meets mismatched currencies, the cell stays flagged but
                        // gets no tooltip.
                        mcr.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled", new Object[]{product.getRegularTotal().subtract(product.getTotal()), product.getRegularTotal(), product.getTotal()}) + "</html>");
                    } catch (MismatchedCurrenciesException ex) {
                    }
                }
            }
        }
        return c;
    }

    @Override
    protected Color getRowColor(int row, Color color) {
        if (row != -1) {
            Product project = (Product) this.getRowValue(row);
            // Invoiced rows are painted grey. All other rows keep the stripe color passed in.
            if (project.isInvoiced())
                return INVOICED_COLOR;
        }
        return color;
    }


}
