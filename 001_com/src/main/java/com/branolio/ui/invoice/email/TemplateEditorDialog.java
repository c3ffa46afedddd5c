/*
 * Abstract base for the new and edit template dialogs, building the name, subject and body form.
 * OK stays enabled only while the name is non-empty. isInputValid rejects a subject or body that
 * FreeMarker cannot render against a sample invoice. Subclasses move values between a template and
 * the fields with populateFields and updateTemplateFromFields.
 */
package com.branolio.ui.invoice.email;

import com.branolio.actions.TemplateEditorAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.FileTemplateRenderer;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.data.Invoice;
import com.branolio.template.Models;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.SystemUtilities;

import freemarker.template.TemplateException;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TemplateEditorDialog extends OkCancelDialog {

	private static Logger logger = LoggerFactory.getLogger(TemplateEditorDialog.class.getName());
	
	/**
	 * These stay null until createContentPanel runs, so subclasses call populateFields only after
	 * the super constructor has returned.
	 */
	protected LimitedTextField nameField;
	protected LimitedTextField subjectField;
	protected JXTextArea bodyArea;
	
	public TemplateEditorDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	protected JComponent createContentPanel() {
		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("invoice.email.template.name"));
		JLabel subjectLabel = new JLabel(I18nSupport.getStringWithColon("invoice.email.template.subject"));

		nameField = new LimitedTextField();
		subjectField = new LimitedTextField();
		bodyArea = new JXTextArea();
		bodyArea.setLineWrap(true);
		bodyArea.setWrapStyleWord(true);

		bodyArea.setRows(20);
		bodyArea.setColumns(40);

		// Re-checks the OK button after every insert, removal or attribute change in the name
		// field.
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				updateOkButton();
			}

			public void removeUpdate(DocumentEvent e) {
				updateOkButton();
			}

			public void insertUpdate(DocumentEvent e) {
				updateOkButton();
			}
		});
		// Sets the starting state, which is disabled because the new name field is empty.
		updateOkButton();

		JXLinkLabel exampleLabel = new JXLinkLabel(I18nSupport.getString("invoice.email.template.example"));
		exampleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Overwrites all three fields with sample text; the name is set to the same text
				// as this link's label.
				nameField.setText(I18nSupport.getString("invoice.email.template.example"));
				subjectField.setText(I18nSupport.getString("invoice.email.template.example.subject"));
				bodyArea.setText(I18nSupport.getString("invoice.email.template.example.body"));
			}
		});

		JXLinkLabel learnMoreLabel = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		learnMoreLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("invoices.html#invoices-email");
				} catch (Exception ex) {
					logger.warn("Can't open help for automatic project numbering", ex);
				}
			}
		});

		JPanel linksPanel = new JPanel();
		linksPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		linksPanel.add(exampleLabel);
		linksPanel.add(Box.createHorizontalStrut(10));
		linksPanel.add(learnMoreLabel);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(nameField, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(subjectLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(subjectField, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		// Only the body takes weight 1.0 in both directions, so it absorbs all extra space when
		// the dialog is resized.
		panel.add(new JScrollPane(bodyArea), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(linksPanel, new GridBagConstraints(1, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	protected void populateFields(EmailTemplate template) {
		nameField.setText(template.getName());
		subjectField.setText(template.getSubject());
		bodyArea.setText(template.getBody());
	}

	protected void updateTemplateFromFields(EmailTemplate template) {
		template.setName(nameField.getText());
		template.setSubject(subjectField.getText());
		template.setBody(bodyArea.getText());
	}
	
	/**
	 * Only the name is checked here; the subject and body are checked when the user confirms, in
	 * isInputValid.
	 */
	private void updateOkButton() {
		boolean valid = nameField.getText().length() != 0;
		okButton.setEnabled(valid);
	}

	
	
	/**
	 * Builds a data model from the invoice, parses templateString as a template and renders it
	 * with the default locale into a string. Any parse or processing exception is passed on to the
	 * caller.
	 */
	public static String renderTemplate(Invoice data, String templateString) throws Exception {
		Object dataModel = com.branolio.template.Models.getModel(data);
		StringWriter out = new StringWriter();
		FileTemplateRenderer.processToWriter(dataModel, 
				FileTemplateRenderer.createTemplate(new StringReader(templateString)),
				Locale.getDefault(),
				out);
		return out.toString();
	}

	/**
	 * The rendered output is discarded; only whether rendering throws matters. The subject is
	 * checked first, and on failure the message is shown, that field gets focus and false is
	 * returned without checking the body.
	 */
	protected boolean isInputValid() {
		// Subject and body are validated by rendering them against a sample invoice.
		try {
			renderTemplate(TemplateEditorAction.createSampleInvoice(), subjectField.getText());
		} catch (Exception e) {
			String message = e.getMessage();
			if (e instanceof TemplateException) {
				// For a template error, the message shows the expression that failed instead of
				// the full exception text.
				message = ((TemplateException) e).getBlamedExpressionString();
			}
			
			JOptionPane.showMessageDialog(TemplateEditorDialog.this, I18nSupport.getStringWithFormat("invoice.email.template.error", new Object[] { message }),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			subjectField.requestFocus();
			return false;
		}

		try {
			// The body is rendered only after the subject has passed, and true is returned only
			// when both render without an exception.
			renderTemplate(TemplateEditorAction.createSampleInvoice(), bodyArea.getText());
			return true;
		} catch (Exception e) {
			String message = e.getMessage();
			if (e instanceof TemplateException) {
				message = ((TemplateException) e).getBlamedExpressionString();
			}
			
			JOptionPane.showMessageDialog(TemplateEditorDialog.this, I18nSupport.getStringWithFormat("invoice.email.template.error", new Object[] { message }),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			bodyArea.requestFocus();
			return false;
		}
	}
	
}
