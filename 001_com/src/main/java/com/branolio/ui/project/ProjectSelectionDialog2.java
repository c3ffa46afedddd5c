/*
 * Lets the user pick several projects from a tree grouped by client and writes the choice back
 * into a ProjectListLabel. createContentPanel and createButtonsPanel build the ProjectTree, the
 * client and project filter links, and the select and expand controls. The constructor then points
 * the tree at the business and preselects the label's current projects. Changing either filter
 * rebuilds the tree and selects every client again. On confirm, isInputValid rejects an empty
 * selection and doInputAction hands the selected projects to the label.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Business;
import com.branolio.data.Project;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.FilterRegistry;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Dialog that allows the user to select a list of projects.
 * 
 */
public class ProjectSelectionDialog2 extends OkCancelDialog {

    /**
     * These fields are assigned only in createContentPanel, and the constructor uses projectTree
     * right after super, so that method must run during the superclass constructor. Because the
     * fields have no initializers, those assignments are not reset afterwards.
     */
    private ProjectTree projectTree;
    private ProjectListLabel projectListLabel;
    private ChoiceLinkPanel clientCombo;
    private ChoiceLinkPanel projectCombo;

    /**
     * Creates a new dialog.
     * 
     * @param parent Parent dialog.
     * @param projectListLabel Label to edit.
     * @param business Company data.
     */
    public ProjectSelectionDialog2(Dialog parent, ProjectListLabel projectListLabel, Business business) {
        super(parent, I18nSupport.getString("project.action.select"), true);

        this.projectListLabel = projectListLabel;
        projectTree.setBusiness(business);
        okButton.setText(I18nSupport.getString("common.action.done"));

        // A null list means no particular projects were chosen, and nothing is preselected.
        // Otherwise each project node whose user object is contained in the list, compared with
        // equals, is added to the selection.
        List<Project> projects = projectListLabel.getProjects();
        if (projects != null) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)projectTree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode clientNode = (DefaultMutableTreeNode)root.getChildAt(i);
                for (int j = 0; j < clientNode.getChildCount(); j++) {
                    DefaultMutableTreeNode projectNode = (DefaultMutableTreeNode)clientNode.getChildAt(j);
                    if (projects.contains((Project)projectNode.getUserObject())) {
                        projectTree.getSelectionHelper().getSelectionModel().addSelectionPath(
                                new TreePath(projectNode.getPath()));
                    }
                }
            }
        }
    }

    /**
     * Adds one path per client node and no project node paths; selectNone below removes project
     * node paths instead.
     */
    private void selectAll() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)projectTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode clientNode = (DefaultMutableTreeNode)root.getChildAt(i);
            projectTree.getSelectionHelper().getSelectionModel().addSelectionPath(
                    new TreePath(clientNode.getPath()));
        }
    }

    /**
     * Walks both tree levels and removes each project node's path from the selection model.
     */
    private void selectNone() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)projectTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode clientNode = (DefaultMutableTreeNode)root.getChildAt(i);
            for (int j = 0; j < clientNode.getChildCount(); j++) {
                DefaultMutableTreeNode projectNode = (DefaultMutableTreeNode)clientNode.getChildAt(j);
                projectTree.getSelectionHelper().getSelectionModel().removeSelectionPath(
                        new TreePath(projectNode.getPath()));
            }
        }
    }

    @Override
    protected void doInputAction() {
        // The label receives the list from getSelectedProjects. isInputValid has already checked
        // that this list is not empty, which matters because setProjects reads its first element.
        projectListLabel.setProjects(projectTree.getSelectedProjects());
    }

    @Override
    protected boolean isInputValid() {
        if (projectTree.getSelectedProjects().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    I18nSupport.getString("project.message.selectionwarning"),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Both filters are read from the link panels, and the tree model is rebuilt from them. The
     * selectAll call afterwards replaces any earlier selection, including preselected projects,
     * with every client that remains in the tree.
     */
    private void applyFilter() {
        Filter2 clientFilter = (Filter2)clientCombo.getValue();
        Filter2 projectFilter = (Filter2)projectCombo.getValue();
        projectTree.rebuildModel(clientFilter, projectFilter);
        selectAll();
    }

    @Override
    protected JPanel createContentPanel() {
        projectTree = new ProjectTree();

        // Both link panels display each choice through Filter2.getLabel, and one shared listener
        // on their "object" property reruns applyFilter whenever either filter changes.
        ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
            @Override
            public String format(Object object) {
                return ((Filter2)object).getLabel();
            }
        };
        PropertyChangeListener filterListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                applyFilter();
            }
        };

        clientCombo = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY,
                FilterRegistry.selectableClientFilter,
                FilterRegistry.activeClientWithProjectsFilter), labelFormatter);
        // ANY is set before the listener is attached, so this initial value cannot trigger
        // applyFilter while projectCombo is still unbuilt.
        clientCombo.setValue(Filter2.ANY);
        clientCombo.addPropertyChangeListener("object",
                filterListener);

        projectCombo = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY,
                FilterRegistry.activeProjectFilter,
                FilterRegistry.projectWithTimeFilter,
                FilterRegistry.projectWithExpensesFilter,
                FilterRegistry.projectWithTripsFilter), labelFormatter);
        projectCombo.setValue(Filter2.ANY);
        projectCombo.addPropertyChangeListener(
                "object", filterListener);

        JXLinkLabel expandAllLabel = new JXLinkLabel(
                I18nSupport.getString("tree.action.expand_all"));
        expandAllLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                projectTree.setAllExpanded(true);
            }
        });

        JXLinkLabel compactViewLabel = new JXLinkLabel(
                I18nSupport.getString("tree.action.collapse_all"));
        compactViewLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                projectTree.setAllExpanded(false);
            }
        });

        // Odd columns hold the labels and links, and even columns are 4dlu gaps; the growing gap
        // in column 8 pushes the expand and collapse links to the right edge.
        JPanel filterPanel = new JPanel(new FormLayout(
                "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref"
                , "center:pref"
                ));
        CellConstraints cc = new CellConstraints();
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("client")), cc.xy(1, 1));
        filterPanel.add(clientCombo, cc.xy(3, 1));
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("project")), cc.xy(5, 1));
        filterPanel.add(projectCombo, cc.xy(7, 1));
        filterPanel.add(expandAllLabel, cc.xy(9, 1));
        filterPanel.add(compactViewLabel, cc.xy(11, 1));

        // The single column is at least 300dlu wide, and row 3 fills and grows, so extra height
        // goes to the tree's scroll pane; the string constraints give column and row.
        JPanel panel = new JPanel(new FormLayout(
                "max(300dlu;pref):grow"
                , "pref, 4dlu, fill:pref:grow"));
        panel.add(filterPanel, "1, 1");
        panel.add(new JScrollPane(projectTree), "1, 3");
        return panel;
    }
    
    @Override
    protected JComponent createButtonsPanel() {
        JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });

        JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectNone();
            }
        });

        JPanel selectButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
                0, 0));
        selectButtonsPanel.add(selectAllButton);
        selectButtonsPanel.add(Box.createHorizontalStrut(5));
        selectButtonsPanel.add(selectNoneButton);

        JPanel okCancelPanel = new JPanel();
        okCancelPanel.setLayout(new GridLayout(1, 2, 5, 0));
        // The OK and Cancel order follows getCancelButtonPosition: RIGHT puts Cancel after OK, and
        // any other value puts it first. GridLayout gives both buttons the same width.
        if (getCancelButtonPosition() == SwingConstants.RIGHT) {
            okCancelPanel.add(okButton);
            okCancelPanel.add(cancelButton);
        }
        else {
            okCancelPanel.add(cancelButton);
            okCancelPanel.add(okButton);
        }

        // The growing gap keeps the selection buttons on the left and OK and Cancel on the right.
        JPanel buttonsPanel = new JPanel(new FormLayout(
                "left:pref, 4dlu:grow, left:pref"
                , "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        buttonsPanel.add(selectButtonsPanel, cc.xy(1, 1));
        buttonsPanel.add(okCancelPanel, cc.xy(3, 1));
        return buttonsPanel;
    }
}
