/*
 * A compact, undecorated, always-on-top frame for a stopwatch. Its one toolbar row holds pause,
 * stop, start, transfer and edit buttons, an elapsed-time panel bound to the watch, a discard
 * button, and a column of close, maximize and minimize buttons. The window holds no timer logic:
 * callers supply each button's behaviour through the setXxxAction methods once the constructor has
 * built the buttons. The pause, edit, discard, transfer and maximize setters also bind the
 * action's accelerator key on the content pane. resetInputBindings later removes those bindings
 * and detaches the clock panel.
 */
package com.branolio.timing.dialog;

import com.explodingpixels.macwidgets.plaf.UnifiedToolbarButtonUI;
import com.branolio.common.swing.CenteredFrame;
import com.branolio.common.swing.TwoToneLineBorder;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.timing.StopWatch;
import com.branolio.util.WindowsTaskbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang.SystemUtils;

public class MiniTimerWindow extends CenteredFrame {
	private JButton stopButton;
	private JButton pauseButton;
	private JButton startButton;
	private JButton transferButton;
	private JButton editButton;
	private JButton discardButton;
	private ElapsedTimePanel clockPanel;
	private JButton closeButton;
	private JButton minimizeButton;
	private JButton maximizeButton;
	private StopWatch watch;

	public MiniTimerWindow(StopWatch watch) {
		// This must be assigned before createToolbar runs, because createToolbar hands the watch
		// to the ElapsedTimePanel.
		this.watch = watch;
		// With no native title bar, the window's own close, maximize and minimize buttons in the
		// toolbar take its place.
		setUndecorated(true);
		setResizable(false);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createToolbar(), BorderLayout.CENTER);

		bindCancelKey();
	}

	private void bindCancelKey() {
		// These bindings sit on the root pane with WHEN_IN_FOCUSED_WINDOW, so the key works
		// wherever focus is inside the window. resetInputBindings clears only the content pane's
		// maps, so these bindings are not removed.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();

		// On Mac OS X the cancel key is the menu shortcut modifier plus M. The final true makes it
		// fire on key release, not on key press.
		if (SystemUtils.IS_OS_MAC_OSX) {
			// minimize
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
					true), "CANCEL_ACTION_KEY");
		} else {
			// Elsewhere the cancel key is Escape with no modifiers, also fired on release.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "CANCEL_ACTION_KEY");
		}
		actionMap.put("CANCEL_ACTION_KEY", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Clicking the button runs whatever listeners setMinimizeAction added. Until that
				// setter is called, the key does nothing but animate the click.
				minimizeButton.doClick();
			}
		});

	}

	/**
	 * Clears the content pane maps that bindAccelerator fills, leaving the root-pane cancel key in
	 * place, then calls detach on the clock panel.
	 */
	public void resetInputBindings() {
		((JPanel) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
		((JPanel) getContentPane()).getActionMap().clear();

		clockPanel.detach();
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Always-on-top follows visibility, so a hidden window does not keep the flag.
		setAlwaysOnTop(b);
		// The taskbar setup runs once, on the first time the window is shown; later show and hide
		// cycles skip it.
		if (!initialized && b) {
			WindowsTaskbar.configureWindowProperties(this);
			WindowsTaskbar.attachTaskbarButton(this);
			initialized = true;
		}
	}

	/**
	 * This is set after the first setVisible(true) so that the WindowsTaskbar calls are not
	 * repeated.
	 */
	private boolean initialized = false;

	public void setCloseAction(BaseAction action) {
		// The window buttons override setAction to add a listener rather than replace one, so each
		// call adds another listener and earlier ones keep running.
		closeButton.setAction(action);
	}

	public void setMinimizeAction(BaseAction action) {
		minimizeButton.setAction(action);
	}

	public void setMaximizeAction(BaseAction action) {
		maximizeButton.setAction(action);

		// A null button means the accelerator calls the action directly, and only while the action
		// reports itself enabled.
		bindAccelerator((JPanel) getContentPane(), action, null);
	}

	public void setPauseAction(BaseAction action) {
		pauseButton.setAction(action);

		// Passing the button means the accelerator goes through doClick, so the key press shows as
		// a button press.
		bindAccelerator((JPanel) getContentPane(), action, pauseButton);
	}

	public void setEditAction(BaseAction action) {
		editButton.setAction(action);

		bindAccelerator((JPanel) getContentPane(), action, editButton);
	}

	public void setDiscardAction(BaseAction action) {
		discardButton.setAction(action);

		bindAccelerator((JPanel) getContentPane(), action, discardButton);
	}

	public void setTransferAction(BaseAction action) {
		transferButton.setAction(action);

		bindAccelerator((JPanel) getContentPane(), action, transferButton);
	}

	public void setStopAction(BaseAction action) {
		// Stop and start get no accelerator binding here, unlike pause, edit, discard and
		// transfer.
		stopButton.setAction(action);
	}

	public void setStartAction(BaseAction action) {
		startButton.setAction(action);
	}

	private JComponent createToolbar() {
		closeButton = createWindowButton(new ImageIcon(getClass().getResource("close.png")));
		minimizeButton = createWindowButton(new ImageIcon(getClass().getResource("minimize.png")));
		maximizeButton = createWindowButton(new ImageIcon(getClass().getResource("maximize.png")));

		JPanel windowPanel = new JPanel();
		windowPanel.setOpaque(false);
		windowPanel.setLayout(new GridBagLayout());
		// The window buttons stack in one column: close in row 0, then maximize and minimize, each
		// 2 px below the one above.
		windowPanel.add(closeButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		windowPanel.add(maximizeButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		windowPanel.add(minimizeButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		// This empty box in row 3 has weighty 1 and takes any extra height, which keeps the three
		// buttons packed at the top.
		windowPanel.add(Box.createVerticalBox(), new GridBagConstraints(0, 3, 1, 1, 0, 1,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

		stopButton = createToolbarButton();
		pauseButton = createToolbarButton();
		startButton = createToolbarButton();
		transferButton = createToolbarButton();
		editButton = createToolbarButton();
		discardButton = createToolbarButton();
		clockPanel = new ElapsedTimePanel(watch);

		JPanel panel = new JPanel();
		panel.setOpaque(true);
		panel.setBackground(new Color(212, 208, 200));
		panel.setBorder(BorderFactory.createCompoundBorder(
				new TwoToneLineBorder(Color.LIGHT_GRAY, Color.DARK_GRAY), TwoToneLineBorder
						.getInstance()));
		panel.setLayout(new GridBagLayout());
		panel.add(pauseButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
		panel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
		// The 12 px right inset sets the pause/stop/start group apart from the transfer and edit
		// buttons.
		panel.add(startButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 12), 0, 0));
		panel.add(transferButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
		panel.add(editButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		// The clock is the only cell with horizontal weight and BOTH fill, so it takes all
		// leftover width in the row.
		panel.add(clockPanel, new GridBagConstraints(5, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(7, 2, 7, 2), 0, 0));
		panel.add(discardButton, new GridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		// The window button column hugs the top-right corner and stretches to the row's full
		// height.
		panel.add(windowPanel, new GridBagConstraints(7, 0, 1, 1, 0, 1, GridBagConstraints.NORTHEAST,
				GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
		return panel;
	}

	/**
	 * Builds an icon-only toolbar button whose appearance is driven entirely by its action. The
	 * action must supply a non-null Name value, because toString is called on it for the tooltip.
	 */
	private JButton createToolbarButton() {
		JButton button = new JButton() {
			@Override
			protected void configurePropertiesFromAction(Action a) {
				setText("");
				setEnabled(a.isEnabled());
				// no small icons for tool bar.
				setIcon((Icon) a.getValue("LargeIcon"));
				setToolTipText(a.getValue("Name").toString());
			}

			@Override
			protected void actionPropertyChanged(Action action, String propertyName) {
				// Any change to an action property reapplies the whole setup, so changes to
				// enabled, icon or name reach the button at once.
				configurePropertiesFromAction(action);
			}
		};
		button.setOpaque(false);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setUI(new UnifiedToolbarButtonUI());
		return button;
	}

	// creates a window control button (close, minimize, maximize)
	private static JButton createWindowButton(Icon icon) {
		// setAction is overridden without calling super, so the button keeps its own icon and
		// takes no text or enabled state from the action. Each listener it adds calls the action
		// with a null event.
		JButton button = new JButton(icon) {
			public void setAction(final Action action) {
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						action.actionPerformed(null);
					}
				});
			}
		};
		// Not focusable, so clicking a window button does not move keyboard focus onto it.
		button.setFocusable(false);
		// Initialize button from look-and-feel defaults.
		button.setMargin(UIManager.getInsets("MiniView.windowButtonInsets"));
		button.setOpaque(UIManager.getBoolean("MiniView.windowButtonOpaque"));
		Border buttonBorder = UIManager.getBorder("MiniView.windowButtonBorder");
		// If the look and feel defines no border under this key, the button's default border
		// stays.
		if (buttonBorder != null) {
			button.setBorder(buttonBorder);
		}
		return button;
	}

	/**
	 * Binds the action's ACCELERATOR_KEY keystroke on the panel for the whole focused window. The
	 * action's NAME is used as the key in both the input map and the action map, so two actions
	 * with the same name replace each other's binding.
	 */
	public static void bindAccelerator(final JPanel component, final Action action, final JButton button) {
		InputMap inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = component.getActionMap();

		inputMap.put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action.getValue(Action.NAME));
		actionMap.put(action.getValue(Action.NAME), new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				if (button != null) {
					// doClick(200) shows the button pressed for 200 ms and fires its listeners.
					// This routes the key through the button's enabled state and its action.
					button.doClick(200);
				} else {
					if (action.isEnabled()) {
						action.actionPerformed(event);
					}
				}
			}
		});

	}

	public void setClockText(String text) {
		// The text goes to the clock panel's subtitle, not to the elapsed-time display itself.
		clockPanel.setSubtitle(text);
	}

	public void setClockTooltip(String text) {
		clockPanel.setToolTipText(text);
	}
}
