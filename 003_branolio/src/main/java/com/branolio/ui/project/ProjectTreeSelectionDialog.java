/*
 * Lets the user pick several projects of a business from a ProjectTree and hands them to a
 * ProjectListLabel. The constructor restores the label's earlier choice. Two link selectors, one
 * for clients and one for projects, rebuild the tree with the chosen filters and then select every
 * client. OK is accepted only when at least one project is selected, and the selection is then
 * written to the label. Select-all and select-none buttons let the user change the tree selection
 * in bulk.
 */
package com.branolio.ui.project;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.ui.BaseDialog;
import com.branolio.util.FilterRegistry;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ProjectTreeSelectionDialog extends BaseDialog {

    private ProjectTree projectTree;
    private ProjectListLabel owner;

    private ChoiceLinkPanel clientSelector;
    private ChoiceLinkPanel projectSelector;
    private JButton selectAllButton;
    private JButton selectNoneButton;

    /**
     * projectTree is created in createContentPanel and is already used here after super returns.
     * setBusiness runs before the restore loop, so the loop walks the tree as built for that
     * business.
     */
    public ProjectTreeSelectionDialog(Dialog parentDialog, ProjectListLabel txt, Business business) {
        super(parentDialog, I18nSupport.getString("project.action.select"), true);
        owner = txt;
        projectTree.setBusiness(business);
        okButton.setText(I18nSupport.getString("common.action.done"));

        List<Project> selectedProjects = txt.getProjects();
        // A null list means there is no earlier choice, and the tree starts with nothing selected.
        if (selectedProjects != null) {
            // restore previous selection
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) projectTree.getModel().getRoot();
            // The walk assumes two levels below the root, client nodes and then project nodes
            // whose user objects are Projects. Deeper nodes are never visited.
            for (int i = 0; i < root.getChildCount(); i++) {
                // iterate over clients
                DefaultMutableTreeNode clientNode = (DefaultMutableTreeNode) root.getChildAt(i);
                for (int j = 0; j < clientNode.getChildCount(); j++) {
                    // iterate over projects
                    DefaultMutableTreeNode projectNode = (DefaultMutableTreeNode) clientNode.getChildAt(j);
                    // Matching uses List.contains, and therefore Project.equals. Projects not
                    // present in the current tree are simply skipped.
                    if (selectedProjects.contains((Project) projectNode.getUserObject())) {
                        projectTree.getSelectionHelper().getSelectionModel().addSelectionPath(new TreePath(projectNode.getPath()));
                    }
                }
            }
        }
    }

    /**
     * selectAll adds the path of each client node only. How a selected client maps to its projects
     * is left to the tree's selection helper.
     */
    private void selectAll() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) projectTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            // select all clients
            DefaultMutableTreeNode clientNode = (DefaultMutableTreeNode) root.getChildAt(i);
            projectTree.getSelectionHelper().getSelectionModel().addSelectionPath(new TreePath(clientNode.getPath()));
        }
    }

    /**
     * selectNone removes only project-level paths. Client-level paths are never removed here.
     */
    private void selectNone() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) projectTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            // iterate over clients
            DefaultMutableTreeNode clientNode = (DefaultMutableTreeNode) root.getChildAt(i);
            for (int j = 0; j < clientNode.getChildCount(); j++) {
                // deselect all projects associated to the client
                DefaultMutableTreeNode projectNode = (DefaultMutableTreeNode) clientNode.getChildAt(j);
                projectTree.getSelectionHelper().getSelectionModel().removeSelectionPath(new TreePath(projectNode.getPath()));
            }
        }
    }

    @Override
    protected void doInputAction() {
        // The label receives whatever getSelectedProjects returns at confirmation time.
        owner.setProjects(projectTree.getSelectedProjects());
    }

    @Override
    protected boolean isInputValid() {
        // An empty selection is rejected with an error message, so the label never receives an
        // empty list through this dialog.
        if (projectTree.getSelectedProjects().isEmpty()) {
            JOptionPane.showMessageDialog(this, I18nSupport.getString("project.message.selectionwarning"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Both selectors are read on every change, so the tree is always rebuilt with the current pair
     * of filters. selectAll then selects every client node in the rebuilt tree.
     */
    private void applyFilter() {
        Filter2 clientFilter = (Filter2) clientSelector.getSelectedObject();
        Filter2 projectFilter = (Filter2) projectSelector.getSelectedObject();
        projectTree.rebuildModel(clientFilter, projectFilter);
        selectAll();
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();

        projectTree = new ProjectTree();

        // The formatter casts every choice to Filter2, so all entries of both selectors, including
        // Filter.ANY, must be Filter2 instances.
        ChoiceLinkPanel.LabelFormatter formatter = new ChoiceLinkPanel.LabelFormatter() {
            @Override
			public String format(Object obj) {
                return ((Filter2) obj).getLabel();
            }
        };
        // One listener is shared by both selectors, so a change in either one triggers
        // applyFilter.
        PropertyChangeListener changeListener = new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                applyFilter();
            }
        };
        // The third client choice is an inline Filter2 built with -1 and the label key
        // "client.billing.billable". It matches only Client objects whose isBillable is true.
        clientSelector = new ChoiceLinkPanel(Arrays.asList(new Object[]{Filter.ANY, FilterRegistry.activeClientFilter, new Filter2(-1, "client.billing.billable") {
            @Override
            public boolean matches(Object obj) {
                return obj instanceof Client && ((Client) obj).isBillable();
            }
        }}), formatter);
        // The initial value is set before the listener is attached, so building the dialog does
        // not trigger applyFilter.
        clientSelector.setSelectedObject(Filter.ANY);
        clientSelector.addPropertyChangeListener("object", changeListener);

        projectSelector = new ChoiceLinkPanel(Arrays.asList(new Object[]{Filter.ANY, FilterRegistry.activeProjectFilter, FilterRegistry.projectBillableFilter}), formatter);
        projectSelector.setSelectedObject(Filter.ANY);
        projectSelector.addPropertyChangeListener("object", changeListener);

        JScrollPane treeScrollPane = new JScrollPane(projectTree);
        // The preferred size is set on the viewport, not on the scroll pane, giving a 400 by 300
        // pixel tree area.
        treeScrollPane.getViewport().setPreferredSize(new Dimension(400, 300));

        selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                selectAll();
            }
        });
        selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                selectNone();
            }
        });

        JPanel selectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        selectionPanel.add(new JLabel(I18nSupport.getStringWithColon("client")));
        selectionPanel.add(Box.createHorizontalStrut(5));
        selectionPanel.add(clientSelector);
        selectionPanel.add(Box.createHorizontalStrut(5));
        selectionPanel.add(new JLabel(I18nSupport.getStringWithColon("project")));
        selectionPanel.add(Box.createHorizontalStrut(5));
        selectionPanel.add(projectSelector);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(selectAllButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(selectNoneButton);

        // The three rows are stacked in a GridBagLayout with 5-pixel insets, which gives 10 pixels
        // between neighbouring rows. Every weighty is 0.0, so extra height is not given to the
        // tree row even though it fills BOTH.
        panel.setLayout(new GridBagLayout());
        panel.add(selectionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(treeScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
        panel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        return panel;
    }

}
