/*
 * Striped Swing table listing a project's products. It has per-type cell renderers, a right-click
 * menu, persisted sorting and column choices, and discount highlighting. setProject builds the
 * model, swaps in a fresh DAO listener and a new column manager, and writes each column change
 * back to settings. release detaches the listener and column manager, and setProject calls it
 * before registering new ones. prepareRenderer marks discounted quantity, price and total cells
 * with an HTML tooltip, and getRowColor greys out invoiced rows.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.config.AppSettings;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ProductTable extends StripedTable {

    /**
     * Shared formatter for BigDecimal cells that always shows two decimals in the default locale.
     * For example, 1.5 shows as 1.50, and 2.345 shows as 2.34 under the default half-even
     * rounding.
     */
    public static final NumberFormat decimalFormat;
    private static final Color invoicedRowColor;
    static {
        decimalFormat = NumberFormat.getNumberInstance();
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        invoicedRowColor = Color.GRAY;
    }
    private ProductTableModel tableModel;
    private ProductListListener productListener;
    private ColumnVisibilityManager columnChooser;

    public ProductTable() {
        // Preferred width is the saved window width minus the saved clients width and 48 more, so
        // 1200 - 300 - 48 = 852. Preferred height is a fixed 100.
        int width = (int) com.branolio.common.settings.AppSettings.getInstance().getRectangle(AppSettings.windowBounds).getWidth()
                - com.branolio.common.settings.AppSettings.getInstance().getInt(AppSettings.clientsWidth) - 48;
        setPreferredScrollableViewportSize(new Dimension(width, 100));

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        initRenderers();
        registerPopupMenu();
    }

    /**
     * Renderers are chosen by column class and set only the text and alignment. Null shows blank,
     * except that a null Product shows N/A and a null catalog item shows the localized none text.
     */
    private void initRenderers() {
        // Product
        setDefaultRenderer(Product.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "N/A" : ((Product) value).getName());
            }
        });

        // CatalogItem
        setDefaultRenderer(CatalogItem.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? I18nSupport.getString("item.catalogItem.none") : ((CatalogItem) value).getName());
            }
        });

        // Boolean
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null)
                        ? ""
                        : yesOrNo(((Boolean) value).booleanValue()));
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String yesOrNo(boolean optionValue) {
                return optionValue
                        ? I18nSupport.getString("common.action.yes")
                        : I18nSupport.getString("common.action.no");
            }
        });

        // BigDecimal
        setDefaultRenderer(BigDecimal.class, new FlaggedCellRenderer() {
            // BigDecimal and Money columns use FlaggedCellRenderer, which is the only type
            // prepareRenderer can mark for discounts. The other types use the plain renderer.
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : decimalFormat.format((BigDecimal) value));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });

        // Money
        setDefaultRenderer(Money.class, new FlaggedCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : value.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });

        // Invoice
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : ((Invoice) value).getNumber());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
    }

    /**
     * With at most one row selected, the row under the pointer becomes the selection and the menu
     * acts on it. With several selected, the selection is kept.
     */
    @Override
    protected void showPopup(Component comp, int x, int y) {
        List<Product> products = (List<Product>) getSelectedRowValues();
        if (products.size() <= 1) {
            int row = rowAtPoint(new Point(x, y));
            getSelectionModel().setSelectionInterval(row, row);
            Product product = (Product) getSelectedRowValue();
            // If no product value results from the row under the pointer, no menu is shown.
            if (product != null)
                new ProductPopupMenu(product, this).show(comp, x, y);
        }
        else if (products.size() > 1) {
            new ProductPopupMenu(products, this).show(comp, x, y);
        }
    }

    /**
     * The column manager rebuilds the columns before it is dropped. The listener is removed from
     * the product DAO so this table stops receiving its events. A second call does nothing because
     * both fields are nulled.
     */
    public void release() {
        if (columnChooser != null) {
            columnChooser.rebuildColumns();
            columnChooser = null;
        }
        if (productListener != null) {
            Repository.getInstance().getDAOAccess().getProductDAO().removeProductDAOListener(productListener);
            productListener = null;
        }
    }

    public void setProject(final Project project) {
        this.tableModel = new ProductTableModel(project);
        setModel(tableModel);

        // This runs after the new model is set. It drops the previous project's listener and
        // column manager before new ones are made; without it, the old listener would stay
        // registered with the DAO.
        release();

        productListener = new ProductListListener(this, tableModel);
        Repository.getInstance().getDAOAccess().getProductDAO().addProductDAOListener(productListener);

        // Sorting
        TableSortPersistence.restoreSortState(this,
                AppSettings.projectProductSortingColumn, AppSettings.projectProductSortingOrder);
        TableSortPersistence.bindSortListener(this,
                AppSettings.projectProductSortingColumn, AppSettings.projectProductSortingOrder);

        // Columns
        this.columnChooser = new ColumnVisibilityManager(this);
        // Tax columns show only when the client's business has both billing and taxes enabled.
        // Creator columns are hidden when the application mode is standalone.
        columnChooser.setColumnsShown(tableModel.getTaxesColumnIds(),
                project.getClient().getBusiness().isBillingEnabled() && project.getClient().getBusiness().isTaxesEnabled());
        columnChooser.setColumnsShown(tableModel.getCreatorColumnIds(),
                !com.branolio.common.settings.AppSettings.getInstance().getRawValue(AppSettings.applicationMode).equals(RunMode.STANDALONE));
        // Defaults are applied first and then overridden by the saved settings string. Each later
        // change writes the whole settings string back under the same key.
        columnChooser.restoreDefaults();
        columnChooser.loadSettings(com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.projectProductColumnsSettings));
        columnChooser.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.projectProductColumnsSettings, columnChooser.saveSettings());
            }
        });
    }

    /**
     * Takes a column id and answers whether the column manager shows that column. Before
     * setProject, or after release, the answer is always false.
     */
    public boolean isRowAllowed(Object columnId) {
        if (columnChooser != null)
            return columnChooser.isVisible(columnId);
        return false;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);

        // A row of -1 gets no product lookup, so the cell is rendered unchanged.
        if (row != -1) {
            Product product = (Product) getRowValue(row);
            if (renderer instanceof FlaggedCellRenderer) {
                FlaggedCellRenderer cellRenderer = (FlaggedCellRenderer) renderer;

                // One renderer instance draws many cells, so the mark and tooltip are reset first.
                // Otherwise a discounted cell's flag and tooltip would carry over to the next cell
                // drawn.
                cellRenderer.setMarked(false);
                cellRenderer.setToolTipText(null);

                // The view column is converted to the model column because columns can be
                // reordered. The model's column id then decides which discount check applies.
                int modelColumn = getModelColumn(this, column);
                String columnId = tableModel.getColumnId(modelColumn);

                // Quantity discount
                if (columnId.equals("product.quantity")
                        && product.isQuantityDiscounted()) {
                    // Each discount branch passes three values to the same message pattern: the
                    // discount, the regular value and the final value. The html wrapper makes
                    // Swing render the tooltip as HTML.
                    cellRenderer.setMarked(true);
                    cellRenderer.setToolTipText("<html>" +
                            I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{
                                product.getQuantityDiscount(),
                                product.getRegularQuantity(),
                                product.getQuantity(),}) + "</html>");
                }

                // Price discount
                if (columnId.equals("product.price")
                        && product.isPriceDiscounted()) {
                    cellRenderer.setMarked(true);
                    cellRenderer.setToolTipText("<html>" +
                            I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{
                                product.getPriceDiscount(),
                                product.getRegularPrice(),
                                product.getPrice(),}) + "</html>");
                }

                // Total discount
                if (columnId.equals("product.total")
                        && product.isDiscounted()) {
                    cellRenderer.setMarked(true);
                    try {
                        // The total discount is computed as the regular total minus the actual
                        // total; for example, 100 - 85 = 15 gives the arguments 15, 100 and 85. If
                        // the currencies mismatch, the tooltip stays null but the cell is still
                        // marked.
                        cellRenderer.setToolTipText("<html>" +
                                I18nSupport.getStringWithFormat("discount.pattern.enabled",
                                new Object[]{
                                    product.getRegularTotal().subtract(product.getTotal()),
                                    product.getRegularTotal(),
                                    product.getTotal(),}) + "</html>");
                    }
                    catch (MismatchedCurrenciesException ex) {
                    }
                }
            }
        }

        return c;
    }

    @Override
    protected Color getRowColor(int row, Color colorSelected) {
        // Invoiced rows always get gray in place of the passed color. All other rows keep the
        // passed color.
        if (row != -1 && ((Product) getRowValue(row)).isInvoiced())
            return invoicedRowColor;

        return colorSelected;
    }
}
