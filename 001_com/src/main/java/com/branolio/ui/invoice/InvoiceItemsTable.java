/*
 * Table of the items of one invoice, backed by an InvoiceItemTableModel that setInvoice and
 * refreshItems forward to. At construction it shows or hides the tax columns according to whether
 * taxes are on, restores the saved column visibility from the settings, and saves it again
 * whenever the user changes it. Renderers show project and item names (N/A when absent),
 * two-decimal amounts and right-aligned money. prepareRenderer then marks the quantity, price or
 * total cell of a discounted item and adds a tooltip with the discount, the regular value and the
 * final value.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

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

/**
 * Table listing the items of an invoice, marking discounted values.
 */
public class InvoiceItemsTable extends StripedTable {
	
	/**
	 * Always two fraction digits, so 3.5 renders as 3.50, using the grouping and decimal signs of
	 * the default locale.
	 */
	public static final NumberFormat amountFormat = NumberFormat.getNumberInstance();
	static {
		amountFormat.setMinimumFractionDigits(2);
		amountFormat.setMaximumFractionDigits(2);
	}

	private InvoiceItemTableModel model;
	
	public InvoiceItemsTable() {
		setPreferredScrollableViewportSize(new Dimension(700, 10));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Initialize main model
		model = new InvoiceItemTableModel();
		setModel(model);
		
		// Update column visibility
		final ColumnVisibilityManager visibility = new ColumnVisibilityManager(this);
		visibility.setColumnsShown(model.getTaxColumnIds(), 
				Repository.getInstance().getData().isTaxesEnabled());
		visibility.restoreDefaults();
		visibility.loadSettings(AppSettings.getInstance()
				.getString(com.branolio.config.AppSettings.invoiceColumnsSettings));
		// The listener is added after the settings are loaded, so no change event fired during
		// loading can trigger a save.
		visibility.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceColumnsSettings,
						visibility.saveSettings());
			}
		});
		
		registerRenderers();
	}
	
	public void setInvoice(Invoice invoice) {
		model.setInvoice(invoice);
	}
	
	public void refreshItems() {
		model.refresh();
	}
	
	private void registerRenderers() {
		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Project) value).getName());
			}
		});

		setDefaultRenderer(Item.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Item) value).getName());
			}
		});
		
		setDefaultRenderer(BigDecimal.class, new MarkedCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : amountFormat.format((BigDecimal) value));
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
		setDefaultRenderer(Money.class, new MarkedCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : value.toString());
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		// No item lookup or marking is done for a row index of -1.
		if (row == -1) {
			return c;
		}
		Item item = (Item) getRowValue(row);
		
		if (renderer instanceof MarkedCellRenderer) {
			MarkedCellRenderer markedRenderer = ((MarkedCellRenderer) renderer);
			// One renderer instance paints every cell of its type, so the mark and tooltip are
			// reset first. Without the reset, a discounted cell's mark would carry over to the
			// next cell painted.
			markedRenderer.setMarked(false);
			markedRenderer.setToolTipText(null);
			
			// The view column is converted to a model column so moved or hidden columns still map
			// to the right column id.
			column = getModelColumn(this, column);
			String columnId = model.getColumnId(column);
			
			// Identify discounted items
			if (columnId.equals("item.quantity") && item.isQuantityDiscounted()) {
				markedRenderer.setMarked(true);
				Object[] args = { 
						item.getQuantityDiscount(), 
						item.getRegularQuantity(), 
						item.getQuantity() };
				String message = I18nSupport.getStringWithFormat("discount.pattern.enabled", args);
				// The html wrapper lets the tooltip render any HTML in the message pattern.
				markedRenderer.setToolTipText("<html>" + message + "</html>");
			}
			if (columnId.equals("item.price") && item.isPriceDiscounted()) {
				markedRenderer.setMarked(true);
				Object[] args = { 
						item.getPriceDiscount(), 
						item.getRegularPrice(), 
						item.getPrice() };
				String message = I18nSupport.getStringWithFormat("discount.pattern.enabled", args);
				markedRenderer.setToolTipText("<html>" + message + "</html>");
			}
			if (columnId.equals("item.total") && item.isDiscounted()) {
				markedRenderer.setMarked(true);
				// If subtract throws MismatchedCurrenciesException, the cell stays marked but gets
				// no tooltip.
				try {
					// The discount is regular total minus final total: a regular 100 and a final
					// 90 give the arguments 10, 100, 90.
					Object[] args = { 
							item.getRegularTotal().subtract(item.getTotal()), 
							item.getRegularTotal(), 
							item.getTotal() };
					String message = I18nSupport.getStringWithFormat("discount.pattern.enabled", args);
					markedRenderer.setToolTipText("<html>" + message + "</html>");
				} catch (MismatchedCurrenciesException exc) {
				}
			}
		}
		return c;
	}
}
