/*
 * Lets the user set automatic project numbering and turn the expenses, trips and products features
 * on or off for the Business stored under "business" in the wizard data. renderingPage loads the
 * business's values into the controls and builds a description that gains an extra sentence when
 * billing is enabled. validateContents writes the controls back. Whenever the counter or the
 * format changes, listeners call updatePreview, which shows the number that
 * Business.generateProjectNumber produces. A popup lists example formats rendered with the current
 * counter; picking one puts its template into the format field. The products option is shown only
 * when billing is enabled.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.Business;
import com.branolio.util.SystemUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWizardPageNewRepositoryProjects extends WizardPage
{
	/**
	 * Used only to log failures when a help page can't be opened.
	 */
	private static Logger logger = LoggerFactory.getLogger(SetupWizardPageNewRepositoryProjects.class.getName());

	private ReadOnlyTextArea descriptionLabel;
	private JCheckBox numberingCheckBox;
	private JXSpinner counterSpinner;
	private JTextField formatField;
	private JLabel nextNumberLabel;
	private JCheckBox expensesCheckBox;
	private JCheckBox tripsCheckBox;
	private JCheckBox productsCheckBox;
	/**
	 * Holds the products checkbox and its help link. It is hidden as a whole when the business has
	 * billing disabled.
	 */
	private JPanel billingPanel;
		
	public SetupWizardPageNewRepositoryProjects()
	{
		super();

		initComponents();
	}
	
	public static String getDescription()
	{
		return I18nSupport.getString("application.action.setup.repository.empty.projects");
	}
	
	@Override
	protected void renderingPage()
	{
        // Unlike validateContents, this method has no null check, so it relies on a Business
        // already being stored under "business".
        Business business = (Business) getWizardData("business");
        
        // Configure the projects description label
        StringBuffer sb = new StringBuffer();
        sb.append(I18nSupport.getString("business.projects.description"));
        if(business.isBillingEnabled())
        {
            sb.append(" ");
            sb.append(I18nSupport.getString("business.projects.billable_description"));
        }
		descriptionLabel.setText(sb.toString());

		// Set the configured values
        numberingCheckBox.setSelected(business.getProjectNumberingEnabled());
		// Both this call and setText below fire the listeners that call updatePreview, so the
		// preview matches the loaded values.
		counterSpinner.setValue(business.getProjectNumberingCounter());
		formatField.setText(business.getProjectNumberingFormat());

		expensesCheckBox.setSelected(business.isExpensesEnabled());
		tripsCheckBox.setSelected(business.isTripsEnabled());
        if(business.isBillingEnabled())
        {
		    productsCheckBox.setSelected(business.isProductsEnabled());
        }
        else
        {
            // The checkbox is hidden in this case but is still read in validateContents, so
            // products is saved as disabled whenever billing is off.
            productsCheckBox.setSelected(false);
        }
        billingPanel.setVisible(business.isBillingEnabled());
	}

	@Override
	protected String validateContents(Component comp, Object event)
	{
		// Save input
		Business business = (Business) getWizardData("business");
		// With no business in the wizard data, nothing is saved and the page still reports no
		// problem.
		if (business != null)
		{
			business.setProjectNumberingEnabled(numberingCheckBox.isSelected());
			// The spinner uses a SpinnerNumberModel built from ints, so its value is an Integer.
			business.setProjectNumberingCounter((Integer) counterSpinner.getValue());
			business.setProjectNumberingFormat(formatField.getText());

			business.setExpensesEnabled(expensesCheckBox.isSelected());
			business.setTripsEnabled(tripsCheckBox.isSelected());
			business.setProductsEnabled(productsCheckBox.isSelected());
		}
		
		return null;
	}
	
	private void initComponents()
	{
		descriptionLabel = new ReadOnlyTextArea();
		// Placeholder text; renderingPage replaces it with the real description.
		descriptionLabel.setText(" ");

		numberingCheckBox = new JCheckBox(I18nSupport.getString("business.projects.numbering.enabled"));
		// Starts selected so it agrees with the numbering rows, which start visible.
		numberingCheckBox.setSelected(true);
		final JLabel formatLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.format"));
		final JLabel counterLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.counter"));
		final JLabel nextNumberTitleLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.nextnumber"));
		
		// Starts at 1 and allows 0 to 99999 in steps of 1; five columns fit the largest value.
		counterSpinner = new JXSpinner(new SpinnerNumberModel(1, 0, 99999, 1));
		counterSpinner.setColumns(5);
		counterSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				updatePreview();
			}
		});
		
		formatField = new JTextField(35);
		// Gives updatePreview a format to render during construction, before any business is
		// loaded.
		formatField.setText(Business.DEFAULT_PROJECT_NUMBERING_FORMAT);
		formatField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				updatePreview();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				updatePreview();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				updatePreview();
			}
		});
		
		nextNumberLabel = new JLabel();
		nextNumberLabel.setFont(nextNumberLabel.getFont().deriveFont(Font.BOLD));

		final JXLinkLabel formatExamplesLink = new JXLinkLabel(I18nSupport.getString("business.projects.numbering.format.examples"));
		formatExamplesLink.setIcon(new TriangleIcon(5, 3));
		formatExamplesLink.setHorizontalTextPosition(SwingConstants.LEFT);
		formatExamplesLink.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The counter is read at click time and the menu is rebuilt on every click, so the
				// examples always use the current counter.
				int number = ((Integer) counterSpinner.getValue()).intValue();
				
				// Use null to denote a separator in the popup menu
				String[] examples = new String[]
				{
            		"${counter?string(\"000\")}",
            		"${counter?string(\"0000\")}",
            		"${counter?string(\"00000\")}",
            		null,
            		"ABC-${counter?string(\"0000\")}",
            		null,
            		"${.now?string(\"yy\")}-${counter?string(\"0000\")}",
            		"${.now?string(\"yyyy\")}-${counter?string(\"0000\")}"
            	};

				JPopupMenu popupMenu = new JPopupMenu();
				for (final String example : examples)
				{
					if (example == null)
					{
						popupMenu.addSeparator();
					}
					else
					{
						// Each item is labelled with the generated number, but its action stores
						// the template itself in the format field.
						String projectNumber = Business.generateProjectNumber(number, example);

						JMenuItem item = new JMenuItem(projectNumber);
						item.setHorizontalAlignment(SwingConstants.RIGHT);
						item.addActionListener(new ActionListener()
						{
							@Override
							public void actionPerformed(ActionEvent e)
							{
								// Setting the text fires the document listener, so the preview
								// updates without a separate call.
								formatField.setText(example);
							}
						});
						popupMenu.add(item);
					}
				}
				
				// Opens the popup just below the link, aligned with its left edge.
				popupMenu.show(formatExamplesLink, 0, formatExamplesLink.getHeight());
			}
		});
		
		JPanel formatExamplesPanel = new JPanel();
		formatExamplesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		formatExamplesPanel.add(formatField);
		formatExamplesPanel.add(Box.createHorizontalStrut(5));
		formatExamplesPanel.add(formatExamplesLink);
		
		// Must come after the counter spinner, the format field and nextNumberLabel are created,
		// because updatePreview reads all three.
		updatePreview();
		
		JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		helpLink.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				try
				{
					// A failure to open help is only logged; the page keeps working.
					SystemUtilities.openHelpFile("projects.html#projects-numbering");
				}
				catch (Exception ex)
				{
					logger.warn("Can't open help for automatic project numbering", ex);
				}
			}
		});
		
		JPanel numberingPanel = new JPanel();
		numberingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		numberingPanel.add(numberingCheckBox);
		numberingPanel.add(Box.createHorizontalStrut(5));
		numberingPanel.add(helpLink);
		
		// The six numbering widgets follow the checkbox. In GridBagLayout, hidden components take
		// up no space, so their rows collapse.
		numberingCheckBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				formatLabel.setVisible(numberingCheckBox.isSelected());
				formatExamplesPanel.setVisible(numberingCheckBox.isSelected());
				counterLabel.setVisible(numberingCheckBox.isSelected());
				counterSpinner.setVisible(numberingCheckBox.isSelected());
				nextNumberTitleLabel.setVisible(numberingCheckBox.isSelected());
				nextNumberLabel.setVisible(numberingCheckBox.isSelected());
			}
		});
		
		expensesCheckBox = new JCheckBox(I18nSupport.getString("business.expenses.enabled"));
		JXLinkLabel expensesHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		expensesHelpLink.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				try
				{
					SystemUtilities.openHelpFile("expenses.html");
				}
				catch (Exception ex)
				{
					logger.warn("Can't open help for expenses", ex);
				}
			}
		});
		JPanel expensesPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		expensesPanel.add(expensesCheckBox);
		expensesPanel.add(Box.createHorizontalStrut(5));
		expensesPanel.add(expensesHelpLink);

		tripsCheckBox = new JCheckBox(I18nSupport.getString("business.trips.enabled"));
		JXLinkLabel tripsHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		tripsHelpLink.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				try
				{
					SystemUtilities.openHelpFile("trips.html");
				}
				catch (Exception ex)
				{
					logger.warn("Can't open help for trips", ex);
				}
			}
		});
		JPanel tripsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		tripsPanel.add(tripsCheckBox);
		tripsPanel.add(Box.createHorizontalStrut(5));
		tripsPanel.add(tripsHelpLink);
		
		productsCheckBox = new JCheckBox(I18nSupport.getString("business.products.enabled"));
		JXLinkLabel productsHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		productsHelpLink.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				try
				{
					SystemUtilities.openHelpFile("products.html");
				}
				catch (Exception ex)
				{
					logger.warn("Can't open help for products", ex);
				}
			}
		});
		billingPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		billingPanel.add(productsCheckBox);
		billingPanel.add(Box.createHorizontalStrut(5));
		billingPanel.add(productsHelpLink);
		
		// Zero outer border; the spacing comes from each component's insets.
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		setLayout(new GridBagLayout());
		
		add(descriptionLabel, new GridBagConstraints(0, 0, 2, 1, 
			1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		
		add(numberingPanel, new GridBagConstraints(0, 1, 2, 1, 
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		add(formatLabel, new GridBagConstraints(0, 2, 1, 1, 
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		

		add(formatExamplesPanel, new GridBagConstraints(1, 2, 1, 1, 
			1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		add(counterLabel, new GridBagConstraints(0, 3, 1, 1, 
			0.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		add(counterSpinner, new GridBagConstraints(1, 3, 1, 1, 
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		add(nextNumberTitleLabel, new GridBagConstraints(0, 4, 1, 1, 
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		add(nextNumberLabel, new GridBagConstraints(1, 4, 1, 1, 
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// The larger top inset separates the feature toggles from the numbering section.
		add(expensesPanel, new GridBagConstraints(0, 5, 2, 1, 
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));

		add(tripsPanel, new GridBagConstraints(0, 6, 2, 1, 
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		add(billingPanel, new GridBagConstraints(0, 7, 2, 1, 
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		// An invisible filler with vertical weight 1.0 takes up the extra height, keeping the rows
		// above at the top.
		add(Box.createHorizontalBox(), new GridBagConstraints(0, 8, 2, 1, 
				1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Renders the current format with the current counter, using the same generator as the example
	 * popup.
	 */
	private void updatePreview()
	{
		String format = formatField.getText();
		
		String number = Business.generateProjectNumber(
				((Integer) counterSpinner.getValue()).intValue(),
				format);
		
		nextNumberLabel.setText(number);
	}
}
