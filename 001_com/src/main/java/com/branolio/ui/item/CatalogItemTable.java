/*
 * Swing table of catalog items with striped rows. Catalog-item cells show the item's name, or a
 * localized "none" text for null. Boolean cells show a centered localized yes or no.
 * setCatalogItems installs a fresh model and sizes the columns, and the add, remove and list
 * methods then work on that model.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.CatalogItem;

import java.awt.Dimension;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CatalogItemTable extends StripedTable {
	
	/**
	 * Assigned only by setCatalogItems, so addCatalogItem, removeItem and getAllItems need that
	 * call first or they run against a null model.
	 */
	private CatalogItemTableModel model;

	public CatalogItemTable() {
		setPreferredScrollableViewportSize(new Dimension(500, 100));
		setupRenderers();
	}
	
    private void setupRenderers() {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? I18nSupport.getString("item.catalogItem.none") : ((CatalogItem) value).getName());
            }
        };
        setDefaultRenderer(CatalogItem.class, renderer);
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // A null Boolean shows as an empty cell rather than as "no".
                setText(value == null ? "" : yesNo(((Boolean) value).booleanValue()));
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            
            private String yesNo(boolean bool) {
                return bool
                        ? I18nSupport.getString("common.action.yes")
                        : I18nSupport.getString("common.action.no");
            }
        });
    }	
	
	/**
	 * Each call replaces the whole model, then autosizes every column and widens column 1 to fill
	 * the viewport, so the widths fit the new rows.
	 */
	public void setCatalogItems(List<CatalogItem> objects) {
		model = new CatalogItemTableModel(objects);		
		setModel(model);
		new ColumnVisibilityManager(this);
		ColumnVisibilityManager.autosizeAllColumns(this);
		ColumnVisibilityManager.stretchColumnToViewport(this, 1);
	}

    public void addCatalogItem(CatalogItem object) {
        model.add(object);
    }
    
    public void removeItem(CatalogItem object) {
        model.remove(object);
    }
    
    public List getAllItems() {
        return model.getAllObjects();
    }
	
}
