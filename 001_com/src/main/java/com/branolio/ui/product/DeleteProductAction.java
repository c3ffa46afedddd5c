/*
 * Deletes products after the user confirms, but only when the selection has no invoiced product.
 * The product or product list arrives through the inherited arguments array and is cleared after
 * reading. canDelete lets menus decide whether to offer the action. actionPerformed applies the
 * same invoiced check itself, so a direct call still only warns.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import static com.branolio.common.I18nSupport.getString;
import static com.branolio.common.I18nSupport.getStringWithFormat;

import com.branolio.data.Product;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Deletes one or more products after confirmation; invoiced products are not deleted.
 */
public class DeleteProductAction extends BaseAction
{
    public DeleteProductAction()
    {
        super(getString("product.action.delete"));
        
        putValue(SMALL_ICON, null);
    }


    /**
     * Products can be deleted when there is at least one and none is invoiced.
     */
    public static boolean canDelete(List<Product> products)
    {
        // An empty selection never offers deletion, even though it contains nothing invoiced.
        if (products.isEmpty())
        {
            return false;
        }
        else if (Product.hasInvoiced(products))
        {
            return false;
        }
        return true;    
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        List<Product> products = new ArrayList<Product>();
     
        // A single Product is wrapped in a fresh list, while a List argument is used as given, so
        // the loop later walks the caller's own list.
        if (arguments != null && arguments.length > 0)
        {
            if (arguments[0] instanceof Product)
            {
                products.add((Product)arguments[0]);
            }
            else if (arguments[0] instanceof List)
            {
                products = (List<Product>)arguments[0];
            }
        }
        else
        {
            return;
        }
        // Cleared so that a later invocation without new arguments returns early instead of acting
        // on this selection again.
        arguments = null;
        
        JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
        
        // If Product.hasInvoiced reports the list, nothing is removed and the user only sees a
        // warning worded for one or several products.
        if (Product.hasInvoiced(products))
        {
            if (products.size() == 1)
            {
                JOptionPane.showMessageDialog(activeFrame, 
                        getString("product.message.deletewarning"), getString("product.action.delete"), JOptionPane.WARNING_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(activeFrame, 
                        getString("product.message.deletemultiplewarning"), getString("product.action.delete"), JOptionPane.WARNING_MESSAGE);
            }
        }
        else
        {
            String message = null;
            if (products.size() == 1)
            {
                message = getString("product.message.deletequestion");
            }
            else
            {
                // The count fills the format, so selecting 3 products yields the multiple-delete
                // question built with 3.
                message = getStringWithFormat("product.message.deletemultiplequestion", new Object[] {products.size()});
            }
            if (JOptionPane.showConfirmDialog(activeFrame, 
                    message, getString("product.action.delete"), JOptionPane.OK_OPTION) == JOptionPane.OK_OPTION)
            {
                DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
                
                // Each product is removed with its own DAO call, in list order.
                for (Product product : products)
                {
                    daoAccess.getProductDAO().removeProduct(product);
                }
            } 
        }  
    }
}
