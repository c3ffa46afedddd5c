/*
 * Base for dialogs that show OK and Cancel buttons under a content panel that subclasses supply.
 * initDialog creates the two buttons, and installContentPanel lays out createContentPanel above
 * createButtonsPanel, which reads those buttons. OK runs isInputValid, then doInputAction, then
 * dispose. Cancel, the cancel key and closing all end in cancelHandler.
 */
package com.branolio.ui;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.StandardDialog;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

@SuppressWarnings("serial")public abstract class OkCancelDialog extends StandardDialog {
	protected JButton okButton;
	protected JButton cancelButton;

	public OkCancelDialog(Window parent, String title, boolean modal) {
		super(parent, title, modal);
		// This runs before any subclass constructor body, so subclass fields are still unset. A
		// subclass whose content needs them overrides installContentPanel with a no-op and calls
		// super.installContentPanel later, as CheckBoxDialog does.
		installContentPanel();
	}
	
	protected void initDialog() {
		super.initDialog();
		
		okButton = new JButton(I18nSupport.getString("common.action.ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okHandler();
			}
		});

		cancelButton = new JButton(I18nSupport.getString("common.action.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelHandler();
			}
		});

		this.getRootPane().setDefaultButton(okButton);

	}

	protected int getCancelButtonPosition() {
		// On macOS Cancel goes to the left of OK; elsewhere it goes to the right.
		return SystemUtils.IS_OS_MAC_OSX ? SwingUtilities.LEFT : SwingUtilities.RIGHT;
	}

	protected JComponent createButtonsPanel() {
		JPanel buttonPanel = new JPanel();

		// A one-by-two grid gives both buttons the same width with a 5 pixel gap. The
		// right-aligned FlowLayout wrapper keeps the pair at its preferred size against the right
		// edge.
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 0));

		if (getCancelButtonPosition() == SwingUtilities.RIGHT) {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		} else {
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		}

		JPanel buttonPanelWrapper = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanelWrapper.add(buttonPanel);
		return buttonPanelWrapper;
	}

	protected abstract JComponent createContentPanel();

	protected void installContentPanel() {
		getContentPane().setLayout(new GridBagLayout());

		// The content sits in row 0 with weights of 1.0 and BOTH fill, so it takes all extra
		// space; the buttons in row 1 have zero weight and only stretch horizontally. Both rows
		// use 7 pixel insets.
		getContentPane().add(
				this.createContentPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END,
				        GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));

		// create the buttons and add it as second
		getContentPane().add(
				this.createButtonsPanel(),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END,
				        GridBagConstraints.HORIZONTAL, new Insets(7, 7, 7, 7), 0, 0));

	}

	protected void installKeyboardActions() {
		super.installKeyboardActions();

		@SuppressWarnings("serial")
		Action cancel = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				// Clicking the button with a 200 ms press routes the key through the same listener
				// as a mouse click, so overriding cancelHandler covers both.
				cancelButton.doClick(200);
			}
		};

		this.getRootPane().getActionMap().put("CANCEL_ACTION_KEY", cancel);
	}

	/**
	 * Closing the dialog is handled like a cancel; inheriting classes can
	 * override cancelHandler to influence how the dialog is closed.
	 */
	protected void closeHandler() {
		cancelHandler();
	}

	protected void cancelHandler() {
		dispose();
	}

	protected void okHandler() {
		// When validation fails nothing happens and the dialog stays open so the input can be
		// corrected.
		if (isInputValid()) {
			doInputAction();
			dispose();
		}
	}
	
	protected boolean isInputValid() {
		return true;
	}

	protected abstract void doInputAction();
}
