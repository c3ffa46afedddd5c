/*
 * Wizard page for the first choice in setup: create a new repository or open an existing one.
 * Validation stores the choice as a Boolean under the wizard data key "create-repository", TRUE
 * only when create is selected. Create is selected by default, and the two buttons share a group,
 * so exactly one choice is active.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageSelectRepository extends WizardPage {

    private JRadioButton createButton;
    private JRadioButton openButton;

    public SetupWizardPageSelectRepository() {
	buildLayout();
    }

    public static String getDescription() {
	return I18nSupport.getString("application.action.setup.select_repository");
    }

    @Override
    protected String validateContents(Component component, Object event) {
	// nothing to validate
	if (createButton.isSelected()) {
	    // A Boolean object is stored, so later steps read a Boolean value rather than a string.
	    putWizardData("create-repository", Boolean.TRUE);
	} else {
	    putWizardData("create-repository", Boolean.FALSE);
	}
	return null;
    }

    private void buildLayout() {
	ReadOnlyTextArea description = new ReadOnlyTextArea();
	description.setText(I18nSupport.getString("application.action.setup.select_repository.description"));

	createButton = new JRadioButton(I18nSupport.getString("application.action.setup.select_repository.create"));
	openButton = new JRadioButton(I18nSupport.getString("application.action.setup.select_repository.open"));

	ButtonGroup group = new ButtonGroup();
	group.add(createButton);
	group.add(openButton);

	// Create is the preselected choice when the page first appears.
	createButton.setSelected(true);

	ReadOnlyTextArea createDescription = new ReadOnlyTextArea();
	createDescription.setText(I18nSupport.getString("application.action.setup.select_repository.create.description"));

	setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	setLayout(new GridBagLayout());

	add(description, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	add(createButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
	// The create description is indented 20px to sit under its radio button, and there is no
	// matching text for open.
	add(createDescription, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));
	add(openButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
	// glue only
	add(Box.createHorizontalBox(), new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}
