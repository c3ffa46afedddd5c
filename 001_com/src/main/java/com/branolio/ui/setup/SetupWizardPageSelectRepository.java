/*
 * Asks whether to create a new repository or open an existing one, and stores the answer as a
 * Boolean under "create-repository" in wizard data. SetupWizardResultProducer.finish reads that
 * key to choose its path. Create is the default choice.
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

    /**
     * Both sit in one ButtonGroup, and create starts selected.
     */
    private JRadioButton createButton;
    private JRadioButton openButton;

    public SetupWizardPageSelectRepository() {
        buildLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.select_repository");
    }

    /**
     * Any state other than create selected, including none, stores FALSE, so the key is set every
     * time this page validates; the page itself is always accepted.
     */
    protected String validateContents(Component component, Object event) {
        if (createButton.isSelected()) {
            putWizardData("create-repository", Boolean.TRUE);
        } else {
            putWizardData("create-repository", Boolean.FALSE);
        }
        return null;
    }

    private void buildLayout() {
        //---
        // Description.
        ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
        descriptionArea.setText(I18nSupport.getString("application.action.setup.select_repository.description"));

        createButton = new JRadioButton(I18nSupport.getString("application.action.setup.select_repository.create"));
        openButton = new JRadioButton(I18nSupport.getString("application.action.setup.select_repository.open"));

        ButtonGroup _buttonGroup = new ButtonGroup();
        _buttonGroup.add(createButton);
        _buttonGroup.add(openButton);

        // The default, so the key holds TRUE unless the user picks open.
        createButton.setSelected(true);

        ReadOnlyTextArea createinfoArea = new ReadOnlyTextArea();
        createinfoArea.setText(I18nSupport.getString("application.action.setup.select_repository.create.description"));

        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        setLayout(new GridBagLayout());

        add(descriptionArea,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 0), 0, 0));
        add(createButton,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 5, 0), 0, 0));
        // Only the create option has an explanation, indented 20 pixels under its button.
        add(createinfoArea,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 20, 5, 0), 0, 0));
        add(openButton,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 0, 0), 0, 0));
        // The filler box takes the extra space below the options.
        add(Box.createHorizontalBox(),
                new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }
}
