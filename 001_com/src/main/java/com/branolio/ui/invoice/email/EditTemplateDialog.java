/*
 * Edits an existing EmailTemplate in place: the constructor loads its fields into the editor, and
 * doInputAction writes the edited fields back into that same object.
 */
package com.branolio.ui.invoice.email;

import com.branolio.common.I18nSupport;

import java.awt.Dialog;

public class EditTemplateDialog extends TemplateEditorDialog {

	private EmailTemplate template;

	public EditTemplateDialog(Dialog owner, EmailTemplate template) {
		super(owner, I18nSupport.getString("invoice.email.template.action.edit"), true);
		this.template = template;

		populateFields(template);
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	protected void doInputAction() {
		updateTemplateFromFields(template);
	}

}
