/*
 * Base form dialog for a catalog item: createContentPanel builds labelled inputs for name, code,
 * description, unit of measure, price and an enabled flag, loadItem copies an item into them and
 * saveItem copies them back. The widgets are fields shared by these methods, so loading and saving
 * work only once the panel is built. Confirmation is refused while any text field is over its
 * character limit.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.CatalogItem;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.MoneyField;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

abstract class CatalogItemFormDialog extends OkCancelDialog {

	/**
	 * Assigned in createContentPanel, like the other widget fields, and null before it runs.
	 */
	protected LimitedTextField	codeField;
	protected LimitedTextField	nameField;

	protected JXTextArea		descriptionArea;
	protected SearchableComboBox		unitOfMeasureCombo;
	protected MoneyField		priceField;
	protected JCheckBox			enabledCheckBox;

	public CatalogItemFormDialog(Dialog parent, String title, boolean modal) {
		super(parent, title, modal);

		// nameField is set only in createContentPanel, so the focus listener gets the real field
		// only if the superclass constructor has built the content by this point.
		WindowFocuser.attachFocusListener(this, nameField);
	}

	protected void loadItem(CatalogItem item) {
		nameField.setText(item.getName());
		codeField.setText(item.getCode());
		descriptionArea.setText(item.getDescription());
		priceField.setMoney(item.getPrice());
		// The combo is editable, so a stored unit missing from the loaded list is still shown
		// rather than ignored.
		unitOfMeasureCombo.setSelectedItem(item.getUnitOfMeasure());
		enabledCheckBox.setSelected(item.getEnabled());
	}

	/**
	 * Writes every widget value into the given item but does not persist it.
	 */
	protected void saveItem(CatalogItem item) {
		String name = nameField.getText();
		String code = codeField.getText();
		String description = descriptionArea.getText();
		Money price = priceField.getMoney();
		// The null default keeps an empty selection as null instead of the text "null"; a typed
		// unit arrives as its string.
		String unitOfMeasure = Objects.toString(unitOfMeasureCombo.getSelectedItem(), null);
		boolean enabled = enabledCheckBox.isSelected();

		item.setName(name);
		item.setCode(code);
		item.setDescription(description);
		item.setPrice(price);
		item.setUnitOfMeasure(unitOfMeasure);
		item.setEnabled(enabled);
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel reportDetailsPanel = new JPanel();
		reportDetailsPanel.setLayout(new GridBagLayout());

		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("item.name"));
		JLabel codeLabel = new JLabel(I18nSupport.getStringWithColon("item.code"));
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("item.description"));
		JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("item.price"));
		JLabel unitOfMeasureLabel = new JLabel(I18nSupport.getStringWithColon("item.unitofmeasure"));

		// The constructor argument sets the display width in columns; the character limits, 100
		// for code and 255 for name, cap the content length.
		codeField = new LimitedTextField(30);
		codeField.setName("item.code");
		codeField.setCharactersLimit(100);

		nameField = new LimitedTextField(30);
		nameField.setName("item.name");
		nameField.setCharactersLimit(255);

		priceField = new MoneyField();
		// Wrapping the price field in a gap-free, left-aligned FlowLayout panel lets the cell's
		// horizontal fill stretch the panel while the field keeps its preferred width.
		JPanel padding = new JPanel();
		padding.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		padding.add(priceField);

		descriptionArea = new JXTextArea(5, 35);
		descriptionArea.setName("item.description");
		descriptionArea.setCharactersLimit(4000);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);

		unitOfMeasureCombo = new SearchableComboBox();
		// Editable, so a unit not yet in the list can be typed; the list holds the units the item
		// DAO returns.
		unitOfMeasureCombo.setEditable(true);
		unitOfMeasureCombo.getEditor().getEditorComponent().setName("item.unitofmeasure");
		unitOfMeasureCombo.setEditorCaretPosition(50);
		unitOfMeasureCombo.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()));

		enabledCheckBox = new JCheckBox(I18nSupport.getString("item.catalogItem.enabled"));
		// New items start enabled until loadItem sets the stored flag.
		enabledCheckBox.setSelected(true);

		reportDetailsPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		reportDetailsPanel.add(nameField, new GridBagConstraints(1, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		reportDetailsPanel.add(codeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		reportDetailsPanel.add(codeField,
				new GridBagConstraints(1, 1, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		reportDetailsPanel.add(descriptionLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Only the description has weighty 1, so it takes all extra height when the dialog grows;
		// its label anchors NORTHEAST to line up with the top of the area.
		reportDetailsPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// Rows 3, 4 and 6 are empty; GridBagLayout gives them no height, so the jumps in gridy add
		// no space.
		reportDetailsPanel.add(unitOfMeasureLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		reportDetailsPanel.add(unitOfMeasureCombo, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

		reportDetailsPanel.add(priceLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		reportDetailsPanel.add(padding, new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

		reportDetailsPanel.add(enabledCheckBox, new GridBagConstraints(1, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

		return reportDetailsPanel;
	}

	@Override
	protected boolean isInputValid() {
		// Reports only the first over-limit text component found, in an error box titled like the
		// dialog, and returns false; otherwise returns true.
		JTextComponent exceeded = TextComponentSupport.findExceededComponent(this);
		if (exceeded != null) {
			JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(exceeded), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
