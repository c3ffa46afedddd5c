/*
 * Edits the company of a new repository through the Business object held in the wizard data under
 * "business". renderingPage copies that Business into the text fields and sets pageLoaded. After
 * that, each validateContents call that passes its checks writes the fields back into the same
 * object. Before the page has rendered, validation does nothing, so empty fields cannot overwrite
 * the Business. Each field's component name is also the resource key of its label.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.data.Business;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard page for the company of a new repository: its name and contact details, the same
 * fields as the company tab of the business settings.
 */
public class SetupWizardPageNewRepositoryCompany extends WizardPage {

	private LimitedTextField nameField;
	private LimitedTextField addressField;
	private LimitedTextField cityField;
	private LimitedTextField zipField;
	private LimitedTextField countryField;
	private LimitedTextField phoneField;
	private LimitedTextField emailField;

	/**
	 * Stays false until renderingPage has copied the Business into the fields, so the empty
	 * fields are never written over the wizard's Business.
	 */
	private boolean pageLoaded = false;

	public SetupWizardPageNewRepositoryCompany() {
		buildLayout();
	}

	public static String getDescription() {
		return I18nSupport.getString("application.action.setup.repository.empty.company");
	}

	@Override
	protected void renderingPage() {
		// The Business must already be in the wizard data here, since its getters are called
		// without a null check.
		Business business = (Business) getWizardData("business");
		nameField.setText(business.getName());
		addressField.setText(business.getAddress());
		cityField.setText(business.getCity());
		zipField.setText(business.getZip());
		countryField.setText(business.getCountry());
		phoneField.setText(business.getPhone());
		emailField.setText(business.getEmail());
		pageLoaded = true;
	}

	/**
	 * The company needs a name. Every call that passes the checks copies the fields back into the
	 * wizard's Business.
	 */
	@Override
	protected String validateContents(Component component, Object object) {
		// Returning null reports the page as valid and leaves the Business untouched.
		if (!pageLoaded)
			return null;

		// Character limits are checked before the name, so an over-long field is reported first,
		// even when the name is also empty.
		JTextComponent exceededTextComponent = TextComponentSupport.findExceededComponent(this);
		if (exceededTextComponent != null) {
			return TextComponentSupport.getCharactersLimitMessage(exceededTextComponent);
		}
		if (nameField.getText().trim().length() == 0) {
			return I18nSupport.getString("company.message.namewarning");
		}
		Business business = (Business) getWizardData("business");
		// Only the name is stored trimmed; the other fields are copied exactly as typed, spaces
		// and empty text included.
		business.setName(nameField.getText().trim());
		business.setAddress(addressField.getText());
		business.setCity(cityField.getText());
		business.setZip(zipField.getText());
		business.setCountry(countryField.getText());
		business.setPhone(phoneField.getText());
		business.setEmail(emailField.getText());
		return null;
	}

	/**
	 * The component name set here is read back in buildLayout as the label's resource key, so both
	 * must stay the same string.
	 */
	private LimitedTextField createField(String key, int limit) {
		LimitedTextField field = new LimitedTextField();
		field.setName(key);
		field.setCharactersLimit(limit);
		return field;
	}

	private void buildLayout() {
		ReadOnlyTextArea descriptionTextArea = new ReadOnlyTextArea();
		descriptionTextArea.setText(I18nSupport.getString("company.description"));

		// Limits vary by field, for example 10 characters for the zip code, 20 for the phone and
		// 255 for the name.
		nameField = createField("company.name", 255);
		addressField = createField("contact.address", 255);
		cityField = createField("contact.city", 100);
		zipField = createField("contact.zip", 10);
		countryField = createField("contact.country", 100);
		phoneField = createField("contact.phone", 20);
		emailField = createField("contact.email", 255);

		JPanel fieldsPanel = new JPanel(new GridBagLayout());
		LimitedTextField[] fields = { nameField, addressField, cityField, zipField, countryField,
				phoneField, emailField };
		// Field i goes in grid row i, with its label in column 0 and the field in column 1. The
		// array order is the on-screen order.
		for (int i = 0; i < fields.length; i++) {
			fieldsPanel.add(new JLabel(I18nSupport.getStringWithColon(fields[i].getName())),
					new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
			fieldsPanel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 0), 0, 0));
		}

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(descriptionTextArea, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 10, 0), 0, 0));
		// Only this panel has vertical weight, and it is anchored north-west, so spare height
		// falls below the fields.
		add(fieldsPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
	}
}
