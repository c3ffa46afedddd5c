/*
 * Abstract dialog for editing a project: it builds a tabbed form with project details, a members
 * tab when the business has more than one person, notes, and a billing tab that is present only
 * while the project is billable. showProject copies a Project into the form, applyFormTo writes
 * the form back, and saveMemberships makes the stored memberships match the member list through a
 * DAO. Choosing a client copies that client's billing defaults into the form. A JSON setting,
 * edited through the Configure button, decides which of five optional fields are shown. OK is
 * enabled only while the name is non-empty, and isInputValid also requires a client and no text
 * over its character limit.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.ProjectStatus;
import com.branolio.data.QuantityType;
import com.branolio.data.Tags;
import com.branolio.data.TimeRoundingRule;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.CheckBoxDialog;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.client.NewClientDialog;
import com.branolio.ui.invitation.PeopleLinkLabel;
import com.branolio.ui.invitation.PeopleSelectionDialog;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.QuantityTypePanel;
import com.branolio.util.dialogs.TagsPanel;
import com.branolio.util.dialogs.TimeRoundingLabel;
import com.branolio.util.sort.ClientNameComparator;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

abstract class ProjectEditDialog2 extends OkCancelDialog {

	/**
	 * This is the only field that controls the OK button; it holds at most 255 characters.
	 */
	protected LimitedTextField nameField;	
	private JLabel numberLabel;
	protected LimitedTextField numberField;
	private JLabel referenceLabel;
	protected LimitedTextField referenceField;
	protected JXTextArea descriptionArea;
	protected JScrollPane descriptionScroll;
	protected JLabel tagsLabel;
	protected TagsPanel tagsField;	
	private JLabel locationLabel;
	protected LimitedTextField locationField;
	protected JXTextArea notesArea;
	/**
	 * Holds the people who will be members after saving; saveMemberships compares this list with
	 * the project's stored memberships.
	 */
	protected PersonList membersList;
	protected JButton addMemberButton;
	protected JButton removeMemberButton;	
	/**
	 * Its model always contains one null entry meaning no client, and isInputValid refuses to
	 * accept that entry.
	 */
	protected JComboBox clientComboBox;
	protected JXLinkLabel newClientLink;
	protected JCheckBox billableCheckBox;	
	protected JLabel startDateLabel;
	protected LocalizedDatePicker startDateField;
	protected JLabel dueDateLabel;
	protected LocalizedDatePicker dueDateField;
	protected JComboBox statusComboBox;
	protected JLabel finishedDateLabel;
	/**
	 * Shown and filled only while the status is FINISHED; otherwise it is kept null.
	 */
	protected LocalizedDatePicker finishedDateField;
	protected JLabel projectLabel;
	protected JLabel emptyLabel;
	protected JCheckBox taskBillableCheckBox;
	protected QuantityTypePanel quantityTypeField;
	protected TimeRoundingLabel roundingRuleField;
	protected MoneyField priceField;
	protected SearchableComboBox unitOfMeasureCombo;	
	protected JLabel expensesLabel;
	protected JCheckBox expenseBillableCheckBox;
	protected JLabel tripsLabel;
	protected JCheckBox tripBillableCheckBox;
	protected TransparentTabbedPane tabbedPane;
	/**
	 * Built once in createContentPanel but not added to the tabs there; the billable check box
	 * inserts it as tab 1 and removes it again.
	 */
	protected JPanel billingPanel;
	
	protected JButton configureButton;
	
	/**
	 * Maps each optional field key to its default visibility: only the number starts visible. The
	 * saved JSON setting can override any key. Every key here needs a matching entry in
	 * fieldGroups, because applyOptionalFields looks each key up there.
	 */
	private static final Map<String, Boolean> optionalFields;
	static {
		optionalFields = new HashMap<String, Boolean>();
		optionalFields.put("project.number", true);
		optionalFields.put("project.reference", false);
		optionalFields.put("project.tags", false);
		optionalFields.put("project.location", false);
		optionalFields.put("project.duedate", false);
	}
	
	/**
	 * Returns the defaults map itself, which the Configure button passes to CheckBoxDialog.
	 */
	public static Map<String, Boolean> getOptionalFields() {
		return optionalFields;
	}
	
	/**
	 * Holds the label and input of each optional field under the same keys as optionalFields, so
	 * the two are always shown or hidden together.
	 */
	private Map<String, List<JComponent>> fieldGroups;
	/**
	 * Must run after createDetailsPanel, because Arrays.asList stores the component references as
	 * they are at call time, and null entries would be kept if the components did not exist yet.
	 */
	private void buildFieldGroups() {
		fieldGroups = new HashMap<String, List<JComponent>>();
		fieldGroups.put("project.number", Arrays.asList(numberLabel, numberField));
		fieldGroups.put("project.reference", Arrays.asList(referenceLabel, referenceField));
		fieldGroups.put("project.tags", Arrays.asList(tagsLabel, tagsField));
		fieldGroups.put("project.location", Arrays.asList(locationLabel, locationField));
		fieldGroups.put("project.duedate", Arrays.asList(dueDateLabel, dueDateField));
	}
	
	/**
	 * For each optional key, uses the saved Boolean when the setting has one and the default
	 * otherwise. For example, a saved object holding only project.reference set to true shows
	 * number and reference, and hides tags, location and due date.
	 */
	void applyOptionalFields() {
		JSONObject savedValues = new JSONObject();
		// Any failure to read or parse the setting, including a value that is not a JSON object,
		// leaves savedValues empty, so every field falls back to its default.
		try {
			savedValues = (JSONObject) new JSONParser().parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectsOptionalFields));
		}
		catch (Exception ex) {
			// do nothing
		}
		for (String key : optionalFields.keySet()) {
			boolean visible = optionalFields.get(key).booleanValue();
			if (savedValues.containsKey(key))
				visible = (Boolean)savedValues.get(key);
			for (JComponent c : fieldGroups.get(key))
				c.setVisible(visible);
		}
	}
	
	/**
	 * Places the Configure button at the left edge and the OK/Cancel pair at the right; the order
	 * of OK and Cancel follows getCancelButtonPosition.
	 */
	@Override
	protected JComponent createButtonsPanel() {
		/* custom field configuration button */
		this.configureButton = new JButton(I18nSupport.getString("common.action.configure"));
		this.configureButton.setToolTipText(I18nSupport.getString("project.action.configureoptionalfields"));
		configureButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String title = I18nSupport.getString("project.action.configureoptionalfields");
				String savedValues = AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectsOptionalFields);
				String newValues = CheckBoxDialog.showDialog(ProjectEditDialog2.this, title, savedValues, ProjectEditDialog2.getOptionalFields());
				// A null result means the check box dialog returned no new values, so nothing
				// changes. Otherwise the setting is stored and saved, visibility is reapplied, and
				// the dialog is repacked because field rows may have appeared or vanished.
				if (newValues != null) {
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectsOptionalFields, newValues);
					AppSettings.getInstance().save();
					applyOptionalFields();
					ProjectEditDialog2.this.pack();
				}
			}
		});
		/* buttons panel */
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 5, 0));
		if (this.getCancelButtonPosition() == SwingConstants.RIGHT) {
			panel.add(this.okButton);
			panel.add(this.cancelButton);
		}
		else {
			panel.add(this.cancelButton);
			panel.add(this.okButton);
		}
		// where we store the buttons
		JPanel buttons = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		// Column 1 holds Configure and column 3 holds the OK/Cancel pair; the growing 4dlu column
		// between them takes all extra width.
		buttons.add(this.configureButton, cc.xy(1, 1));
		buttons.add(panel, cc.xy(3, 1));
		return buttons;
	}
	
	/**
	 * Nothing in this body creates the form components, yet it uses them at once, so the create
	 * methods must already have run when super returns. applyClientDefaults(null) puts the form in
	 * its no-client state, with the billable check box hidden and unchecked.
	 */
	public ProjectEditDialog2(java.awt.Window parent, String title, boolean modal) {
		super(parent, title, modal);
		// load lists
		this.loadClients();
		this.applyClientDefaults(null);
		// initialize fields
		buildFieldGroups();
		applyOptionalFields();
		// panels
		Business business = Repository.getInstance().getData();
		// Expense and trip rows are shown only when the business uses those features. Their check
		// boxes always exist, so applyFormTo reads them either way.
		this.expensesLabel.setVisible(business.isExpensesEnabled());
		this.expenseBillableCheckBox.setVisible(business.isExpensesEnabled());
		this.tripsLabel.setVisible(business.isTripsEnabled());
		this.tripBillableCheckBox.setVisible(business.isTripsEnabled());
		// new client option
		this.newClientLink.setVisible(Permissions.isAllowedToCreate(Client.class));
		// put focus on name field when dialog is shown
		WindowFocuser.attachFocusListener(this, this.nameField);
	}
	
	/**
	 * Rebuilds the combo model from the active clients plus one null entry for no client, sorted
	 * with ClientNameComparator, which must therefore accept null. The new DefaultComboBoxModel
	 * starts with its first entry selected, whatever was selected before.
	 */
	private void loadClients() {
		List<Client> clients = Repository.getInstance().getData().getActiveClients();
		List<Client> data = new ArrayList<Client>();
		data.add(null);
		data.addAll(clients);
		Collections.sort(data, new ClientNameComparator());
		this.clientComboBox.setModel(new DefaultComboBoxModel(data.toArray()));
	}

	/**
	 * Copies every project field into the form; the client combo is not set here.
	 */
	protected void showProject(Project p) {
		this.nameField.setText(p.getName());
		this.numberField.setText(p.getNumber());
		this.referenceField.setText(p.getReference());
		this.notesArea.setText(p.getNotes());
		this.descriptionArea.setText(p.getDescription());
		this.tagsField.setTags(p.getTags());
		this.locationField.setText(p.getLocation());
		this.startDateField.setSelectedDate(p.getStartDate());
		this.dueDateField.setSelectedDate(p.getDueDate());
		// Status is set before the finished date because the status listener resets the finished
		// date to today or to null. The next line then puts back the project's own finished date.
		this.statusComboBox.setSelectedItem(p.getStatus());
		this.finishedDateField.setSelectedDate(p.getFinishedDate());
		this.billableCheckBox.setSelected(p.isBillable());
		this.taskBillableCheckBox.setSelected(p.getTaskBillable());
		// Quantity type is set before the unit of measure, so the project's unit replaces any unit
		// the quantity-type listener picks.
		this.quantityTypeField.setQuantityType(p.getTaskQuantityType());
		this.priceField.setMoney(p.getTaskPrice());
		this.unitOfMeasureCombo.setSelectedItem(p.getTaskUnitOfMeasure());
		this.roundingRuleField.setRule(p.getTaskTimeRoundingRule());
		this.expenseBillableCheckBox.setSelected(p.getExpenseBillable());
		this.tripBillableCheckBox.setSelected(p.getTripBillable());
		// Billing cannot be switched once the project is invoiced or has products; in that case
		// the check box stays visible but is disabled.
		this.billableCheckBox.setEnabled(!p.isInvoiced() && p.getProducts().isEmpty());		
		// The project's members are added to whatever the list already holds.
		this.membersList.addPeople(p.getMembers());
		// Selecting the first member lets the selection listener set the remove button's state.
		if (p.getMembers().size() > 0)
			this.membersList.setSelectedIndex(0);
		this.addMemberButton.setEnabled(!this.membersList.getAvailablePeople().isEmpty());
	}

	/**
	 * Writes the form back into the project but leaves its client and memberships alone. All
	 * values are read first and then assigned. The unit of measure is taken as the text of the
	 * editable combo, so a unit the user typed is stored exactly as typed.
	 */
	protected void applyFormTo(Project p) {
		String name = this.nameField.getText();
		String number = this.numberField.getText();
		String reference = this.referenceField.getText();
		String notes = this.notesArea.getText();
		String description = this.descriptionArea.getText();
		Tags tags = this.tagsField.getTags();
		String location = this.locationField.getText();
		Date startDate = this.startDateField.getSelectedDate();
		Date dueDate = this.dueDateField.getSelectedDate();
		ProjectStatus status = (ProjectStatus)this.statusComboBox.getSelectedItem();
		Date finishedDate = this.finishedDateField.getSelectedDate();
		boolean billable = this.billableCheckBox.isSelected();
		boolean taskBillable = this.taskBillableCheckBox.isSelected();
		QuantityType quantityType = this.quantityTypeField.getQuantityType();
		Money price = this.priceField.getMoney();
		TimeRoundingRule rule = this.roundingRuleField.getRule();
		String taskUnit = this.unitOfMeasureCombo.getSelectedItem().toString();
		boolean expenseBillable = this.expenseBillableCheckBox.isSelected();
		boolean tripBillable = this.tripBillableCheckBox.isSelected();
		p.setName(name);
		p.setNumber(number);
		p.setReference(reference);
		p.setNotes(notes);
		p.setDescription(description);
		p.setTags(tags);
		p.setLocation(location);
		p.setBillable(billable);
		p.setStartDate(startDate);
		p.setDueDate(dueDate);
		p.setStatus(status);
		p.setFinishedDate(finishedDate);
		p.setTaskBillable(taskBillable);
		p.setTaskQuantityType(quantityType);
		p.setTaskPrice(price);
		p.setTaskTimeRoundingRule(rule);
		p.setTaskUnitOfMeasure(taskUnit);
		p.setExpenseBillable(expenseBillable);
		p.setTripBillable(tripBillable);
	}
	
	/**
	 * Works in two passes. The first pass adds a membership for each listed person who is not yet
	 * a member, stamped with the current time and with the current person as creator. The second
	 * pass removes each membership whose person is no longer listed. For example, a list of A and
	 * C against memberships of A and B adds C, removes B and leaves A alone.
	 */
	protected void saveMemberships(DAOAccess dao, Project p) {
		List<Person> members = this.membersList.getPeople();
		for (Person member : members) {
			if (!p.isMember(member)) {
				ProjectMembership pm = new ProjectMembership();
				pm.setPerson(member);
				pm.setCreated(new Date());
				pm.setCreator(Repository.getInstance().getPerson());
				dao.getProjectMembershipDAO().addProjectMembership(p, pm);
			}
		}
		// Loops over an array copy, so removals made through the DAO cannot disturb the loop even
		// if they change the project's membership collection.
		for (ProjectMembership pm : p.getMemberships().toArray(new ProjectMembership[]{})) {
			if (!members.contains(pm.getPerson()))
				dao.getProjectMembershipDAO().removeProjectMembership(pm);
		}
	}
	
	/**
	 * The members panel is always built, because showProject and saveMemberships use membersList,
	 * but it becomes a tab only when the business has more than one person. The tabs start as
	 * project, members (if shown) and notes; checking billable inserts billing at index 1, giving
	 * project, billing, members, notes.
	 */
	@Override
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		this.tabbedPane = new TransparentTabbedPane();
		this.tabbedPane.addTab(I18nSupport.getString("project"), this.createDetailsPanel());
		JPanel membersPanel = this.createMembersPanel();
		if (Repository.getInstance().getData().getPeople().size() > 1)
			this.tabbedPane.addTab(I18nSupport.getString("project.members"), membersPanel);
		this.tabbedPane.addTab(I18nSupport.getString("project.notes"), this.createNotesPanel());
		panel.add(this.tabbedPane, BorderLayout.CENTER);
		// billing panel
		this.billingPanel = this.createBillingPanel();
		return panel;
	}
	
	/**
	 * Notes wrap at word boundaries and are capped at 4000 characters.
	 */
	protected JPanel createNotesPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		this.notesArea = new JXTextArea(10, 30);
		this.notesArea.setName("project.notes");
		this.notesArea.setCharactersLimit(4000);
		this.notesArea.setLineWrap(true);
		this.notesArea.setWrapStyleWord(true);
		panel.add(new JScrollPane(this.notesArea), BorderLayout.CENTER);;
		return panel;
	}
	
	/**
	 * Builds the member list with add and remove buttons, and keeps their enabled state in step
	 * with the list.
	 */
	protected JPanel createMembersPanel() {
		this.membersList = new PersonList();
		// enable / disable add button
		this.membersList.getModel().addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				this.updateAddButtonState();
			}
			@Override
			public void intervalRemoved(ListDataEvent e) {
				this.updateAddButtonState();
			}
			@Override
			public void contentsChanged(ListDataEvent e) {				
			}
			// The add button stays enabled only while at least one available person is not yet in
			// the list. This is checked again whenever people are added or removed; a change to
			// existing entries alone triggers no check.
			void updateAddButtonState() {
				ProjectEditDialog2.this.addMemberButton.setEnabled(
						!ProjectEditDialog2.this.membersList.getAvailablePeople().isEmpty());
			}
		});
		// enable / disable remove button
		this.membersList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				// Remove requires a selected row. A current user who is a manager cannot remove
				// their own entry, while any other user can remove whoever is selected, including
				// themselves.
				int index = ProjectEditDialog2.this.membersList.getSelectedIndex();
				if (index != -1) {
					@SuppressWarnings("unchecked")
					DefaultListModel<Person> listModel = (DefaultListModel<Person>) ProjectEditDialog2.this.membersList.getModel();
					Person person = listModel.get(index); 
					final Person currentPerson = Repository.getInstance().getPerson();
					if (currentPerson.isManager())	
						ProjectEditDialog2.this.removeMemberButton.setEnabled(!person.equals(currentPerson));
					else
						ProjectEditDialog2.this.removeMemberButton.setEnabled(true);
				}					
				else
					ProjectEditDialog2.this.removeMemberButton.setEnabled(false);
			}
		});
		// add button
		this.addMemberButton = new JButton(I18nSupport.getString("common.action.add"));
		// Starts disabled; showProject or the list listener enables it once people are available.
		this.addMemberButton.setEnabled(false);
		this.addMemberButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The link label holds the result: the selection dialog receives it together with
				// the people not yet listed. Afterwards, if the label's people list is not null,
				// each of those people is appended to the member list.
				PeopleLinkLabel link = new PeopleLinkLabel();
				PeopleSelectionDialog dialog = new PeopleSelectionDialog(
						ProjectEditDialog2.this, link, ProjectEditDialog2.this.membersList.getAvailablePeople());
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
				List<Person> people = link.getPeople();
				if (people != null) {
					for (Person person : people)
						ProjectEditDialog2.this.membersList.addPerson(person);
				}
			}
		});
		// remove button
		this.removeMemberButton = new JButton(I18nSupport.getString("common.action.remove"));
		this.removeMemberButton.setEnabled(false);
		this.removeMemberButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Removing from the model fires intervalRemoved, which rechecks the add button.
				int index = ProjectEditDialog2.this.membersList.getSelectedIndex();
				if (index != -1) {
					@SuppressWarnings("unchecked")
					DefaultListModel<Person> listModel = (DefaultListModel<Person>) ProjectEditDialog2.this.membersList.getModel();
					listModel.remove(index);
				}
			}
		});
		// buttons panel
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridLayout(1, 2, 5, 5));
		buttonsPanel.add(this.addMemberButton);
		buttonsPanel.add(this.removeMemberButton);
		// add controls to the panel
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The list spans all three columns and takes all extra space. The glue to the right of the
		// buttons absorbs spare width, so the buttons keep their preferred size on the left.
		panel.add(new JScrollPane(this.membersList), 
				new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.CENTER, 
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(buttonsPanel, 
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(Box.createHorizontalGlue(), 
				new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, 
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}
	
	/**
	 * Stacks the task, expense and trip billing rows in one GridBag grid. y advances once per new
	 * row, and label and field of the same row share it. The final glue row has vertical weight,
	 * so the rows stay at the top.
	 */
	protected JPanel createBillingPanel() {
		// explanation
		ReadOnlyTextArea billingExplanation = new ReadOnlyTextArea();
		billingExplanation.setText(I18nSupport.getString("project.billing.explanation"));
		billingExplanation.setRows(2);
		// labels
		JLabel taskPricing = new JLabel(I18nSupport.getStringWithColon("task.pricing"));
		JLabel taskPrice = new JLabel(I18nSupport.getStringWithColon("task.price"));
		JLabel taskUnitOfMeasure = new JLabel(I18nSupport.getStringWithColon("task.unitofmeasure"));
		// task fields
		this.taskBillableCheckBox = new JCheckBox(I18nSupport.getString("task.billing.billable"));
		this.roundingRuleField = new TimeRoundingLabel();
		this.priceField = new MoneyField();
		this.quantityTypeField = new QuantityTypePanel();
		// When the pricing quantity type changes, the price field receives the new type. The unit
		// of measure follows only if it still reads as the old type's text; a unit the user picked
		// or typed is otherwise kept.
		this.quantityTypeField.addPropertyChangeListener("quantityType", 
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						QuantityType selectedQuantityType = ProjectEditDialog2.this.quantityTypeField.getQuantityType();
						ProjectEditDialog2.this.priceField.setQuantityType(selectedQuantityType);
						String oldQuantityType = ((QuantityType) evt.getOldValue()).toString();
						String newQuantityType = ((QuantityType) evt.getNewValue()).toString();
						if (ProjectEditDialog2.this.unitOfMeasureCombo.getSelectedItem().toString().equals(oldQuantityType))
							ProjectEditDialog2.this.unitOfMeasureCombo.setSelectedItem(newQuantityType);
					}
				});
		this.unitOfMeasureCombo = new SearchableComboBox<String>();
		this.unitOfMeasureCombo.setEditable(true);
		this.unitOfMeasureCombo.getEditor().getEditorComponent().setName("task.unitofmeasure");
		this.unitOfMeasureCombo.setEditorCaretPosition(50);
		// The choices are the units already used on tasks; the combo is editable, so any other
		// text can be entered.
		this.unitOfMeasureCombo.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess().getTaskDAO().getTaskUnitsOfMeasure().toArray()));
		// The initial unit is the text of the current quantity type, so the listener above treats
		// it as not customised and lets it follow type changes.
		this.unitOfMeasureCombo.setSelectedItem(this.quantityTypeField.getQuantityType().toString());
		// quantity type and associated rounding rule
		JPanel quantityTypeAndRoundingPanel = new JPanel();
		quantityTypeAndRoundingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quantityTypeAndRoundingPanel.add(this.quantityTypeField);
		quantityTypeAndRoundingPanel.add(Box.createHorizontalStrut(5));
		quantityTypeAndRoundingPanel.add(this.roundingRuleField);
		// price panel
		JPanel priceFieldPanel = new JPanel();
		priceFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		priceFieldPanel.add(this.priceField);
		// expense and trip labels
		this.expenseBillableCheckBox = new JCheckBox(I18nSupport.getString("expense.billing.billable"));
		this.tripBillableCheckBox = new JCheckBox(I18nSupport.getString("trip.billing.billable"));
		// labels
		JLabel taskLabel = new JLabel(I18nSupport.getString("task")); // bold
		taskLabel.setFont(taskLabel.getFont().deriveFont(Font.BOLD));
		this.expensesLabel = new JLabel(I18nSupport.getString("expense")); // bold
		this.expensesLabel.setFont(this.expensesLabel.getFont().deriveFont(Font.BOLD));
		this.tripsLabel = new JLabel(I18nSupport.getString("trip")); // bold
		this.tripsLabel.setFont(this.tripsLabel.getFont().deriveFont(Font.BOLD));
		// billing fields panel
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		int y = 0;
		panel.add(billingExplanation, new GridBagConstraints(0, y, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// task part
		panel.add(taskLabel, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(this.taskBillableCheckBox, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Each ++y starts a new row; the field added after a label reuses the same y and sits in
		// column 1.
		panel.add(taskPricing, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(quantityTypeAndRoundingPanel, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taskUnitOfMeasure, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));			
		panel.add(this.unitOfMeasureCombo, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taskPrice, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(priceFieldPanel, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// expense part
		panel.add(this.expensesLabel, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(this.expenseBillableCheckBox, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// trip part
		panel.add(this.tripsLabel, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(this.tripBillableCheckBox, new GridBagConstraints(0, ++y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// glue
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, ++y, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}
	
	/**
	 * Builds the main tab and wires its listeners. It calls updateOkButton, so okButton must
	 * already exist when this runs.
	 */
	protected JPanel createDetailsPanel() {
		JPanel panel = new JPanel();		
		panel.setLayout(new GridBagLayout());
		// labels
		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("project.name"));
		this.numberLabel = new JLabel(I18nSupport.getStringWithColon("project.number"));
		this.referenceLabel = new JLabel(I18nSupport.getStringWithColon("project.reference"));
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("project.description"));
		JLabel clientLabel = new JLabel(I18nSupport.getStringWithColon("client"));
		JLabel statusLabel = new JLabel(I18nSupport.getStringWithColon("project.status"));		
		this.projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		this.billableCheckBox = new JCheckBox(I18nSupport.getString("project.billing.billable"));		
		// name field
		this.nameField = new LimitedTextField();
		this.nameField.setName("project.name");
		// Character limits here are: name 255, number 100, reference 100, description 4000, tags
		// 255 and location 255.
		this.nameField.setCharactersLimit(255);
		// number field
		this.numberField = new LimitedTextField();
		this.numberField.setName("project.number");
		this.numberField.setCharactersLimit(100);
		// reference field
		this.referenceField = new LimitedTextField();
		this.referenceField.setName("project.reference");
		this.referenceField.setCharactersLimit(100);		
		// description area
		this.descriptionArea = new JXTextArea(10, 40);
		this.descriptionArea.setName("project.description");
		this.descriptionArea.setCharactersLimit(4000);
		this.descriptionArea.setLineWrap(true);
		this.descriptionArea.setWrapStyleWord(true);
		this.descriptionScroll = new JScrollPane(this.descriptionArea);
		// empty label next to the project label
		this.emptyLabel = new JLabel();
		// tags
		this.tagsLabel = new JLabel(I18nSupport.getStringWithColon("project.tags"));
		// Tag suggestions come from the tags already used on projects.
		this.tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getProjectDAO().getTags());
		this.tagsField.getTagsField().setName("project.tags");
		this.tagsField.getTagsField().setCharactersLimit(255);
		// location
		this.locationLabel = new JLabel(I18nSupport.getStringWithColon("project.location"));		
		this.locationField = new LimitedTextField();
		this.locationField.setName("project.location");
		this.locationField.setCharactersLimit(255);
		// billable check box
		this.billableCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				// Checking billable inserts the billing tab at index 1, right after the project
				// tab. Unchecking removes whatever sits at index 1, which relies on that tab being
				// the billing one. Item events fire only on a real change of state, so insert and
				// remove alternate.
				if (ProjectEditDialog2.this.billableCheckBox.isSelected()) {
					/* add panel */
					ProjectEditDialog2.this.tabbedPane.insertTab(I18nSupport.getString("project.billing"), null, ProjectEditDialog2.this.billingPanel, null, 1);
				}
				else {
					/* remove panel */
					ProjectEditDialog2.this.tabbedPane.removeTabAt(1);
				}
			}
		});		
		// client combo box
		this.clientComboBox = new JComboBox();
		SearchableComboBox.enableSearch(this.clientComboBox);
		this.clientComboBox.setRenderer(new ClientCellRenderer());
		// Any client change copies that client's billing defaults into the form, replacing task
		// pricing the user may have entered. A combo change sends both a deselect and a select
		// event, and each one reads the current selection, so the defaults may be applied twice
		// with the same client.
		this.clientComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				Client selectedClient = (Client)ProjectEditDialog2.this.clientComboBox.getSelectedItem();
				ProjectEditDialog2.this.applyClientDefaults(selectedClient);
			}
		});
		// new client link
		this.newClientLink = new JXLinkLabel(I18nSupport.getString("client.action.new"));
		this.newClientLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// After setVisible returns, each active client missing from the combo triggers a
				// reload and is selected. After the reload the remaining clients are found, so
				// only the first missing client, in getActiveClients order, ends up selected, and
				// selecting it applies its defaults.
				JDialog dialog = new NewClientDialog(ProjectEditDialog2.this, Repository.getInstance().getData());
				dialog.pack();
				dialog.setLocationRelativeTo(ProjectEditDialog2.this);
				dialog.setVisible(true);
				// check for new clients
				List<Client> activeClients = Repository.getInstance().getData().getActiveClients();
				for (Client c : activeClients) {
					boolean found = false;
					for (int i = 0; i < ProjectEditDialog2.this.clientComboBox.getItemCount(); i++) {
						Client client = (Client)ProjectEditDialog2.this.clientComboBox.getItemAt(i);
						if (client != null && client.equals(c)) {
							found = true;
							break;
						}
					}
					if (!found) {
						ProjectEditDialog2.this.loadClients();
						ProjectEditDialog2.this.clientComboBox.setSelectedItem(c);
					}
				}
			}
		});
		// listen to name changes and validate the form
		this.nameField.getDocument().addDocumentListener(new DocumentListener() {			
			@Override
			public void changedUpdate(DocumentEvent e) {
				ProjectEditDialog2.this.updateOkButton();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				ProjectEditDialog2.this.updateOkButton();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				ProjectEditDialog2.this.updateOkButton();
			}			
		});
		// Runs once now, so OK starts disabled while the name is empty. A name of only spaces
		// still counts as filled, because only the length is tested.
		this.updateOkButton();
		// start date
		this.startDateLabel = new JLabel(I18nSupport.getStringWithColon("project.startdate"));
		this.startDateField = new LocalizedDatePicker();
		this.startDateField.setEditable(true);
		try {
			// The start date may not be left empty; a DateSelectionException from this setting is
			// ignored.
			this.startDateField.setEmptySelectionAllowed(false);
		}
		catch (DateSelectionException ex) {
			// do nothing
		}
		// due date
		this.dueDateLabel = new JLabel(I18nSupport.getStringWithColon("project.duedate"));
		this.dueDateField = new LocalizedDatePicker();
		// The due date is optional and starts empty.
		this.dueDateField.setSelectedDate(null);
		// finished date
		this.finishedDateLabel = new JLabel(I18nSupport.getStringWithColon("project.finisheddate"));
		// The finished date row is hidden and empty until the status becomes FINISHED.
		this.finishedDateLabel.setVisible(false);
		this.finishedDateField = new LocalizedDatePicker();
		this.finishedDateField.setSelectedDate(null);
		this.finishedDateField.setVisible(false);
		// statuses combo
		this.statusComboBox = new JComboBox<ProjectStatus>(ProjectStatus.values());
		this.statusComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent (JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Shows each status through a key made of project.status and the status text in
				// lower case.
				this.setText(I18nSupport.getString("project.status." + value.toString().toLowerCase()));
				return c;
			}
		});
		// Every item event, deselect and select alike, reapplies visibility for the current
		// status. Switching to FINISHED resets the finished date to today, and switching away
		// clears it.
		this.statusComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				boolean finished = ProjectEditDialog2.this.statusComboBox.getSelectedItem().equals(ProjectStatus.FINISHED);
				ProjectEditDialog2.this.setFinishedDateVisible(finished);
			}
		});
		// client panel (combo box and new client link)
		JPanel clientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		clientPanel.add(this.clientComboBox);
		clientPanel.add(Box.createHorizontalStrut(10));
		clientPanel.add(this.newClientLink);
		// add controls to the panel
		panel.add(clientLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(clientPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.nameField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.projectLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.emptyLabel, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.numberLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		panel.add(this.numberField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
		panel.add(this.referenceLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.referenceField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.locationLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		panel.add(this.locationField, new GridBagConstraints(1, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
		panel.add(descriptionLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		// The description scroll is the only row with vertical weight, so it takes the extra
		// height when the dialog grows.
		panel.add(this.descriptionScroll, new GridBagConstraints(1, 7, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
		panel.add(this.tagsLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.tagsField, new GridBagConstraints(1, 8, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.startDateLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.startDateField, new GridBagConstraints(1, 9, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.dueDateLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.dueDateField, new GridBagConstraints(1, 10, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(statusLabel, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.statusComboBox, new GridBagConstraints(1, 11, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.finishedDateLabel, new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.finishedDateField, new GridBagConstraints(1, 12, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The billable check box sits under the fields in column 1; applyClientDefaults hides it
		// unless the selected client is billable.
		panel.add(this.billableCheckBox, new GridBagConstraints(1, 13, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}
	
	/**
	 * With no client, the billable check box is hidden and unchecked. With a client, it is shown
	 * and takes the client's billable flag, and task billing, quantity type, rounding rule, price
	 * and unit are copied from the client. The quantity type is set before the unit, so the
	 * client's unit is the one left selected. Packing resizes the dialog for the changed rows and
	 * tabs.
	 */
	private void applyClientDefaults(Client client) {
		boolean billable = (client != null) ? client.isBillable() : false;
		this.billableCheckBox.setVisible(billable);
		this.billableCheckBox.setSelected(billable);
		if (client != null) {
			this.taskBillableCheckBox.setSelected(client.getTaskBillable());
			this.quantityTypeField.setQuantityType(client.getTaskQuantityType());
			this.roundingRuleField.setRule(client.getTaskTimeRoundingRule());
			this.priceField.setMoney(client.getTaskPrice());
			this.unitOfMeasureCombo.setSelectedItem(client.getTaskUnitOfMeasure());
		}
		this.pack();
	}
	
	/**
	 * Showing the row sets the date to today and then forbids an empty date. Hiding it first
	 * allows an empty date and then clears it, so the null can be set. Errors from changing the
	 * empty-selection flag are ignored. The dialog is repacked for the changed row.
	 */
	private void setFinishedDateVisible(boolean visible) {
		this.finishedDateLabel.setVisible(visible);
		this.finishedDateField.setVisible(visible);
		if (visible) {
			// by default today
			this.finishedDateField.setSelectedDate(new Date());
			try {
				this.finishedDateField.setEmptySelectionAllowed(false);
			} 
			catch (Exception ex) {
				// do nothing
			}
		}
		else {
			// always null
			try {
				this.finishedDateField.setEmptySelectionAllowed(true);
			} 
			catch (Exception ex) {
				// do nothing
			}
			this.finishedDateField.setSelectedDate(null);
		}
		this.pack();
	}
	
	/**
	 * OK is enabled exactly when the name field holds at least one character.
	 */
	private void updateOkButton() {
		boolean validForm = this.nameField.getText().length() != 0;
		this.okButton.setEnabled(validForm);
	}
	
	/**
	 * Gives the description scroll the size saved by dispose; as a preferred size, it takes effect
	 * at the next pack.
	 */
	protected void restoreDescriptionSize() {
		Dimension size = AppSettings.getInstance().getDimension(com.branolio.config.AppSettings.projectDescriptionSize);
		this.descriptionScroll.setPreferredSize(size);
	}
	
	@Override
	public void dispose() {
		// Stores the description area's current size so that the next dialog can restore it
		// through restoreDescriptionSize.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectDescriptionSize, this.descriptionScroll.getSize());
		super.dispose();
	}
	
	/**
	 * The checks run in order and stop at the first failure, showing one message. A client must be
	 * chosen (warning), and then no text component may exceed its character limit (error).
	 */
	@Override
	protected boolean isInputValid() {
		/* client selected */
		Client client = (Client)this.clientComboBox.getSelectedItem();
		if (client == null) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("project.message.noclientwarning"), this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		/* no exceeded character limits */
		JTextComponent comp = TextComponentSupport.findExceededComponent(this);
		if (comp != null) {
			JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(comp), this.getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		/* all right */
		return true;
	}

	/**
	 * Shows the client's name, or the no-client text for the null entry that loadClients adds.
	 */
	private static class ClientCellRenderer extends DefaultListCellRenderer {
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, 
				int index, boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value != null)
				this.setText(((Client)value).getName());
			else
				this.setText(I18nSupport.getString("client.selection.none"));
			return c;
		}
	}
	
}
