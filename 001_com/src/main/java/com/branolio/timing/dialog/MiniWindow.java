/*
 * Undecorated, fixed-size, draggable frame that shows a compact stop watch bar. Pause, start, edit
 * and save buttons sit on the left, the elapsed time panel in the middle, then reset, and a column
 * of close, maximize and minimize buttons on the right. The buttons start empty and receive their
 * behaviour later through the set…Action methods. Several of these also register the action's
 * accelerator key on the content pane through bindShortcut(). When shown, the frame stays on top
 * as long as keepOnTop is set, and it is attached to the taskbar on its first display.
 */
package com.branolio.timing.dialog;

import com.branolio.common.swing.action.BaseAction;
import com.explodingpixels.macwidgets.plaf.UnifiedToolbarButtonUI;
import com.branolio.common.swing.CenteredFrame;
import com.branolio.common.swing.ConsumerPanel;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.SolidBorder;
import com.branolio.util.widgets.WindowDragger2;
import com.branolio.timing.StopWatch;
import com.branolio.util.TaskbarIntegration;
import com.formdev.flatlaf.util.ColorFunctions;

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
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang.SystemUtils;

public class MiniWindow extends CenteredFrame {
	private JButton startAction;
	private JButton pauseAction; 
	private JButton resetAction;
	private JButton editAction; 
	private JButton saveAction;
	private ElapsedTimePanel timerPanel;
	
	private JButton closeButton;
	private JButton minimizeButton;
	private JButton maximizeButton;
	
	private StopWatch stopWatch;
	
	/**
	 * Read in setVisible(), so a change takes effect the next time visibility is set.
	 */
	private boolean keepOnTop;
	/**
	 * Guards the one-time taskbar attachment. It is set only after the first time the frame is
	 * made visible.
	 */
	private boolean centered = false;
	
	public MiniWindow(StopWatch stopWatch) {
		this.stopWatch = stopWatch;
		
		this.keepOnTop = true;
		
		// By default, no decoration
		setUndecorated(true);
		// With no decoration the frame has no native title bar, so dragging depends on the
		// listener installed below.
		setResizable(false);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buildContent(), BorderLayout.CENTER);
		
		bindEscapeKey();
		installDragListener();
	}
	
	private void installDragListener() {
		WindowDragger2.install(this);
	}
	
	/**
	 * The platform key, Cmd+M on macOS or Escape elsewhere, triggers the minimize button, so it
	 * runs whatever action was set with setMinimizeAction().
	 */
	private void bindEscapeKey() {
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();
		
		// Cmd + M on Mac OS or Escape on everything else
		if (SystemUtils.IS_OS_MAC_OSX) {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, 
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "CANCEL_ACTION_KEY");
		} else {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL_ACTION_KEY");
		}
		actionMap.put("CANCEL_ACTION_KEY", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				minimizeButton.doClick();
			}
		});
	}
	
	public void release() {
		((JPanel)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
		((JPanel)getContentPane()).getActionMap().clear();
		
		timerPanel.detach();
	}
	
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		
		// Always-on-top is cleared when the frame is hidden and set on show only while keepOnTop
		// is true.
		setAlwaysOnTop(b && keepOnTop);
		
		if (!centered && b) {
			TaskbarIntegration.attachToFrame(this);
			centered = true;
		}
	}
	
	public void setKeepOnTop(boolean keepOnTop) {
		this.keepOnTop = keepOnTop;
	}
	
	public boolean isKeepOnTop() {
		return keepOnTop;
	}

	/**
	 * The buttons are created in the constructor, so these setters may be called any time after
	 * construction.
	 */
	public void setCloseAction(BaseAction action) {
		closeButton.setAction(action);
	}
	
	public void setMinimizeAction(BaseAction action) {
		minimizeButton.setAction(action);
	}
	
	/**
	 * Passing no button makes the shortcut call the action directly, and only when it is enabled.
	 */
	public void setMaximizeAction(BaseAction action) {
		maximizeButton.setAction(action);
		bindShortcut((JPanel) getContentPane(), action, null);
	}
	
	/**
	 * With a button passed, the shortcut simulates a click on it, so the pressed look is shown.
	 */
	public void setPauseAction(BaseAction action) {
		pauseAction.setAction(action);
		bindShortcut((JPanel) getContentPane(), action, pauseAction);
	}

	public void setSaveAction(BaseAction action) {
		saveAction.setAction(action);
		bindShortcut((JPanel) getContentPane(), action, saveAction);
	}
	
	/**
	 * Clicking the time panel and pressing the accelerator both run this action.
	 */
	public void setTimerAction(BaseAction action) {
		timerPanel.setClickAction(action);
		bindShortcut((JPanel) getContentPane(), action, null);
	}

	public void setEditAction(BaseAction action) {
		editAction.setAction(action);
		bindShortcut((JPanel) getContentPane(), action, editAction);
	}
	
	/**
	 * Start and reset get no keyboard shortcut here.
	 */
	public void setStartAction(BaseAction action) {
		startAction.setAction(action);
	}
	
	public void setResetAction(BaseAction action) {
		resetAction.setAction(action);
	}

	
	
	private JComponent buildContent() {
		// Window buttons
		closeButton = createWindowButton(
				IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-window-close-8dp.svg", 8));
		minimizeButton = createWindowButton(
				IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-window-minimize-8dp.svg", 8)); 
		maximizeButton = createWindowButton(
				IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-window-maximize-8dp.svg", 8)); 

		// Window buttons in a panel
		final JPanel windowButtonPanel = new JPanel();
		windowButtonPanel.setOpaque(false);
		windowButtonPanel.setLayout(new GridBagLayout());
		windowButtonPanel.add(closeButton, 
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 
						new Insets(0, 0, 0, 0), 0, 0));
		windowButtonPanel.add(maximizeButton,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 
						new Insets(2, 0, 0, 0), 0, 0));
		windowButtonPanel.add(minimizeButton,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 
						new Insets(2, 0, 0, 0), 0, 0));
		
		// Push up
		windowButtonPanel.add(Box.createVerticalBox(), 
				new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, 
						new Insets(0, 0, 0, 0), 0, 0));
		
		startAction = createToolbarButton(); 
		pauseAction = createToolbarButton(); 
		resetAction = createToolbarButton();
		editAction = createToolbarButton();
		saveAction = createToolbarButton();
		
		timerPanel = new ElapsedTimePanel(stopWatch);
		
		// The callback colours the bar from the look-and-feel "control" colour. It is lightened by
		// 6% in dark mode and darkened by 6% otherwise. The border is darkened by 8% in dark mode
		// and 19% otherwise.
		final JPanel panel = new ConsumerPanel(component -> {
			Color c = UIManager.getColor("control");

			if (SolidBorder.isDark()) {
				component.setBackground(ColorFunctions.lighten(c, 0.06f));
			} else {
				component.setBackground(ColorFunctions.darken(c, 0.06f));
			}
			
			component.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, 
					ColorFunctions.darken(c, SolidBorder.isDark() ? 0.08f : 0.19f)));
		});
		panel.setLayout(new GridBagLayout());
		panel.add(pauseAction,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
						new Insets(2, 2, 2, 0), 0, 0));
		// Grid column 2 is left empty, so edit and save follow start directly. The timer in column
		// 5 is the only item with weight, so it takes all spare width.
		panel.add(startAction,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
						new Insets(2, 0, 2, 2), 0, 0));
		panel.add(editAction,
				new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
						new Insets(2, 2, 2, 0), 0, 0));
		panel.add(saveAction,
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
						new Insets(2, 2, 2, 2), 0, 0));
		panel.add(timerPanel,
				new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
						new Insets(7, 2, 7, 2), 0, 0));
		panel.add(resetAction,
				new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
						new Insets(2, 2, 2, 2), 0, 0));
		panel.add(windowButtonPanel,
				new GridBagConstraints(7, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, 
						new Insets(2, 2, 2, 2), 0, 0));
		
		return panel;
	}
	
	/**
	 * Toolbar buttons show only icons. The action's name becomes the tooltip.
	 */
	private JButton createToolbarButton() {
		JButton b = new JButton() {
			@Override
			protected void configurePropertiesFromAction(Action a) {
				setText("");
				setEnabled(a.isEnabled());
				setIcon((Icon) a.getValue("LargeIcon"));
				setDisabledIcon((Icon) a.getValue("LargeDisabledIcon"));
				setToolTipText(a.getValue(Action.NAME).toString());
			}
			
			// Any change to the action re-applies all properties, so enabled state and icons stay
			// in step with it.
			@Override
			protected void actionPropertyChanged(Action action, String propertyName) {
				configurePropertiesFromAction(action);
			}
			
			// Keeps the unified toolbar UI even when the look and feel is updated.
			@Override
			public void updateUI() {
				setUI(new UnifiedToolbarButtonUI());
			}
		};
		
		b.setOpaque(false);
		b.setBorder(BorderFactory.createEmptyBorder());
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setRolloverEnabled(true);
		b.setContentAreaFilled(false);
		b.setUI(new UnifiedToolbarButtonUI());
		return b;
	}
	
	
	/**
	 * Window buttons keep their own icon and ignore the action's properties. setAction only adds a
	 * listener that runs the action with a null event, so each further call adds another listener.
	 */
	private static JButton createWindowButton(Icon icon) {
		JButton b = new JButton(icon) {
			@Override
			public void setAction(final Action a) {
				addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent evt) {
						a.actionPerformed(null);
					}
				});
			}
		};
		
		// Not focusable, so clicking them leaves keyboard focus where it was.
		b.setFocusable(false);
		b.setMargin(UIManager.getInsets("MiniView.windowButtonInsets"));
		b.setOpaque(UIManager.getBoolean("MiniView.windowButtonOpaque"));
		
		// A border from the look and feel is applied only when one is defined.
		Border border = UIManager.getBorder("MiniView.windowButtonBorder");
		if (border != null) {
			b.setBorder(border);
		}
		
		return b;
	}
	
	/**
	 * Maps the action's accelerator key to its name in the panel's focused-window input map, and
	 * maps that name to a wrapper action. A later action with the same name replaces the earlier
	 * binding.
	 */
	public static void bindShortcut(JPanel panel, final Action action, final JButton button) {
		InputMap inputMap = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = panel.getActionMap();
		
		inputMap.put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action.getValue(Action.NAME));
		actionMap.put(action.getValue(Action.NAME), new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				if (button != null) {
					// Simulate the button interaction
					button.doClick(200);
				} else {
					if (action.isEnabled()) {
						action.actionPerformed(e);
					}
				}
			}
		});
	}

	public void setTimerCaption(String caption) {
		this.timerPanel.setSubtitle(caption);
	}
	
	/**
	 * Delegates to the time panel, which places the tooltip on its caption label.
	 */
	public void setTimerTooltip(String text) {
		this.timerPanel.setToolTipText(text);
	}
}
