/*
 * Edits the global hotkey bindings held in a link label's "hotkeys" client property. The
 * constructor loads them into a HotkeyTable, and the add, remove and restore-defaults buttons
 * change only that table. doInputAction then writes the table's bindings back to the label.
 */
package com.branolio.settings;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class HotkeysDialog extends BaseDialog {

	/**
	 * Assigned only in createContentPanel, so the constructor's use of it relies on the superclass
	 * constructor having built the content panel. The field has no initializer, so the value set
	 * during super() is kept.
	 */
	private HotkeyTable hotkeysTable;
	private JXLinkLabel linkLabel;

	public HotkeysDialog(Dialog owner, JXLinkLabel linkLabel) {
		super(owner, I18nSupport.getString("globalhotkeys"), true);
		this.linkLabel = linkLabel;
		hotkeysTable.setHotkeys((HotkeyBindings) this.linkLabel.getClientProperty("hotkeys"));
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		HotkeyBindings hotkeys = hotkeysTable.getHotkeys();
		// Writes to the same property the constructor read from, so the label carries the edited
		// bindings forward.
		linkLabel.putClientProperty("hotkeys", hotkeys);
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		hotkeysTable = new HotkeyTable();

		JButton addHotkeyButton = new JButton(I18nSupport.getString("common.action.add"));
		addHotkeyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The child dialog is handed the table itself rather than a set of bindings.
				AddHotkeyDialog dialog = new AddHotkeyDialog(HotkeysDialog.this, hotkeysTable);
				dialog.pack();
				dialog.setLocationRelativeTo(HotkeysDialog.this);
				dialog.setVisible(true);
			}
		});

		JButton removeHotkeyButton = new JButton(I18nSupport.getString("common.action.remove"));
		removeHotkeyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hotkeysTable.removeSelected();
			}
		});

		JPanel buttonsPanel = new JPanel();
		// Two equal-height rows with a 5-pixel gap stack the buttons.
		buttonsPanel.setLayout(new GridLayout(2, 1, 0, 5));
		buttonsPanel.add(addHotkeyButton);
		buttonsPanel.add(removeHotkeyButton);

		JPanel hotkeysPanel = new JPanel();
		hotkeysPanel.setLayout(new GridBagLayout());

		// The table takes all spare width and height, while the button column keeps its preferred
		// size in the top-right corner.
		hotkeysPanel.add(StripedTable.createStripedScrollPane(hotkeysTable), new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		hotkeysPanel.add(buttonsPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		JButton restoreDefaultsButton = new JButton(I18nSupport.getString("common.action.restore_defaults"));
		restoreDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Swaps in a model built from the default bindings. Nothing reaches the label
				// until doInputAction runs.
				hotkeysTable.setHotkeys((HotkeyBindings) PreferenceKeys.globalHotkeys.getDefaultValue());
			}
		});

		// GridBagLayout gives empty rows no height, so rows 7 and 8 only set the order: the table
		// above the restore button.
		panel.add(hotkeysPanel, new GridBagConstraints(0, 7, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(restoreDefaultsButton, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

}
