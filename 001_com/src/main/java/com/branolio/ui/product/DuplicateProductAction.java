/*
 * Duplicates one product by opening the new-product dialog prefilled with a copy of it. The source
 * product comes from the inherited arguments array, and canDuplicate tells menus whether the
 * selection qualifies.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import static com.branolio.common.I18nSupport.getString;
import static com.branolio.common.I18nSupport.getStringWithEllipsis;

import com.branolio.data.Product;
import com.branolio.data.Project;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Opens the new product dialog filled with a copy of the given product.
 */
public class DuplicateProductAction extends BaseAction
{
    public DuplicateProductAction()
    {
        super(getStringWithEllipsis("product.action.duplicate"));
        
        putValue(SMALL_ICON, null);
    }

    /**
     * Only a single product can be duplicated.
     */
    public static boolean canDuplicate(List<Product> products)
    {
        // Both an empty selection and a selection of several products are rejected.
        if (products.size() != 1)
        {
            return false;
        }
        return true;
    }

    
    @Override
    public void perform()
    {
        Project project = null;
        Product product = null;
     
        if (arguments != null && arguments.length > 0)
        {
            // The first argument must be a Product, or the cast throws.
            product = (Product)arguments[0];
        }
        else
        {
            return;
        }
        arguments = null;
        
        // The dialog works on this copy rather than on the selected product itself.
        Product copy = product.makeCopy();
        
        JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
        // The copy is placed in the source product's project by default.
        JDialog dialog = new NewProductDialog(activeFrame, product.getProject(), copy);
        dialog.setTitle(getString("product.action.duplicate"));
        dialog.pack();
        dialog.setLocationRelativeTo(activeFrame);
        dialog.setVisible(true);
    }
}
