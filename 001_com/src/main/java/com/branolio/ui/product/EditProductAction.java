/*
 * Opens an editor for one product. An invoiced product instead gets a confirmation question and,
 * if accepted, a view dialog rather than the editor. canEdit lets menus offer the action only for
 * a single, not invoiced product.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import static com.branolio.common.I18nSupport.getString;

import com.branolio.data.Product;
import com.branolio.data.Project;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Opens the edit dialog for a product; an invoiced product is shown read-only after confirmation.
 */
public class EditProductAction extends BaseAction
{
    public EditProductAction()
    {
        super(getString("product.action.edit"));
        
        putValue(SMALL_ICON, null);
    }

    /**
     * Only a single, not invoiced product can be edited.
     */
    public static boolean canEdit(List<Product> products)
    {
        // Zero or several selected products cannot be edited.
        if (products.size() != 1)
        {
            return false;
        }
        else
        {
            Product product = products.get(0);
            if (product.isInvoiced())
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    
    @Override
    public void actionPerformed(ActionEvent e)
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
        // Cleared so that a later call without fresh arguments returns early.
        arguments = null;
        
        JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
        
        // Even when a caller bypasses canEdit, an invoiced product never reaches
        // EditProductDialog.
        if (product.isInvoiced())
        {
            if (JOptionPane.showConfirmDialog(activeFrame, 
                    getString("product.message.editquestion"), getString("product.action.edit"), JOptionPane.OK_OPTION) == JOptionPane.OK_OPTION)
            {
                JDialog dialog = new ViewProductDialog(activeFrame, product);
                dialog.pack();
                dialog.setLocationRelativeTo(activeFrame);
                dialog.setVisible(true);
            }
        }
        else
        {
            // Not invoiced products go straight to the editor without any confirmation.
            JDialog dialog = new EditProductDialog(activeFrame, product);
            dialog.pack();
            dialog.setLocationRelativeTo(activeFrame);
            dialog.setVisible(true);
        }  
    }
}
