/*
 * Moves a selection of products to a project the user chooses in a project label. The constructor
 * preselects the project all products share, or none if they differ. isInputValid blocks
 * confirmation until a project is set. doInputAction then moves and persists only the products
 * that are not already in that project.
 */
package com.branolio.ui.product;

import static com.branolio.common.I18nSupport.getString;
import static com.branolio.common.I18nSupport.getStringWithColon;

import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MoveProductDialog extends OkCancelDialog
{
    /**
     * Assigned in createContentPanel; the constructor's applyProject call relies on it being set
     * by the time super(...) returns.
     */
    private ProjectLabel projectField;
    /**
     * The caller's list, kept by reference and walked again when the move is confirmed.
     */
    private List<Product> products;

    private DAOAccess daoAccess;


    public MoveProductDialog(Frame owner, List<Product> products, DAOAccess daoAccess)
    {
        super(owner, getString("product.action.move"), true);
        this.products = products;
        this.daoAccess = daoAccess;
        okButton.setText(getString("common.action.move"));
        // For products in projects A, A and B the label starts empty; for A, A and A it starts on
        // A.
        applyProject(findCommonProject(products));
    }

    /**
     * Returns the project shared by all the products, or null if they belong to different projects.
     */
    private static Project findCommonProject(List<Product> products)
    {
        // Requires a non-empty list, since get(0) throws otherwise.
        Project project = products.get(0).getProject();
        for (int i = 1; i < products.size(); i++)
        {
            if (!project.equals(products.get(i).getProject()))
            {
                return null;
            }
        }
        return project;
    }
    
    private void applyProject(Project project)
    {
        projectField.setProject(project);
        // Re-packed so the dialog resizes to fit the label's new content.
        pack();
    }

// UI creation ----------------------------------------------------------------
    
   @Override
    protected JPanel createContentPanel()
    {
        JLabel projectLabel = new JLabel(getStringWithColon("project"));

        projectField = new ProjectLabel();
        projectField.setExpanded(true);

        // Every project change in the label goes through applyProject, so the dialog is re-packed
        // each time.
        projectField.addPropertyChangeListener("project", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                Project project = projectField.getProject(); 
                applyProject(project);
            }
        });
        
        JPanel panel = new JPanel();
        panel.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", "pref, fill:pref"));
        CellConstraints cc = new CellConstraints();
        panel.add(projectLabel, cc.xy(1, 1));
        panel.add(projectField, cc.xy(3, 1));
        return panel;
    }
    
    // Input type-dependent methods ---------------------------------------------

    @Override
    protected boolean isInputValid()
    {
        // A mixed selection with no chosen project leaves this null, so the dialog stays open with
        // a warning.
        if (projectField.getProject() == null)
        {
            JOptionPane.showMessageDialog(this, 
                    getString("product.message.noprojectwarning"), 
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    @Override
    protected void doInputAction()
    {
        // Move every product that is not already in the selected project
        Project project = projectField.getProject();
        // For each product outside the target, the steps run in order: move, set the updated date,
        // then persist. Products already in the target are left completely untouched.
        for (Product product : products)
        {
            if (!project.equals(product.getProject()))
            {
                daoAccess.getProductDAO().moveProduct(product, project);
                product.setUpdated(new Date());
                daoAccess.getProductDAO().persist(product);
            }
        }
    }
}
