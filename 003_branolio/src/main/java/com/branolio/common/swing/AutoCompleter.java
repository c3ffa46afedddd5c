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
 * This class implements an auto completion list shown in a popup below a
 * text field.
 */
public class AutoCompleter {

    /** the completion list. */private JList suggestionList;

    /** The popup that shows the suggestions. */private Popup popup;

    /** Associated text field. */private JTextField field;

    /** Completion items. */private String[] items;

    /**
     * Constructs an AutoCompleter for the specified field. 
     *
     * @param field The text field.
     */
    public AutoCompleter(JTextField field) {
        this(field, null);
    }

    /**
     * Constructs an AutoCompleter for the specified field and with the specified
     * completion items.
     *
     * @param field The text field.
     * @param items The completion items.
     */
    public AutoCompleter(JTextField field, final String[] items) {
        super();

        this.field = field;

        suggestionList = new JList();

        // Fixes the cell size from this prototype, so the list width does not depend on the items.
        suggestionList.setPrototypeCellValue("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
        suggestionList.setAutoscrolls(true);
        // The list never takes focus, so the field keeps the caret and the focus-lost handler does
        // not hide the popup on list clicks.
        suggestionList.setFocusable(false);

        this.field.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // A click while the popup shows hides it. Only a double click opens it.
                if (isPopupShown()) {
                    hidePopup();
                } else {
                    if (e.getClickCount() == 2) {
                        showPopup();
                    }
                }
            }
        });

        suggestionList.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // The first click selects the row, and the selection is then accepted and the
                // popup closed.
                acceptSelection();
                hidePopup();
            }
        });

        this.field.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                // Temporary focus losses, such as switching windows, leave the popup open.
                if (!e.isTemporary()) {
                    hidePopup();
                }
            }
        });

        // A null array is treated like an empty one.
        setItems(items);
    }

    /**
     * Property setter.
     *
     * @param items The completion items.
     */
    public void setItems(final String[] items) {
        this.items = items;

        // Null or empty items give an empty model, and showPopup then does nothing.
        if (items != null && items.length > 0) {
            // The model reads the given array directly, and changes to its contents fire no list
            // events.
            suggestionList.setModel(new AbstractListModel() {

                public int getSize() {
                    return items.length;
                }

                public Object getElementAt(int index) {
                    return items[index];
                }
            });
        } else {
            suggestionList.setModel(new AbstractListModel() {

                public int getSize() {
                    return 0;
                }

                public Object getElementAt(int index) {
                    return null;
                }
            });
        }
    }

    /**
     * Property getter.
     *
     * @return The completion items. 
     */
    public String[] getItems() {
        return items;
    }

    /**
     * Returns true if the popup is showing.
     *
     * @return true if the popup is showing.
     */
    public boolean isPopupShown() {
        // popup is non-null exactly while shown, because hidePopup resets it so showPopup can
        // create a new one.
        return popup != null;
    }

    /**
     * Shows the popup if there are any suggestions.
     */
    public void showPopup() {
        if (suggestionList.getModel().getSize() > 0 && popup == null) {
            // Placed in screen coordinates just below the field; getLocationOnScreen requires the
            // field to be showing.
            popup = PopupFactory.getSharedInstance().getPopup(field,
                    new JScrollPane(suggestionList), field.getLocationOnScreen().x,
                    field.getLocationOnScreen().y + field.getHeight());

            popup.show();
        }
    }

    /**
     * Hides the suggestions list.
     */
    public void hidePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    /**
     * Replaces the text field text with the selected suggestion.
     */
    private void acceptSelection() {
        if (popup != null) {
            Object selected = suggestionList.getSelectedValue();
            if (selected == null) {
                return;
            }
            field.setText(selected.toString());
            field.selectAll();
        }
    }

    /**
     * Installs the auto completer key bindings.
     */
    protected void installKeyBindings() {
        // The constructor does not call this, so these bindings apply only after an explicit call.
        // WHEN_IN_FOCUSED_WINDOW makes the keys act whenever the field's window has focus, not
        // only the field. All bindings fire on key release.
        InputMap inputMap = field.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = field.getActionMap();

        // enter accepts the selection
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                "ENTER_ACTION_KEY");
        actionMap.put("ENTER_ACTION_KEY", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Enter replaces the text but leaves the popup open.
                if (popup != null) {
                    acceptSelection();
                }
            }
        });

        // escape hides the popup
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                "ESC2_ACTION_KEY");
        actionMap.put("ESC2_ACTION_KEY", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        });

        // down key moves the list down
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true),
                "DOWN_ACTION_KEY");
        actionMap.put("DOWN_ACTION_KEY", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (popup != null) {
                    // With no selection (-1) this selects row 0. Past the last row, JList ignores
                    // the out-of-range index.
                    suggestionList.setSelectedIndex(suggestionList.getSelectedIndex() +
                                                    1);
                    suggestionList.ensureIndexIsVisible(suggestionList.getSelectedIndex());
                }
            }
        });

        // up key moves the list up
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "UP_ACTION_KEY");
        actionMap.put("UP_ACTION_KEY", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (popup != null) {
                    suggestionList.setSelectedIndex(suggestionList.getSelectedIndex() -
                                                    1);
                    suggestionList.ensureIndexIsVisible(suggestionList.getSelectedIndex());
                }
            }
        });

        // ctrl-space shows the list
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK,
                true), "OPEN_ACTION_KEY");
        actionMap.put("OPEN_ACTION_KEY", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
    }
}
