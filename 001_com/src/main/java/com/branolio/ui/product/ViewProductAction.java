/*
 * Opens a view dialog for a single product passed as the first inherited argument, then clears the
 * arguments.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import static com.branolio.common.I18nSupport.getString;

import com.branolio.data.Product;
import com.branolio.data.Project;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Opens a dialog showing the given product.
 */
public class ViewProductAction extends BaseAction
{
    public ViewProductAction()
    {
        super(getString("product.action.view"));
        
        putValue(SMALL_ICON, null);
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
        // Cleared so that a repeated invocation without new arguments returns early.
        arguments = null;
        
        JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
        JDialog dialog = new ViewProductDialog(activeFrame, product);
        dialog.pack();
        dialog.setLocationRelativeTo(activeFrame);
        dialog.setVisible(true);
    }
}
