package com.branolio.common.swing;

import com.branolio.common.I18nSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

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

import org.apache.commons.lang.StringUtils;

/**
 * Utility class that installs a set of functionalities on Swing
 * text components. In concrete, the following functionalities
 * have been created:
 * <br><br>
 * <li><b>key bindings</b> - key shortcuts for all undo/redo and context menu (popup)
 * actions have been mapped to their corresponding native shortcuts.</li>
 * <li><b>undo/redo manager</b> - listener that enables atomic redo and in-place undo
 * system-like operations within a particular text component. It's useful when the master component
 * is a JTextArea or similar.
 * <li><b>context menu (popup)</b> - ensures that a customized popup menu is
 * shown under any supported operative system.</li>
 *
 */
public class TextComponentSupport
{
	/**
	 * Keys under which the actions are stored in the component's action and input maps.
	 */
	public static final String UNDO_ACTION_KEY					=	"undo";
	public static final String REDO_ACTION_KEY					=	"redo";
	public static final String CONTEXT_MENU_ACTION_KEY			=	"contextMenu";
	/**
	 * Client property holding the limit as an Integer. Its presence is what marks a component for
	 * limit checks.
	 */
	private static final String CHARACTERS_LIMIT_PROPERTY		=	"charactersLimit";

	public TextComponentSupport()
	{
	}

	/**
	 * Call once per component. A second call adds another document listener and another mouse
	 * listener.
	 */
	public static void install(JTextComponent component)
	{
		TextComponentSupport.installKeyActions(component);
		TextComponentSupport.installMouseListener(component);
	}

	/**
	 * Install the key bindings for undo, redo and context menu contained within
	 * the provided JTextComponent component.
	 *
	 * @param	component		JTextComponent
	 */
	private static void installKeyActions(final JTextComponent component)
	{
		// One undo manager per component, captured by the actions below. It listens only on the
		// document present now, so edits to a document set later are not recorded.
		final UndoManager undoManager = new UndoManager();

		component.getDocument().addUndoableEditListener(new UndoableEditListener()
		{
			@Override
			public void undoableEditHappened(UndoableEditEvent e)
			{
				undoManager.addEdit(e.getEdit());
			}
		});

		component.getActionMap().put(UNDO_ACTION_KEY, new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// canUndo is checked first; an undo that still fails is ignored.
					if (undoManager.canUndo())
					{
						undoManager.undo();
					}
				}
				catch (CannotUndoException ex)
				{
				}
			}

			// isEnabled follows the manager, so the key binding does nothing and the menu item,
			// built fresh for each popup, is disabled when there is nothing to undo.
			@Override
			public boolean isEnabled()
			{
				return undoManager.canUndo();
			}
		});

		//	Ensure Ctrl | CMD + Z for in-place undo actions
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), UNDO_ACTION_KEY);

		component.getActionMap().put(REDO_ACTION_KEY, new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Same guard as undo: redo runs only when possible, and failures are ignored.
					if (undoManager.canRedo())
					{
						undoManager.redo();
					}
				}
				catch (CannotUndoException ex)
				{
				}
			}

			@Override
			public boolean isEnabled()
			{
				return undoManager.canRedo();
			}
		});

		//	Ensure Ctrl + Y or Cmd + Y for atomic redo actions
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), REDO_ACTION_KEY);

		component.getActionMap().put(CONTEXT_MENU_ACTION_KEY, new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Disabled components ignore the Context Menu key.
				if (component.isEnabled())
				{
					component.requestFocus();

					JPopupMenu menu = createContextMenu(component);
					// The magic caret position may be null, in which case the component's location
					// is used instead.
					Point caretPosition = component.getCaret().getMagicCaretPosition();

					if (caretPosition == null)
					{
						caretPosition = component.getLocation();
					}

					// Shown one line height below the point so the menu does not cover that line.
					menu.show(component, caretPosition.x, caretPosition.y + component.getFontMetrics(component.getFont()).getHeight());
				}
			}
		});

		//	Ensure that Context Menu key is also a valid shortcut
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), CONTEXT_MENU_ACTION_KEY);
	}

	/**
	 * Install a mouse listener within the provided JTextComponent
	 * ensuring that a context menu can be displayed under any
	 * supported operative system.
	 *
	 * @param	component	JTextComponent to install context menu.
	 */
	private static void installMouseListener(final JTextComponent component)
	{
		component.addMouseListener(new MouseAdapter()
		{
			// isPopupTrigger is set on press on some platforms and on release on others, so both
			// handlers below check it.
			private void showPopupIfTriggered(MouseEvent e)
			{
				if (e.isPopupTrigger() && component.isEnabled())
				{
					component.requestFocus();
					JPopupMenu menu = createContextMenu(component);
					// Offset 3 pixels right and down from the pointer.
					menu.show(component, e.getX()+3, e.getY()+3);
				}
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				showPopupIfTriggered(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showPopupIfTriggered(e);
			}
		});
	}

	/**
	 * Creates a pre-defined context menu for the provided JTextComponent.
	 *
	 * @param	component	JTextComponent
	 *
	 * @return	a fully configured JPopupMenu
	 */
	private static JPopupMenu createContextMenu(final JTextComponent component)
	{
		// Items reuse the component's actions, so enabling and behaviour match the key bindings.
		// setText after setAction replaces the action name with the localized label.
		final JMenuItem undoMenuItem = new javax.swing.JMenuItem();
		undoMenuItem.setAction(component.getActionMap().get(UNDO_ACTION_KEY));
		undoMenuItem.setText(I18nSupport.getString("text.action.undo"));

		final JMenuItem redoMenuItem = new javax.swing.JMenuItem();
		redoMenuItem.setAction(component.getActionMap().get(REDO_ACTION_KEY));
		redoMenuItem.setText(I18nSupport.getString("text.action.redo"));

		final JSeparator separator1 = new javax.swing.JSeparator();

		final JMenuItem copyMenuItem = new javax.swing.JMenuItem();
		copyMenuItem.setAction(component.getActionMap().get(DefaultEditorKit.copyAction));
		copyMenuItem.setText(I18nSupport.getString("text.action.copy"));

		final JMenuItem cutMenuItem = new javax.swing.JMenuItem();
		cutMenuItem.setAction(component.getActionMap().get(DefaultEditorKit.cutAction));
		cutMenuItem.setText(I18nSupport.getString("text.action.cut"));

		final JMenuItem pasteMenuItem = new javax.swing.JMenuItem();
		pasteMenuItem.setAction(component.getActionMap().get(DefaultEditorKit.pasteAction));
		pasteMenuItem.setText(I18nSupport.getString("text.action.paste"));

		final JSeparator separator2 = new javax.swing.JSeparator();

		final JMenuItem selectAllMenuItem = new javax.swing.JMenuItem();
		selectAllMenuItem.setAction(component.getActionMap().get(DefaultEditorKit.selectAllAction));
		selectAllMenuItem.setText(I18nSupport.getString("text.action.select_all"));

		final JPopupMenu menu = new JPopupMenu();
		menu.add(undoMenuItem);
		menu.add(redoMenuItem);
		menu.add(separator1);
		menu.add(copyMenuItem);
		menu.add(cutMenuItem);
		menu.add(pasteMenuItem);
		menu.add(separator2);
		menu.add(selectAllMenuItem);

		//	Show only Copy & Select All menus if the component is not editable
		undoMenuItem.setVisible(component.isEditable());
		redoMenuItem.setVisible(component.isEditable());
		separator1.setVisible(component.isEditable());
		cutMenuItem.setVisible(component.isEditable());
		pasteMenuItem.setVisible(component.isEditable());
		return menu;
	}

	/**
	 * Sets the limit of characters that can be typed into a text component.
	 * If the text length exceeds this limit a validation error is triggered.
	 *
	 * @param 	component			JTextComponent that will act as characters limit observer.
	 * @param	maxTextLength 		Maximum character limit.
	 */
	public static void setCharactersLimit(JTextComponent component, int maxTextLength)
	{
		// Only stored here. Nothing stops typing past the limit; findExceededComponent and
		// getCharactersLimitMessage report it later.
		component.putClientProperty(CHARACTERS_LIMIT_PROPERTY, maxTextLength);
	}

	/**
	 * Returns the maximum number of characters that can be typed into an observed text component.
	 */
	public static int getCharactersLimit(JTextComponent component)
	{
		// Unboxes the stored Integer, so call it only on components that have a limit set.
		return (Integer)component.getClientProperty(CHARACTERS_LIMIT_PROPERTY);
	}

	/**
	 * Recursively finds all children JTextComponent components that
	 * have been configured with a limit of characters.
	 *
	 * @param	root			component to be searched inside.
	 *
	 * @return	a list with all configured JTextComponent.
	 */
	private static List<JTextComponent> findLimitedTextComponents(Container root)
	{
		// Depth-first, in component order.
		List<JTextComponent> components = new ArrayList<JTextComponent>();

		for (Component component : root.getComponents())
		{
			// A limited text component is collected without searching its children. Other
			// containers, including text components without a limit, are searched recursively.
			if(component instanceof JTextComponent && ((JTextComponent)component).getClientProperty(CHARACTERS_LIMIT_PROPERTY) != null)
			{
				components.add((JTextComponent)component);
			}
			else if (component instanceof Container)
			{
				components.addAll(TextComponentSupport.findLimitedTextComponents((Container)component));
			}
		}

		return components;
	}

	/**
	 * Finds the first JTextComponent that has exceeded its characters limit.
	 *
	 * @param	root		Container with text components to be checked for character limit violations.
	 * @return	a JTextComponent configured with a characters limit with values exceded,
	 * 			null in case no text component have exceeded their limits.
	 */
	public static JTextComponent findExceededComponent(Container root)
	{
		List<JTextComponent> limitedComponents = TextComponentSupport.findLimitedTextComponents(root);

		for (JTextComponent component : limitedComponents)
		{
			// Text exactly at the limit passes; only strictly longer text fails. The first failing
			// component in depth-first order is returned.
			if (component.getText().length() > TextComponentSupport.getCharactersLimit(component))
			{
				return component;
			}
		}

		return null;
	}

	/**
	 * Creates a consistent error message for a particular text component
	 * that has exceeded its characters limit.
	 *
	 * @param	component		JTextComponent that is under validation
	 *
	 * @return	a message describing what is the violation cause.
	 */
	public static String getCharactersLimitMessage(JTextComponent component)
	{
		int currentCount = component.getText().length();
		int characterLimit = TextComponentSupport.getCharactersLimit(component);

		if (currentCount > characterLimit)
		{
			// Fallback label is the first 10 characters in quotes plus "...", e.g. "Lorem
			// ipsu...".
			String componentName = "\"" + StringUtils.left(component.getText(), 10) + "...\"";
			
			if (component.getName() != null)
			{
				// A component name is treated as a resource key for the localized field label.
				componentName = I18nSupport.getString(component.getName());
			}

			// Arguments are the field label, the limit and the overflow, e.g. 130 characters
			// against a limit of 100 gives 30.
			return I18nSupport.getStringWithFormat("common.message.characterslimitexceeded",
				new Object[]{componentName,
				characterLimit,
				currentCount - characterLimit});
		}

		// null when within the limit, the same rule findExceededComponent uses.
		return null;
	}
}
