/*
 * Wizard page where the user chooses whether the new repository starts empty or is filled from an
 * iBiz source. Validation stores the choice under the wizard data key "repository.source" as
 * "empty" or "ibiz". A learn-more link next to the iBiz option opens a help page.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWizardPageRepositorySource extends WizardPage {

	/**
	 * Used only to log a failure to open the help page.
	 */
	private static Logger logger = LoggerFactory.getLogger(SetupWizardPageRepositorySource.class.getName());

	private JRadioButton emptyButton;
	private JRadioButton ibizButton;

	public SetupWizardPageRepositorySource() {
		buildLayout();
	}
	
	public static String getDescription() {
		return I18nSupport.getString("application.action.setup.repository.select_source");
	}
	
	@Override
	protected String validateContents(Component component, Object event) {
		// nothing to validate
		if (emptyButton.isSelected()) {
			// Empty is selected by default and the two buttons share a group, so any state other
			// than empty is stored as "ibiz".
			putWizardData("repository.source", "empty");
		} else {
			putWizardData("repository.source", "ibiz");
		}
		return null;
	}
	
	private void buildLayout() {

		emptyButton = new JRadioButton(I18nSupport.getString("application.action.setup.repository.select_source.empty"));
		ibizButton = new JRadioButton(I18nSupport.getString("application.action.setup.repository.select_source.ibiz"));

		ButtonGroup group = new ButtonGroup();
		group.add(emptyButton);
		group.add(ibizButton);
		
		emptyButton.setSelected(true);

		JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		helpLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				try {
					// Any failure to open the help file is logged as a warning and otherwise
					// ignored, so the page stays usable.
					SystemUtilities.openHelpFile("ibiz.html");
				} catch (Exception e) {
					logger.warn("Can't open help for iBiz", e);
				}
			}
		});

		JPanel ibizPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		ibizPanel.add(ibizButton);
		ibizPanel.add(Box.createHorizontalStrut(5));
		ibizPanel.add(helpLink);
		
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setLayout(new GridBagLayout());

		// Row 0 is unused. The glue in row 3 takes all the spare height and keeps both options at
		// the top.
		add(emptyButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		add(ibizPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		// glue only
		add(Box.createHorizontalBox(), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
}
