/*
 * Collects a new template from the editor fields and creates the EmailTemplate only when
 * doInputAction runs.
 */
package com.branolio.ui.invoice.email;

import com.branolio.common.I18nSupport;

import java.awt.Dialog;

public class NewTemplateDialog extends TemplateEditorDialog {

	private EmailTemplate template;

	public NewTemplateDialog(Dialog owner) {
		super(owner, I18nSupport.getString("invoice.email.template.action.new"), true);
		okButton.setText(I18nSupport.getString("common.action.create"));
	}

	protected void doInputAction() {
		template = new EmailTemplate();
		updateTemplateFromFields(template);
	}

	/**
	 * Shows the dialog and reads the result after setVisible returns. It returns null when
	 * doInputAction never ran, because only that method sets template.
	 */
	public static EmailTemplate showNewTemplateDialog(Dialog parent) {
		NewTemplateDialog dialog = new NewTemplateDialog(parent);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return dialog.template;
	}
	
}
