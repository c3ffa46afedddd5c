/*
 * Shows the active people in a single-selection list and lets the user double-click one to open an
 * AssignProjectsDialog for that person. The constructor builds the list panel first and then fills
 * it, since refreshPeople writes into the peopleList created by buildListPanel. The list is filled
 * once, when the dialog is built, and sorted by name. The Close button is made the default so
 * Enter dismisses the dialog.
 */
package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.SearchableList;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.BaseObject;
import com.branolio.data.Person;
import com.branolio.repository.Repository;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Manages people memberships to projects
 */
public class MembershipDialog extends StandardDialog {
	
	/**
	 * Created in buildListPanel, given its model by refreshPeople and read by the double-click
	 * handler.
	 */
	private SearchableList peopleList;
	private JButton closeButton;

	/**
	 * Constructs a MembershipDialog owned by the given frame.
	 * @param owner		The dialog Owner frame
	 */
	public MembershipDialog(JFrame owner) {
		super(owner, I18nSupport.getString("project.membership.action.manage"), true);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add("Center", buildListPanel());
		refreshPeople();
		// closeButton is assigned in buildListPanel, so this line must come after that call.
		getRootPane().setDefaultButton(closeButton);
	}

	/**
	 * Obtains all active people to show to the user.
	 */
	private void refreshPeople() {
        // Works on a separate list, so removing the current person does not alter the list the
        // repository returned.
        List<Person> people = new ArrayList<Person>();
        // obtain the active people
        people.addAll(Repository.getInstance().getData().getPeopleActive()); 
        Person currentPerson = Repository.getInstance().getPerson();
        // Only a manager is left out of the list; a person with any other role sees themselves in
        // it.
        if (currentPerson.isManager()) {
        	people.remove(currentPerson);
        }
        // sort people by name
        Collections.sort(people, new Comparator<Person>() {
        	@Override
        	public int compare(Person person1, Person person2) {
        		// Names compare case-insensitively; when the lowered names match, for example
        		// "Ann" and "ann", the ID comparator decides, so equal names still get a fixed
        		// order.
        		String p1name = person1.getName().toLowerCase();
        		String p2name = person2.getName().toLowerCase();
        		if (p1name.equals(p2name)) {
        			return BaseObject.ID_COMPARATOR.compare(person1, person2);	
        		}
        		else {
        			return p1name.compareTo(p2name);	
        		}
        	}
        });
        DefaultListModel model = new DefaultListModel();
        for (Person person : people) {
        	model.addElement(person);	
        }
        peopleList.setModel(model);
		// Called after setModel so it works from the new entries.
		peopleList.updateFixedCellWidth();
	}

	/**
	 * Creates the center panel with a list of people.
	 * @return Component		The center component
	 */
	protected JComponent buildListPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		ReadOnlyTextArea description = new ReadOnlyTextArea(I18nSupport.getString("project.membership.action.manage.description"));
		description.setColumns(45);
		
		peopleList = new SearchableList();
		peopleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		peopleList.setCellRenderer(new PersonListCellRenderer());
		peopleList.setVisibleRowCount(20);
		peopleList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
            	// Only double-clicks act; the value selected at that moment is the person passed
            	// to AssignProjectsDialog, which is packed and placed relative to this dialog.
            	if (event.getClickCount() == 2) {
	            	Person person = (Person)peopleList.getSelectedValue();
	        		AssignProjectsDialog dialog = new AssignProjectsDialog(MembershipDialog.this, person);
	        		dialog.pack();
	        		dialog.setLocationRelativeTo(MembershipDialog.this);
	        		dialog.setVisible(true);
            	}
            }
		});
		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				closeHandler();
			}
		});

		// A single column: the description, then the list, which takes all extra height through
		// weighty 1.0, then the Close button aligned to the right.
		panel.add(description, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(new JScrollPane(peopleList), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(closeButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
	}

}
