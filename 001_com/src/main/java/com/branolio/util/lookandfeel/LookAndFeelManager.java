/*
 * Keeps the per-platform list of offered look and feels, built once when the class loads, and
 * installs one by class name. setLookAndFeel sets it in UIManager, runs the matching descriptor's
 * overrides and dark flags, then refreshes two known top-level windows and all windows they own.
 * listByDark and getFirstByDark filter that list by darkness, keeping list order.
 */
package com.branolio.util.lookandfeel;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.swing.ColoredIcon;
import com.branolio.common.swing.SolidBorder;
import com.branolio.ui.DialogKeys;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookAndFeelManager {
	private static Logger log = LoggerFactory.getLogger(LookAndFeelManager.class.getName());

	private static List<LafDescriptor> lookAndFeels = new ArrayList<>();

	static {
		//look and feels offered on each platform
		if (SystemUtils.IS_OS_MAC_OSX)
			lookAndFeels.addAll(Arrays.asList(new MacFlatLightLaf(), new FlatLightLaf(), new AquaLaf(),
					new MacFlatDarkLaf(), new FlatDarkLaf()));
		else if (SystemUtils.IS_OS_WINDOWS) {
			// An unparsable version stays at 1.0, which fails the check below and leaves
			// WindowsLaf out; 6.1 or 10.0 include it, while 6.0 does not.
			float osVersion = 1.0f;
            String version = System.getProperty("os.version");
			try {
				osVersion = Float.parseFloat(version);
            } catch (Exception e) {
                log.warn("Failed to parse Windows version number " + version, e);
            }
			if (osVersion > 6.0f) //Windows 7 or later
				lookAndFeels.addAll(Arrays.asList(new FlatLightLaf(), new WindowsLaf(), new FlatDarkLaf()));
			else
				lookAndFeels.addAll(Arrays.asList(new FlatLightLaf(), new FlatDarkLaf()));
		}
		else
			lookAndFeels.addAll(Arrays.asList(new FlatLightLaf(), new FlatDarkLaf()));
	}

	public static void setLookAndFeel(String className) {
		try {
			UIManager.setLookAndFeel(className);

			// A class name missing from the platform list gets only the stock look and feel, with
			// no theme overrides and no dark flags set.
			LafDescriptor laf = findLookAndFeel(className);
			if (laf != null) {
				laf.applyTheme();
				ColoredIcon.setDarkMode(laf.isDark());
				SolidBorder.setDark(laf.isDark());
			}

			// This runs after the new defaults are in place, so updateComponentTreeUI rebuilds
			// existing components with them; an exception earlier in the try skips the refresh.
			updateWindowTree(WindowManager.getInstance().findFrame(DialogKeys.dialogKey));
			updateWindowTree(WindowManager.getInstance().findFrame(DialogKeys.frameKey));
		} catch (Exception e) {
			log.warn("Failed to install the look and feel " + className, e);
		}
    }

    private static void updateWindowTree(Window window) {
        if (window == null)
            return;
        SwingUtilities.updateComponentTreeUI(window);
        for (Window ownedWindow : window.getOwnedWindows())
            updateWindowTree(ownedWindow);
    }

    public static LafDescriptor findLookAndFeel(String className) {
        for (LafDescriptor laf : lookAndFeels) {
            if (laf.getClassName().equals(className))
                return laf;
        }
        return null;
    }

	public static LafDescriptor[] listByDark(boolean isDark) {
		List<LafDescriptor> filteredLaf = new ArrayList<>();
		for (LafDescriptor laf : lookAndFeels)
			if (laf.isDark() == isDark)
				filteredLaf.add(laf);
		return filteredLaf.toArray(new LafDescriptor[0]);
	}

	public static LafDescriptor getFirstByDark(boolean isDark) {
		// Every platform branch adds at least one light and one dark entry, so index 0 exists. The
		// first match in list order wins, for example MacFlatDarkLaf on macOS.
		return listByDark(isDark)[0];
	}
}
