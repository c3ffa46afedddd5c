/*
 * Adds undo/redo key bindings and a right-click edit menu to any text component. install first
 * registers an UndoManager that records each undoable edit of the component's current document and
 * binds "undo" and "redo" actions to the menu shortcut key with Z and Y. It then adds a mouse
 * listener that builds a new popup from the action map on each popup trigger. The popup reuses
 * those actions along with the editor kit's copy, cut, paste and select-all actions, and hides the
 * editing items when the component is read-only.
 */
package com.branolio.common.swing;

import com.branolio.common.I18nSupport;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class UndoRedoSupport {
	
	public static final String UNDO = "undo";
	public static final String REDO = "redo";
	
	public static void install(JTextComponent textComponent) {
		installUndoRedo(textComponent);
		addPopupMenu(textComponent);
	}
	
	private static void installUndoRedo(final JTextComponent textComponent) {
		// Each call creates one manager, shared by the listener and both actions. It listens only
		// to the document present now, so edits to a document set later through setDocument are
		// not recorded.
		final UndoManager manager = new UndoManager();
		textComponent.getDocument().addUndoableEditListener(new UndoableEditListener() {		
			public void undoableEditHappened(UndoableEditEvent e) {
				manager.addEdit(e.getEdit());
			}
		});
		
		textComponent.getActionMap().put(UNDO, new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				try {
					// Checking canUndo first makes an empty history a no-op; a CannotUndoException
					// is still caught and ignored.
					if (manager.canUndo()) {
						manager.undo();
					}
				} catch (CannotUndoException ex) {
				}
			}
			
			@Override
			public boolean isEnabled() {
				return manager.canUndo();
			}
		});
		// The platform menu shortcut key pairs Z and Y with Ctrl on most systems and Command on
		// Mac OS X.
		int modifierKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, modifierKey), UNDO);

		textComponent.getActionMap().put(REDO, new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				try {
					if (manager.canRedo()) {
						manager.redo();
					}
				} catch (CannotUndoException ex) {
				}
			}
			
			@Override
			public boolean isEnabled() {
				return manager.canRedo();
			}
		});
		textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, modifierKey), REDO);
	}
	
	private static void addPopupMenu(final JTextComponent textComponent) {
		
		textComponent.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
			
			private void showPopup(MouseEvent e) {
				// The trigger is checked on both press and release because platforms differ in
				// which event is the popup trigger. Disabled components get no menu, and focus is
				// requested so that the editor-kit actions act on this component.
				if (e.isPopupTrigger() && textComponent.isEnabled()) {
					textComponent.requestFocus();
					JPopupMenu popup = createPopupMenu(textComponent);
					popup.show(textComponent, e.getX()+3, e.getY()+3);
				}
			}
		});
		
	}
	
	private static JPopupMenu createPopupMenu(JTextComponent textComponent) {
		JMenuItem undoMenuItem = new JMenuItem();
		// Items take their actions from the component's action map, so they share the key
		// bindings' enabled state; the setText call after setAction replaces the action's name
		// with the localized label.
		undoMenuItem.setAction(textComponent.getActionMap().get(UNDO));
		undoMenuItem.setText(I18nSupport.getString("text.action.undo"));
		
		JMenuItem redoMenuItem = new JMenuItem();
		redoMenuItem.setAction(textComponent.getActionMap().get(REDO));
		redoMenuItem.setText(I18nSupport.getString("text.action.redo"));
		
		JSeparator separator0 = new JSeparator();
		
		JMenuItem copyMenuItem = new JMenuItem();
		copyMenuItem.setAction(textComponent.getActionMap().get(DefaultEditorKit.copyAction));
		copyMenuItem.setText(I18nSupport.getString("text.action.copy"));
		
		JMenuItem cutMenuItem = new JMenuItem();
		cutMenuItem.setAction(textComponent.getActionMap().get(DefaultEditorKit.cutAction));
		cutMenuItem.setText(I18nSupport.getString("text.action.cut"));
		
		JMenuItem pasteMenuItem = new JMenuItem();
		pasteMenuItem.setAction(textComponent.getActionMap().get(DefaultEditorKit.pasteAction));
		pasteMenuItem.setText(I18nSupport.getString("text.action.paste"));
		
		JSeparator separator1 = new JSeparator();
		
		JMenuItem selectAllMenuItem = new JMenuItem();
		selectAllMenuItem.setAction(textComponent.getActionMap().get(DefaultEditorKit.selectAllAction));
		selectAllMenuItem.setText(I18nSupport.getString("text.action.select_all"));
		
		// Items are ordered undo, redo, separator, copy, cut, paste, separator, select all; copy,
		// the second separator and select all stay visible even when the component is not
		// editable.
		JPopupMenu popup = new JPopupMenu();
		popup.add(undoMenuItem);
		popup.add(redoMenuItem);
		popup.add(separator0);
		popup.add(copyMenuItem);
		popup.add(cutMenuItem);
		popup.add(pasteMenuItem);
		popup.add(separator1);
		popup.add(selectAllMenuItem);
		
		//if textcomponent isn't editable, remove editable items
		undoMenuItem.setVisible(textComponent.isEditable());
		redoMenuItem.setVisible(textComponent.isEditable());
		separator0.setVisible(textComponent.isEditable());
		cutMenuItem.setVisible(textComponent.isEditable());
		pasteMenuItem.setVisible(textComponent.isEditable());
		
		return popup;
	}
	
}
