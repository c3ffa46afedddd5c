/*
 * Shows a single-choice list of unfinished projects belonging to active clients, sorted by client
 * name and then project name, and optionally limited to billable projects. The constructor
 * preselects the project of the given ProjectLinkLabel, and confirming writes the selected row
 * back to that label. A "new project" link runs the PROJECT_NEW action. It then finds the project
 * that action added by comparing the filtered set before and after, and selects it.
 */
package com.branolio.ui.project;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.AutoSizeList;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.BaseObject;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ProjectSelectionDialog extends BaseDialog {

    private ProjectLinkLabel linkLabel;
    private AutoSizeList projectList;
    private boolean billableOnly;

    /**
     * projectList is created in createContentPanel and is already used here right after super
     * returns. billableOnly must be set before reloadList, because it drives the filter.
     */
    ProjectSelectionDialog(Dialog parentDialog, ProjectLinkLabel linkLabel, boolean billableOnly) {
        super(parentDialog, I18nSupport.getString("project.selection"), true);
        this.linkLabel = linkLabel;
        this.billableOnly = billableOnly;

        reloadList();
        // When the label's project is not in the list (null, finished, or filtered out), nothing
        // gets selected and the first row is highlighted instead.
        projectList.setSelectedValue(linkLabel.getProject(), true);
        // With no matching projects, the model holds one null entry, so index 0 selects that null
        // row.
        if (projectList.getSelectedValue() == null && projectList.getModel().getSize() > 0) {
            projectList.setSelectedIndex(0);	// highlight first element
        }
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    /**
     * getFilteredProjects is rebuilt from the repository on every call, so each call reflects
     * projects added in the meantime.
     */
    private List<Project> getFilteredProjects() {
        List<Project> list = new ArrayList<Project>();
        for (Client client : Repository.getInstance().getData().getActiveClients()) {
            for (Project proj : client.getUnfinishedProjects()) {
                if (!billableOnly || proj.isBillable()) {
                    list.add(proj);
                }
            }
        }
        Collections.sort(
                list,
                new Comparator<Project>() {
                    @Override
                    public int compare(Project p1, Project p2) {
                        // The sort key is the lower-cased client name joined directly to the
                        // lower-cased project name. For example, client "ab" with project "c" and
                        // client "a" with project "bc" both give "abc". That tie is broken by
                        // BaseObject.ID_COMPARATOR.
                        String s1 = p1.getClient().getName().toLowerCase() + p1.getName().toLowerCase();
                        String s2 = p2.getClient().getName().toLowerCase() + p2.getName().toLowerCase();
                        return s1.equals(s2) ? BaseObject.ID_COMPARATOR.compare(p1, p2) : s1.compareTo(s2);
                    }
                }
        );
        // A single null placeholder keeps the list from being empty. Confirming it hands null to
        // the label, which then shows its "none" text.
        if (list.isEmpty()) {
            list.add(null);
        }
        return list;
    }

    private void reloadList() {
        DefaultListModel model = new DefaultListModel();
        for (Project proj : getFilteredProjects()) {
            model.addElement(proj);
        }
        // The model is replaced as a whole rather than edited, and the list width is then refitted
        // to the new contents.
        projectList.setModel(model);
        projectList.fitWidthToContent();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doInputAction() {
        // The selected value is null when no row is selected or when the null placeholder is
        // chosen.
        Project proj = (Project) projectList.getSelectedValue();
        linkLabel.setProject(proj);
    }

    @Override
    protected JPanel createContentPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        projectList = new AutoSizeList();
        projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectList.setCellRenderer(new ProjectCellRenderer());
        projectList.setVisibleRowCount(15);
        projectList.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent event) {
                        // A double click confirms the dialog the same way OK does.
                        if (event.getClickCount() == 2) {
                            okHandler();
                        }
                    }
                }
        );

        JXLinkLabel newProjectLink = new JXLinkLabel(I18nSupport.getString("project.action.new"));
        newProjectLink.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent event) {
                        // The set taken before the action is used to spot the new project
                        // afterwards. This relies on Project equality, and the null placeholder
                        // sits in both sets, so it cancels out.
                        Project selectedProject = (Project) projectList.getSelectedValue();
                        Set<Project> preset = new HashSet<Project>(getFilteredProjects());
                        // create the new project
                        BaseAction action = ActionManager.getInstance().getAction(ActionKeys.PROJECT_NEW);
                        // With no selection, or the placeholder selected, no client argument is
                        // passed to the action.
                        if (selectedProject != null ) {
                            action.setArguments(new Object[] {selectedProject.getClient()});
                        }
                        ((BaseAction) action).execute();
                        // reload and set the newly created project
                        Set<Project> postset = new HashSet<Project>(getFilteredProjects());
                        postset.removeAll(preset);
                        // When the action added nothing that passes the filter (for example a
                        // cancelled creation, or a non-billable project while billableOnly is
                        // set), the list is left as it was.
                        if (!postset.isEmpty()) {
                            reloadList();
                            // If several projects appeared, the first one in HashSet order is
                            // selected, and that order is not defined.
                            projectList.setSelectedValue((Project) postset.toArray()[0], true);
                        }
                    }
                }
        );

        // The columns are the label, a 4dlu gap, and the list, which is at least 150dlu wide and
        // grows. The rows are a 4dlu top gap, the growing list row, a gap, and the link row.
        String columns = "left:pref, 4dlu, max(150dlu;pref):grow";
        String rows = "4dlu, pref:grow, 4dlu, pref";

        JPanel panel = new JPanel();
        panel.setLayout(new FormLayout(columns, rows));
        panel.add(projectLabel, new CellConstraints(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));
        panel.add(new JScrollPane(projectList), new CellConstraints(3, 2, CellConstraints.FILL, CellConstraints.FILL));
        panel.add(newProjectLink, new CellConstraints(3, 4));

        return panel;
    }

}
