/*
 * Switches WindowManager between the secondary view (the main window) and the primary view (the
 * mini timer). It saves the bounds of the window being left and a start-view flag into the
 * settings, and persists them before any window changes. Afterwards the action's label and large
 * icon are updated to name the next switch target.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowKey;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.widgets.WindowBounds;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Toggles between the primary and secondary views of the application
 */
public class SwitchViewAction extends BaseAction {

	/**
	 * The expand icon is shown while the primary view is current, paired with the main-window
	 * label.
	 */
	private final ImageIcon expandIcon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/minitimer-expand.png"));

	/**
	 * The shrink icon is shown while the secondary view is current, paired with the mini-timer
	 * label.
	 */
	private final ImageIcon shrinkIcon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/minitimer-shrink.png"));

	public SwitchViewAction() {
		super(I18nSupport.getString("application.action.switchview.minitimer"));
		putValue("LargeIcon", expandIcon);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// Initialises the label and icon as if the secondary view were current, that is, as after
		// switching away from the primary view.
		applyViewState(ToolbarActions.primary);
	}

	@Override
	public void perform() {
		WindowKey previousView = WindowManager.getInstance().getCurrentKey();
		WindowKey targetView = previousView;
		// Leaving the secondary view stores its frame bounds in uiWindowBounds and clears
		// startWithDefaultView. Leaving the primary view stores its bounds in uiWindowMiniBounds
		// and sets that flag.
		if (previousView.equals(ToolbarActions.secondary)) {
			targetView = ToolbarActions.primary;
			WindowBounds.saveBounds(WindowManager.getInstance().getFrame(ToolbarActions.secondary), PreferenceKeys.uiWindowBounds);
			Settings.getInstance().setValue(PreferenceKeys.startWithDefaultView, Boolean.valueOf(false));
		} else {
			targetView = ToolbarActions.secondary;
			WindowBounds.saveBounds(WindowManager.getInstance().getFrame(ToolbarActions.primary), PreferenceKeys.uiWindowMiniBounds);
			Settings.getInstance().setValue(PreferenceKeys.startWithDefaultView, Boolean.valueOf(true));
		}
		// The settings are saved before any frame is hidden, so both the bounds and the start-view
		// choice are persisted before the switch.
		Settings.getInstance().save();
		// The old frame is hidden before the key changes, because getCurrentFrame follows the
		// current key.
		WindowManager.getInstance().getCurrentFrame().setVisible(false);
		WindowManager.getInstance().setCurrentKey(targetView);
		WindowManager.getInstance().bringToFront();
		if (targetView.equals(ToolbarActions.primary)) {
			// The primary frame takes only the size stored in uiWindowMiniBounds; the location is
			// not applied here.
			WindowManager.getInstance().getCurrentFrame().setSize(((Rectangle) PreferenceKeys.uiWindowMiniBounds.getValue()).getSize());
		}
		applyViewState(previousView);
	}

	private void applyViewState(WindowKey previousView) {
		// True when the secondary view is now current. The label then names the mini timer, which
		// is the next switch target.
		boolean isSecondary = previousView.equals(ToolbarActions.primary);
		if (isSecondary) {
			putValue(Action.NAME, I18nSupport.getString("application.action.switchview.minitimer"));
			putValue("LargeIcon", shrinkIcon);
		} else {
			putValue(Action.NAME, I18nSupport.getString("application.action.switchview.mainwindow"));
			putValue("LargeIcon", expandIcon);
		}
	}

}
