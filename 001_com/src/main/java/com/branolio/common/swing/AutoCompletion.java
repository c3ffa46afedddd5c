/*
 * Attaches a suggestion popup to a text field. A double click or Ctrl+Space opens it, and a click,
 * Escape or a permanent loss of focus closes it. The popup field doubles as the open/closed state,
 * so showPopup, hidePopup, acceptSelection and the key actions all check it first. Clicking an
 * entry, or pressing Enter once installKeyBindings has run, copies that entry's text into the
 * field.
 */
package com.branolio.common.swing;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * This class allows automatic autocompletion from a popup list of elements.
 * 
 */
@SuppressWarnings("serial")
public class AutoCompletion {

	private JList list;
	/**
	 * Non-null exactly while the suggestions are on screen; hidePopup resets it to null.
	 */
	private Popup popup;
	private JTextField textField;
	private String[] items;

	/**
	 * Creates a non-initialized AutoCompletion for a concrete <tt>JTextField</tt>.
	 */
	public AutoCompletion(JTextField field) {
		this(field, null);
	}

	/**
	 * Creates a non-initialized AutoCompletion for a concrete <tt>JTextField</tt> with an initial <tt>items</tt> that will conform the popup list.
	 */
	public AutoCompletion(JTextField field, String[] items) {
		textField = field;
		list = new JList();

		// A prototype value makes the list size every cell from this one string instead of
		// measuring each item, which fixes the popup width.
		list.setPrototypeCellValue("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		list.setAutoscrolls(true);
		// Never taking focus keeps keystrokes going to the text field while the popup is open.
		list.setFocusable(false);

		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				acceptSelection();
				hidePopup();
			}
		});

		// A click hides an open popup, and only a double click opens a closed one, so single
		// clicks that place the caret do nothing more.
		field.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (isPopupShowing()){
					hidePopup();
				}
				else if (e.getClickCount() == 2) {
					showPopup();
				}
			}
		});
		
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Temporary losses, such as switching windows, leave the popup open.
				if (!e.isTemporary()) {
					hidePopup();
				}
			}
		});

		setItems(items);
	}

	public void setItems(final String[] items) {
		this.items = items;

		// A null or empty array yields an empty model, which turns showPopup into a no-op.
		if (items != null && items.length > 0) {
			list.setModel(new AbstractListModel() {
				public int getSize() {
					return items.length;
				}

				public Object getElementAt(int index) {
					return items[index];
				}
			});
		}
		else{
			list.setModel(new AbstractListModel() {
				public int getSize() {
					return 0;
				}

				public Object getElementAt(int index) {
					return null;
				}
			});
		}
	}

	public String[] getItems() {
		return items;
	}

	/**
	 * Whether the popup with suggestions is displayed or not.
	 */
	public boolean isPopupShowing(){
		return popup != null;
	}
	
	/**
	 * Displays the popup with suggestions.
	 */
	public void showPopup(){
		// Opens only with something to list and no popup already shown, placing a new scroll pane
		// just below the field's bottom-left corner in screen coordinates; getLocationOnScreen
		// requires the field to be on screen.
		if (list.getModel().getSize() > 0 && popup == null) {
			popup = PopupFactory.getSharedInstance().getPopup(textField,
			new JScrollPane(list), textField.getLocationOnScreen().x, textField.getLocationOnScreen().y + textField.getHeight());

			popup.show();
		}
	}
	
	/**
	 * Hides the popup with suggestions.
	 */
	public void hidePopup(){
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}

	private void acceptSelection(){
		Object selected = list.getSelectedValue();

		if (popup != null && selected != null) {
			textField.setText(selected.toString());
			// Selecting the copied text lets the next keystroke replace it.
			textField.selectAll();
		}
	}

	protected void installKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW fires these keys whichever component of the window has focus, and
		// the true flag in each KeyStroke binds to key release.
		InputMap inputMap = textField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = textField.getActionMap();

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "ENTER_ACTION_KEY");

		// Enter copies the selection but leaves the popup open.
		actionMap.put("ENTER_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (popup != null) {
					acceptSelection();
				}
			}
		});
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "ESC2_ACTION_KEY");

		actionMap.put("ESC2_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				hidePopup();
			}
		});

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "DOWN_ACTION_KEY");

		actionMap.put("DOWN_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (popup != null) {
					// With nothing selected the index is -1, so the first Down selects entry 0.
					list.setSelectedIndex(list.getSelectedIndex() + 1);
					list.ensureIndexIsVisible(list.getSelectedIndex());
				}
			}
		});
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "UP_ACTION_KEY");

		actionMap.put("UP_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (popup != null) {
					list.setSelectedIndex(list.getSelectedIndex() - 1);
					list.ensureIndexIsVisible(list.getSelectedIndex());
				}
			}
		});
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK, true), "OPEN_ACTION_KEY");

		actionMap.put("OPEN_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		});
	}

}
