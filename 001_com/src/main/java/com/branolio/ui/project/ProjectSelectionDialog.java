package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.SearchableList;
import com.branolio.data.BaseObject;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

 /**
  * Modal picker that lists working projects of active clients and writes the chosen one back into
  * the ProjectLabel on Done.
  */
 public class ProjectSelectionDialog extends OkCancelDialog {

    private ProjectLabel selectionModel;
    private SearchableList projectList;

    ProjectSelectionDialog(Dialog owner, ProjectLabel model) {
        super(owner, I18nSupport.getString("project.selection"), true);
        selectionModel = model;
        reloadProjects();
        // If the current project is not in the list, the first row is selected instead.
        projectList.setSelectedValue(model.getProject(), true);
        if (projectList.getSelectedValue() == null && projectList.getModel().getSize() > 0)
            projectList.setSelectedIndex(0);
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    private List<Project> collectProjects() {
        List<Project> list = new ArrayList<Project>();
        for (Client c : Repository.getInstance().getData().getActiveClients()) {
            for (Project p : c.getWorkingProjects())
				if ((!selectionModel.isExpanded() || p.isBillable()) && matchesRequiredMembers(p))
					list.add(p);
        }
        Collections.sort(list, new Comparator<Project>() {
            @Override
			public int compare(Project p1, Project p2) {
                // The sort key joins the lowercased client and project names with a NUL separator,
                // so each client's projects stay together. Equal keys fall back to id order.
                String s1 = p1.getClient().getName().toLowerCase() + "\u0000" + p1.getName().toLowerCase();
                String s2 = p2.getClient().getName().toLowerCase() + "\u0000" + p2.getName().toLowerCase();
                if (s1.equals(s2)) {
                    return BaseObject.ID_COMPARATOR.compare(p1, p2);
                } else {
                    return s1.compareTo(s2);
                }
            }
        });
        // An empty result becomes a single null row. Choosing it sets the project to null.
        if (list.isEmpty())
            list.add(null);
        return list;
    }

	/**
	 * Every non-admin person on the label must be a member. An empty person list accepts every
	 * project.
	 */
	private boolean matchesRequiredMembers(Project p) {
		for (Person person : this.selectionModel.getPersons()) {
			if (!person.isAdmin() && !p.isMember(person))
				return false;
		}
		return true;
	}

    private void reloadProjects() {
    	DefaultListModel model = new DefaultListModel();
        for (Project p : collectProjects())
            model.addElement(p);
        projectList.setModel(model);
        projectList.updateFixedCellWidth();
    }

    @Override
	protected void doInputAction() {
        // May be null, from the placeholder row or when nothing is selected.
        Project project = (Project)projectList.getSelectedValue();
        selectionModel.setProject(project);
    }

    @Override
	protected JPanel createContentPanel() {
        JLabel label = new JLabel(I18nSupport.getStringWithColon("projects"));
        projectList = new SearchableList();
        SearchableList.enableSearch(projectList);
        projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectList.setCellRenderer(new ProjectListCellRenderer());
        projectList.setVisibleRowCount(15);
        projectList.addMouseListener(new MouseAdapter() {

            @Override
			public void mouseClicked(MouseEvent e) {
                // A double-click acts as Done.
                if (e.getClickCount() == 2)
                    okHandler();
            }
        });
        JPanel panel = new JPanel();
        FormLayout layout = new FormLayout("max(200dlu;pref):grow", "pref, 4dlu, fill:pref:grow");
        panel.setLayout(layout);
        panel.add(label, "1, 1");
        panel.add(new JScrollPane(projectList), "1, 3");
        return panel;
    }

    @Override
	protected JComponent createButtonsPanel() {
        JButton newButton = new JButton(I18nSupport.getString("project.action.new"));
        newButton.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {
                // The new project is found by comparing the filtered lists before and after the
                // modal dialog. A project hidden by the filters is not selected. If several
                // appear, any one of them is selected.
                Project selected = (Project)projectList.getSelectedValue();
                Set<Project> oldprojects = new HashSet<Project>(collectProjects());
                Client client = (selected != null) ? selected.getClient() : null;
                // The new project defaults to the client of the currently selected project.
                JDialog dialog = new NewProjectDialog(ProjectSelectionDialog.this, client, null);
                dialog.pack();
                dialog.setLocationRelativeTo(ProjectSelectionDialog.this);
                dialog.setVisible(true);
                Set<Project> newprojects = new HashSet<Project>(collectProjects());
                newprojects.removeAll(oldprojects);
                if (!newprojects.isEmpty()) {
                    reloadProjects();
                    projectList.setSelectedValue(newprojects.toArray()[0], true);
                }
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, 5, 0));
        // Button order follows getCancelButtonPosition.
        if (getCancelButtonPosition() == SwingConstants.RIGHT) {
            panel.add(okButton);
            panel.add(cancelButton);
        } else {
            panel.add(cancelButton);
            panel.add(okButton);
        }
        JPanel pane = new JPanel();
        FormLayout layout = new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow");
        pane.setLayout(layout);
        pane.add(newButton, "1, 1");
        pane.add(panel, "3, 1");
        // The New button is hidden without permission to create projects.
        newButton.setVisible(Permissions.isAllowedToCreate(Project.class));
        return pane;
    }

}
