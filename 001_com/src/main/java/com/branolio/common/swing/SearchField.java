/*
 * Search box panel that combines a text field with three labels: a search icon that opens a menu
 * of options, a dropdown marker and a clear icon. Typed text lives in textDocument. While the
 * field is empty and unfocused it shows hintDocument instead, which holds the selected option's
 * name in grey. Both text edits and option changes reach registered action listeners through
 * fireSearchChanged. The adjusting flag keeps that method from re-entering, and setItems uses the
 * same flag to re-select an item silently.
 */
package com.branolio.common.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchField extends JPanel {

	private static Logger log = LoggerFactory.getLogger(SearchField.class.getName());

	static {
		// Sets the cancel icon only when the look and feel supplies none, so a theme's own icon is
		// kept.
		if (UIManager.get("SearchField.cancelIcon") == null) {
			UIManager.put("SearchField.cancelIcon", IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-close-16dp.svg", 16));
		}
	}

	/**
	 * Option shown in the dropdown. Equality compares the key alone, so two items with different
	 * names but equal keys count as the same option.
	 */
	public static class SearchItem {

		private String name;
		private String key;

		public SearchItem(String name, String key) {
			super();
			this.name = name;
			this.key = key;
		}

		public String getName() {
			return name;
		}

		public String getKey() {
			return key;
		}

		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof SearchItem)) {
				return false;
			}

			SearchItem sc = (SearchItem) obj;
			return getKey().equals(sc.getKey());
		}

		public String toString() {
			return name + " [" + key + "]";
		}
	}

	/**
	 * True while listeners are being notified, or while setItems re-selects an item it already
	 * had; either way, search-changed events are suppressed.
	 */
	private boolean adjusting = false;
	private SearchItem selectedItem;

	private SearchItem defaultItem;

	private List<SearchItem> items;
	private LimitedTextField textField;
	private Document textDocument;
	private Document hintDocument;
	private JLabel clearLabel;
	private JLabel searchIconLabel;
	private JLabel dropdownLabel;

	private void initComponents() {
		Icon clearIcon = UIManager.getIcon("SearchField.cancelIcon");

		clearLabel = new JLabel();
		if (clearIcon != null) {
			clearLabel.setIcon(clearIcon);
		}

		searchIconLabel = new JLabel(IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-search-16dp.svg", 16));

		dropdownLabel = new JLabel(new TriangleIcon(5, 3));
		dropdownLabel.setVisible(false);

		textField = new LimitedTextField(15);
		{
			// Two documents are swapped into the same field instead of changing its text. Because
			// of this, the hint never shows up in getText and never reaches the listener on
			// textDocument.
			textDocument = new PlainDocument();
			hintDocument = new PlainDocument();

			textField.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {

					// Temporary focus losses, such as switching windows, are ignored. The grey
					// hint appears only when focus really leaves an empty field.
					if (!e.isTemporary()) {
						if (textField.getText().length() == 0) {
							textField.setDocument(hintDocument);
							textField.setForeground(Color.GRAY);
						}
					}
				}

				@Override
				public void focusGained(FocusEvent e) {
					// Focus always restores the real document, even when it is empty, so typing
					// goes into textDocument.
					textField.setDocument(textDocument);
					textField.setForeground(UIManager.getColor("TextField.foreground"));
				}
			});
		}

		{
			searchIconLabel.setBorder(BorderFactory.createEmptyBorder());
			dropdownLabel.setBorder(BorderFactory.createEmptyBorder());
			clearLabel.setBorder(BorderFactory.createEmptyBorder());

			textField.setBorder(BorderFactory.createEmptyBorder());

			searchIconLabel.setOpaque(false);
			dropdownLabel.setOpaque(false);
			clearLabel.setOpaque(false);

			searchIconLabel.setFocusable(false);
			dropdownLabel.setFocusable(false);
			clearLabel.setFocusable(false);

			// Pressing the search icon or the dropdown marker builds a new popup each time from
			// items, with the current selection's radio item checked. Nothing is shown while items
			// is null. The popup is not focusable, so the text field keeps focus.
			MouseAdapter popupMouseListener = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					textField.requestFocus();

					if (items != null) {
						JPopupMenu popupMenu = new JPopupMenu();
						popupMenu.setFocusable(false);

						ButtonGroup buttonGroup = new ButtonGroup();

						for (final SearchItem searchItem : items) {
							JRadioButtonMenuItem item = new JRadioButtonMenuItem(searchItem.getName());

							item.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent arg0) {
									setSelectedItem(searchItem);
								}
							});

							if (searchItem.equals(selectedItem)) {
								item.setSelected(true);
							}

							popupMenu.add(item);
							buttonGroup.add(item);
						}

						// Placed at the panel's left edge, 2 pixels below its bottom.
						popupMenu.show(SearchField.this, 0, SearchField.this.getHeight() + 2);
					}
				}
			};

			searchIconLabel.addMouseListener(popupMouseListener);
			dropdownLabel.addMouseListener(popupMouseListener);

			// Only textDocument is listened to. Hint swaps and hint text updates touch the other
			// document and fire nothing.
			textDocument.addDocumentListener(new DocumentListener() {
				@Override
				public void removeUpdate(DocumentEvent e) {
					documentChanged();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					documentChanged();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					documentChanged();
				}

				private void documentChanged() {
					// Toggle the clear icon enabled/disabled.
					updateClearIcon(textField.getText().length() == 0 ? false : true);

					// Fire the search changed event
					fireSearchChanged();
				}
			});

			clearLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					clearText();
				}
			});

			setOpaque(true);
		}

		// The columns hold a 1dlu gap, the search icon, the dropdown marker, a 2dlu gap, the
		// growing text field, a 1dlu gap, the clear icon and a 1dlu gap. Cells 2, 3, 5 and 7 are
		// the ones used below.
		setLayout(new FormLayout("1dlu, left:pref, left:pref, 2dlu, pref:grow, 1dlu, left:pref, 1dlu", "1dlu, fill:pref:grow, 1dlu"));

		CellConstraints cc = new CellConstraints();

		this.add(searchIconLabel, cc.xy(2, 2));
		this.add(dropdownLabel, cc.xy(3, 2));
		this.add(textField, cc.xy(5, 2));
		this.add(clearLabel, cc.xy(7, 2));
	}

	@Override
	public void updateUI() {
		super.updateUI();

		// Background and border are re-read from the look and feel on every UI change. A
		// SearchField.border entry takes precedence over the plain text field border.
		setBackground(UIManager.getColor("TextField.background"));
		Border border = UIManager.getBorder("SearchField.border");
		if(border != null) {
			setBorder(border);
		} else {
			setBorder(UIManager.getBorder("TextField.border"));
		}
	}

	/**
	 * When disabled, the label shows a SpacerIcon sized from the cancel icon instead of being
	 * hidden, so the label keeps its place in the layout.
	 */
	private void updateClearIcon(boolean isEnabled) {
		Icon clearIcon = UIManager.getIcon("SearchField.cancelIcon");
		SpacerIcon spaceIcon = new SpacerIcon(clearIcon.getIconWidth(), clearIcon.getIconWidth());

		if (isEnabled) {
			clearLabel.setIcon(clearIcon);
		} else {
			clearLabel.setIcon(spaceIcon);
		}
	}

	/**
	 * initComponents must run first, because resetSearch uses the labels and documents it creates.
	 */
	public SearchField() {
		initComponents();
		resetSearch();
	}

	public void setColumns(int columns) {
		textField.setColumns(columns);
	}

	public SearchItem getDefaultItem() {
		return defaultItem;
	}

	public void setDefaultItem(SearchItem defaultItem) {
		this.defaultItem = defaultItem;
	}
	
	public SearchItem getSelectedItem() {
		return selectedItem;
	}
	
	/**
	 * Selects the first item whose key equals key. An unknown key leaves the selection unchanged
	 * and fires nothing. Items must already be set.
	 */
	public void setSelectedKey(String key) {
		for (SearchItem i : items) {
			if(i.getKey().equals(key)) {
				setSelectedItem(i);
				break;
			}
		}
	}

	/**
	 * Listeners are notified before the hint is updated. A null item is allowed and makes the hint
	 * "...".
	 */
	public void setSelectedItem(SearchItem selectedItem) {
		this.selectedItem = selectedItem;
		fireSearchChanged();
		updateHint();

	}

	public SearchItem getSelectedOption() {
		return getSelectedItem();
	}

	public void setSelectedOption(SearchItem option) {
		setSelectedItem(option);
	}

	public void setSelectedOption(String key) {
		setSelectedKey(key);
	}

	public void setOptions(List<SearchItem> options) {
		setItems(options);
	}

	public List<SearchItem> getItems() {
		return items;
	}

	/**
	 * If the old selection's key is in the new list, the list's instance replaces it and is
	 * re-selected with adjusting set, so the hint refreshes without an event. Otherwise
	 * defaultItem, or else the first item, is selected and listeners are notified. An empty list
	 * therefore needs a default item.
	 */
	public void setItems(List<SearchItem> items) {
		this.items = items;

		dropdownLabel.setVisible(items != null);

		boolean found = false;
		for (SearchItem i : items) {
			if (i.equals(selectedItem)) {
				found = true;
				selectedItem = i;
			}
		}

		if (found) {
			adjusting = true;
			setSelectedItem(selectedItem);
		} else if (defaultItem != null) {
			setSelectedItem(defaultItem);
		} else {
			setSelectedItem(items.get(0));
		}

		// Reset afterwards whichever branch ran, so later changes fire again.
		adjusting = false;
	}

	/**
	 * Always reads textDocument, so the hint text is never returned.
	 */
	public String getText() {
		try {
			return textDocument.getText(0, textDocument.getLength());
		} catch (BadLocationException e) {
		}
		return "";
	}

	/**
	 * Each non-empty removal and each non-empty insertion fires the document listener. Replacing
	 * "ab" with "c" therefore notifies search listeners twice, while clearing an already empty
	 * field notifies none.
	 */
	public void setText(String text) {
		try {
			textDocument.remove(0, textDocument.getLength());
			textDocument.insertString(0, text, null);
		} catch (BadLocationException e) {
		}

		// The hint document is shown only when the text is empty and the field lacks focus.
		if (textDocument.getLength() == 0 && textField.hasFocus() == false) {
			textField.setDocument(hintDocument);
			textField.setForeground(Color.GRAY);
		} else {
			textField.setDocument(textDocument);
			textField.setForeground(UIManager.getColor("TextField.foreground"));
		}
	}

	/**
	 * Starting state: the clear icon is blanked, the grey hint is shown, and Escape in the focused
	 * field clears the text.
	 */
	private void resetSearch() {
		// Make sure the clear functionality is disabled.
		updateClearIcon(false);

		textField.setDocument(hintDocument);
		textField.setForeground(Color.GRAY);

		updateHint();

		textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel-search");
		textField.getActionMap().put("cancel-search", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				clearText();
			}
		});
	}

	private void updateHint() {
		try {
			// The Hint - grey
			if (selectedItem != null) {
				hintDocument.remove(0, hintDocument.getLength());
				hintDocument.insertString(0, selectedItem.getName(), null);
			} else {
				hintDocument.remove(0, hintDocument.getLength());
				hintDocument.insertString(0, "...", null);
			}
		} catch (BadLocationException e) {
			log.warn("Failed to update the hint for this search field", e);
		}

	}

	private void clearText() {
		// Requesting focus lets focusGained bring back textDocument even though the text ends up
		// empty.
		textField.requestFocus();
		setText("");
	}

	/**
	 * The listener array alternates class and listener, so it is walked from the end in pairs and
	 * later-added listeners run first. One event is created lazily and shared. Its modifiers come
	 * from the current AWT event when that is an input or action event. adjusting stays true
	 * during the callbacks, so a listener calling setText or setSelectedItem causes no nested
	 * notification.
	 */
	protected void fireSearchChanged() {
		if (!adjusting) {
			adjusting = true;

			ActionEvent actionEvent = null; // lazy evaluation
			Object[] listeners = listenerList.getListenerList();
			long mostRecentEventTime = EventQueue.getMostRecentEventTime();
			int modifiers = 0;
			AWTEvent currentEvent = EventQueue.getCurrentEvent();
			if (currentEvent instanceof InputEvent) {
				modifiers = ((InputEvent) currentEvent).getModifiers();
			} else if (currentEvent instanceof ActionEvent) {
				modifiers = ((ActionEvent) currentEvent).getModifiers();
			}
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					if (actionEvent == null) {
						actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "searchFieldChanged", mostRecentEventTime, modifiers);
					}
					((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
				}
			}

			adjusting = false;
		}

	}

	/**
	 * Adds an <code>ActionListener</code> that is notified when the search changes.
	 *
	 * @param l the <code>ActionListener</code> to be added
	 */
	public void addSearchListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * Removes an <code>ActionListener</code> added with {@link #addSearchListener(ActionListener)}.
	 *
	 * @param l the listener to be removed
	 */
	public void removeSearchListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}
	
}
