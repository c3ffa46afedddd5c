package com.branolio.ui.item;

import static com.branolio.common.I18nSupport.getString;

import com.branolio.action.ExportTableAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.CatalogItem;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table displaying catalog items. Items can be added and removed.
 */
public class CatalogItemsTable extends StripedTable {

	private CatalogItemTableModel model;

	public CatalogItemsTable() {
		super();
		// The preferred visible area is 500 by 100 pixels.
		setPreferredScrollableViewportSize(new Dimension(500, 100));
		configureRenderers();
	}

	private void configureRenderers() {
		setDefaultRenderer(CatalogItem.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				CatalogItem item = (CatalogItem) value;
				// A null catalog item shows the item.catalogItem.none text.
				setText(value == null ? getString("item.catalogItem.none")
						: item.getName());

			}
		});

		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				// A null value shows as blank. Otherwise the cell shows a localized yes or no,
				// centered.
				setText(value == null ? "" : yesOrNo(((Boolean) value)
						.booleanValue()));
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			private String yesOrNo(boolean value) {
				return value ? getString("common.action.yes")
						: getString("common.action.no");
			}
		});
	}

	/**
	 * Set the list of catalog items to be displayed.
	 * 
	 * @param items
	 *            a list of CatalogItem objects to be displayed by the table.
	 */
	public void setCatalogItems(List<CatalogItem> items) {

		// Replaces the model on every call. model starts null, so addCatalogItem,
		// removeCatalogItem and getCatalogItems need this to have run first.
		model = new CatalogItemTableModel(items);
		this.setModel(model);

		Action[] actions = { new ExportTableAction(this) };
		new TableColumnManager(this, Arrays.asList(actions));

		TableColumnManager.autoSizeAllColumns(this);
		// Column 1 takes the remaining width.
		TableColumnManager.stretchColumnAt(this, 1);
	}

	/**
	 * Add an item to the table.
	 * 
	 * @param item
	 *            an item to be added.
	 */
	public void addCatalogItem(CatalogItem item) {
		model.add(item);
	}

	/**
	 * Remove an item from the table.
	 * 
	 * @param item
	 *            an item to be removed.
	 */
	public void removeCatalogItem(CatalogItem item) {
		model.remove(item);
	}

	/**
	 * Get all items in the table.
	 * 
	 * @return a list view of the items to iterate.
	 */
	public List getCatalogItems() {
		return model.getAllObjects();
	}
}
