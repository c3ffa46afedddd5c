/*
 * Lets the user keep a list of e-mail templates stored in the application settings as a list of
 * strings. loadTemplates parses each string into an EmailTemplate and fills the list model. New,
 * edit, duplicate and delete change only that model, and edits alter the template objects in
 * place. The whole list is written back as strings by saveTemplates, which runs from closeHandler.
 */
package com.branolio.ui.invoice.email;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.SearchableList;
import com.branolio.common.swing.StandardDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ManageTemplatesDialog extends StandardDialog {

	/**
	 * Its model is a DefaultListModel of EmailTemplate objects; it holds the working copy until
	 * saveTemplates runs.
	 */
	private SearchableList templateList;
	private JButton closeButton;

	public ManageTemplatesDialog(Window owner) {
		super(owner, I18nSupport.getString("invoice.email.templates.action.manage"), true);
		getContentPane().setLayout(new BorderLayout());
		// buildListPanel creates templateList and closeButton, so it must run before loadTemplates
		// and setDefaultButton use them.
		getContentPane().add(BorderLayout.CENTER, buildListPanel());
		loadTemplates();
		getRootPane().setDefaultButton(closeButton);
	}

	private void loadTemplates() {
		List<EmailTemplate> templates = new ArrayList<EmailTemplate>();
		// The setting is expected to hold strings in the form written by EmailTemplate.toString,
		// and parse is applied to each one in order.
		List<String> strings = (List<String>) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.invoiceEmailTemplates);
		for (String string : strings) {
			EmailTemplate template = EmailTemplate.parse(string);
			templates.add(template);
		}

		DefaultListModel listModel = new DefaultListModel();
		for (EmailTemplate template : templates) {
			listModel.addElement(template);
		}
		templateList.setModel(listModel);
		templateList.updateFixedCellWidth();
		
		// Selecting the first row fires the selection listener, which enables the edit, duplicate
		// and delete buttons.
		if (!strings.isEmpty()) {
			templateList.setSelectedIndex(0);
		}
	}

	/**
	 * Replaces the whole stored list with the model's contents in display order, so deleted
	 * templates are dropped and order is kept.
	 */
	private void saveTemplates() {
		List<String> strings = new ArrayList<String>();
		DefaultListModel listModel = (DefaultListModel) templateList.getModel();
		for (int i = 0; i < listModel.getSize(); i++) {
			strings.add(listModel.getElementAt(i).toString());
		}
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceEmailTemplates, strings);
	}

	protected JComponent buildListPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		templateList = new SearchableList();
		SearchableList.enableSearch(templateList);

		templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		templateList.setCellRenderer(new TemplateCellRenderer());
		// Each cell shows two lines (name and subject), so the row height is 2.5 times the list
		// font's line height; a 16 px line gives 40 px rows.
		templateList.setFixedCellHeight((int) (getFontMetrics(UIManager.getFont("List.font")).getHeight() * 2.5f));
		templateList.setVisibleRowCount(10);

		// Shared by the edit button and double-click; the double-click path passes a null event,
		// which is never read.
		final ActionListener editAction = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				EmailTemplate template = (EmailTemplate) templateList.getSelectedValue();
				if (template == null) {
					return;
				}
				EditTemplateDialog dialog = new EditTemplateDialog(ManageTemplatesDialog.this, template);
				dialog.pack();
				dialog.setLocationRelativeTo(ManageTemplatesDialog.this);
				dialog.setVisible(true);
				// The template object is changed in place and the model is not notified, so the
				// list must be repainted to show the new name and subject.
				templateList.repaint();
			}
		};
		templateList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editAction.actionPerformed(null);
				}
			}
		});
		JButton newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				EmailTemplate newTemplate = NewTemplateDialog.showNewTemplateDialog(ManageTemplatesDialog.this);
				// A null result means no template was created, and nothing is added.
				if (newTemplate != null) {
					DefaultListModel listModel = (DefaultListModel) templateList.getModel();
					listModel.addElement(newTemplate);
				}
			}
		});
		final JButton editButton = new JButton(I18nSupport.getString("common.action.edit"));
		editButton.setEnabled(false);
		editButton.addActionListener(editAction);

		final JButton duplicateButton = new JButton(I18nSupport.getString("common.action.duplicate"));
		duplicateButton.setEnabled(false);
		duplicateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				EmailTemplate template = (EmailTemplate) templateList.getSelectedValue();
				if (template != null) {
					// The copy is a new object with " *" appended to the name ("Reminder" becomes
					// "Reminder *"), so later edits to it leave the original unchanged.
					EmailTemplate clonedTemplate = new EmailTemplate(template.getName() + " *", template.getSubject(), template.getBody());
					DefaultListModel listModel = (DefaultListModel) templateList.getModel();
					listModel.addElement(clonedTemplate);
				}
			}
		});

		final JButton deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				EmailTemplate template = (EmailTemplate) templateList.getSelectedValue();
				if (template != null) {
					DefaultListModel listModel = (DefaultListModel) templateList.getModel();
					// EmailTemplate does not override equals, so this removes the selected object
					// itself even when another template has the same text.
					listModel.removeElement(template);
				}
			}
		});

		// The three selection-dependent buttons start disabled and are enabled only while a row is
		// selected.
		ListSelectionListener selectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				ListSelectionModel selectionModel = templateList.getSelectionModel();
				editButton.setEnabled(!selectionModel.isSelectionEmpty());
				duplicateButton.setEnabled(!selectionModel.isSelectionEmpty());
				deleteButton.setEnabled(!selectionModel.isSelectionEmpty());
			}
		};
		templateList.addListSelectionListener(selectionListener);

		// Four button columns at preferred width with 4dlu gaps, then a growing column that takes
		// the spare width.
		JPanel buttonPanel = new JPanel(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 60dlu:grow",
				"center:pref:grow"));
		CellConstraints cc = new CellConstraints();

		buttonPanel.add(newButton, cc.xy(1, 1));
		buttonPanel.add(editButton, cc.xy(3, 1));
		buttonPanel.add(duplicateButton, cc.xy(5, 1));
		buttonPanel.add(deleteButton, cc.xy(7, 1));

		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				closeHandler();
			}
		});

		panel.add(new JScrollPane(templateList), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		panel.add(closeButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	/**
	 * Saves before the dialog closes, so changes reach the settings only when this handler runs.
	 */
	@Override
	protected void closeHandler() {
		saveTemplates();
		super.closeHandler();
	}

}
