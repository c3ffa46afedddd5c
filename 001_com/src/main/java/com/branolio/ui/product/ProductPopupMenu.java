package com.branolio.ui.product;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import static com.branolio.common.I18nSupport.getString;
import static com.branolio.util.dialogs.SwingUtils.createMenuItem;

import com.branolio.actions.ActionIds;
import com.branolio.actions.ExportTableAction;
import com.branolio.data.Product;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Popup menu with the actions available for the selected products.
 */
public class ProductPopupMenu extends JPopupMenu
{
    /**
     * Creates the popup menu for a single product.
     */
    public ProductPopupMenu(Product product, StripedTable productList)
    {
        // Determine the kinds of actions that can be performed on the products
        // in this selection
        boolean editable = EditProductAction.canEdit(Arrays.asList(new Product[] {product}));
        // The single product is wrapped in a list so the same checks as for a multiple selection
        // apply.
        boolean movable = MoveProductAction.canMove(Arrays.asList(new Product[] {product}));
        boolean deletable = DeleteProductAction.canDelete(Arrays.asList(new Product[] {product}));

        // Add product-specific actions. These actions act on the table selection.
        ActionManager actions = ActionManager.getInstance();
        
        // A new product defaults to this product's project.
        add(createMenuItem(actions.getAction(ActionIds.PRODUCT_NEW, new Object[] {product.getProject()})));
        add(createMenuItem(actions.getAction(ActionIds.PRODUCT_DUPLICATE, new Object[] {product})));
        // When the product allows none of edit, move or delete, a View item is offered instead so
        // it can still be opened.
        if (editable || movable || deletable)
        {
            addSeparator();
            if (editable)
            {
                add(createMenuItem(actions.getAction(ActionIds.PRODUCT_EDIT, new Object[] {product})));
            }
            if (movable)
            {
                add(createMenuItem(actions.getAction(ActionIds.PRODUCT_MOVE, new Object[] {product})));
            }
            if (deletable)
            {
                add(createMenuItem(actions.getAction(ActionIds.PRODUCT_DELETE, new Object[] {product})));
            }
        }
        else
        {
            addSeparator();
            add(createMenuItem(actions.getAction(ActionIds.PRODUCT_VIEW, new Object[] {product})));
        }
        addSeparator();
        add(createMenuItem(new ExportTableAction(productList, getString("products"))));
    }
    
    
    /**
     * Creates the popup menu for a selection of several products.
     */
    public ProductPopupMenu(List<Product> products, StripedTable productList)
    {
        // Determine the kinds of actions that can be performed on the products
        // in this selection
        boolean movable = MoveProductAction.canMove(products);
        boolean deletable = DeleteProductAction.canDelete(products);

        // Add product-specific actions. These actions act on the table selection.
        ActionManager actions = ActionManager.getInstance();
        
        // The selection must not be empty. New uses the first product's project even when the
        // selection spans several projects.
        add(createMenuItem(actions.getAction(ActionIds.PRODUCT_NEW, new Object[] {products.get(0).getProject()})));
        // A multiple selection gets no View, Edit or Duplicate items.
        if (movable || deletable)
        {
            addSeparator();
            if (movable)
            {
                // The whole list is passed as one argument. DeleteProductAction accepts a List as
                // its first argument.
                add(createMenuItem(actions.getAction(ActionIds.PRODUCT_MOVE, new Object[] {products})));
            }
            if (deletable)
            {
                add(createMenuItem(actions.getAction(ActionIds.PRODUCT_DELETE, new Object[] {products})));
            }
        }
        addSeparator();
        add(createMenuItem(new ExportTableAction(productList, getString("products"))));
    }
}
