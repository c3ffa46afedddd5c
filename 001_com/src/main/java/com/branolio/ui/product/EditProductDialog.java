package com.branolio.ui.product;

import static com.branolio.common.I18nSupport.getString;

import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.ProductDAOEvent;
import com.branolio.repository.dao.event.ProductDAOListener;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The dialog which is shown when a product needs to be edited.
 */
public class EditProductDialog extends ProductDialog
{
    private DAOAccess daoAccess;
    private Product editedProduct;
    
    private ProductDAOListener productListener;
    
    
    public EditProductDialog(Frame owner, Product product)
    {
        // Uses the repository's DAOAccess.
        this(owner, product, Repository.getInstance().getDAOAccess());
    }

    public EditProductDialog(Frame owner, Product product, DAOAccess daoAccess)
    {
        super(owner, getString("product.action.edit"), true);
        this.daoAccess = daoAccess;
        this.editedProduct = product;
        
        loadProduct(product);
        // The project field is filled separately from loadProduct and is read back in
        // doInputAction to detect a move.
        projectField.setProject(product.getProject());
        okButton.setText(getString("common.action.done"));
        
        // Listen for changes to the product
        productListener = new EditProductListener();
        // The listener stays registered while the dialog is open. Both doInputAction and
        // cancelHandler remove it, and any other close path must too, or it keeps reacting to
        // events.
        daoAccess.getProductDAO().addProductDAOListener(productListener);
        
        restoreDescriptionSize();
    }
    


    @Override
    protected void doInputAction()
    {
        super.doInputAction();
        // Removed before saving so events caused by this dialog's own persist and move are not
        // handled as outside changes.
        daoAccess.getProductDAO().removeProductDAOListener(productListener);
        saveProduct(editedProduct);
        editedProduct.setUpdated(new Date());
        daoAccess.getProductDAO().persist(editedProduct);
        
        // Move product to the new project, if necessary
        Project oldProject = editedProduct.getProject();
        // Compared by reference, not equals, so an equal but distinct project instance still
        // triggers a move.
        Project newProject = projectField.getProject();
        if (oldProject != newProject)
        {
            daoAccess.getProductDAO().moveProduct(editedProduct, newProject);
        }
    }
    
    @Override
    protected void cancelHandler()
    {
        daoAccess.getProductDAO().removeProductDAOListener(productListener);
        super.cancelHandler();
    }
 
    
    /**
     * React to changes made to the product being edited.
     * The product may be
     * <li>changed</li>
     * <li>removed</li>
     * <li>attached</li>
     */
    class EditProductListener implements ProductDAOListener
    {   
        @Override
        public void productChanged(ProductDAOEvent evt)
        {
            // If the product being edited is the product that was changed, warn the user
            // and prompt for update action
            if (evt.getProduct().getUuid().equals(editedProduct.getUuid()))
            {
                // Deferred to the event queue so the prompt is not shown during the DAO
                // notification.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (JOptionPane.showConfirmDialog(EditProductDialog.this, 
                                getString("product.message.editupdatedquestion"), 
                                getTitle(), 
                                JOptionPane.OK_OPTION) == JOptionPane.OK_OPTION)
                        {
                            // Accepting reloads the fields from the event's product. Declining
                            // keeps the user's edits.
                            loadProduct(evt.getProduct());
                        }
                    }
                });
            }
        }
        
        @Override
        public void productAdded(ProductDAOEvent evt)
        {
            // do nothing
        }
        
        @Override
        public void productRemoved(ProductDAOEvent evt)
        {
            // If the product being edited is the product that was removed, warn the user
            // and cancel the edit
            if (evt.getProduct().getUuid().equals(editedProduct.getUuid()))
            {
                // The warning and cancel are deferred to the event queue, the same as for changes.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JOptionPane.showMessageDialog(EditProductDialog.this, 
                                getString("product.message.editdeletedwarning"), 
                                getTitle(), 
                                JOptionPane.WARNING_MESSAGE);
                        // cancelHandler also removes the listener before closing.
                        cancelHandler();
                    }
                });
            }
        }
        
        @Override
        public void productMoved(ProductDAOEvent evt)
        {
            // do nothing
        }
        
        @Override
        public void productAttached(ProductDAOEvent evt)
        {
            // If the product being edited is the product that was attached, warn the user
            // and cancel the edit.
            if (evt.getProduct().getUuid().equals(editedProduct.getUuid()))
            {
                // Handled like removal: the user is warned and the edit is abandoned.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JOptionPane.showMessageDialog(EditProductDialog.this, 
                                getString("product.message.editinvoicedwarning"), 
                                getTitle(), 
                                JOptionPane.WARNING_MESSAGE);
                        cancelHandler();
                    }
                });
            }
        }
        
        @Override
        public void productDetached(ProductDAOEvent evt)
        {
            // do nothing
        }
        
    }
}
