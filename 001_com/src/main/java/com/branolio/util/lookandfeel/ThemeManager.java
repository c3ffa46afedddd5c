/*
 * Picks between a light and a dark look and feel according to a light, dark or system mode.
 * setThemeMode only records the mode and, for the system mode, keeps a single OS theme listener
 * registered that switches look and feel when the OS theme changes. applyThemeMode turns the
 * current mode into a descriptor and installs it through LookAndFeelManager. The light and dark
 * choices start as LookAndFeelManager's first light and first dark entries, and the setters
 * replace them.
 */
package com.branolio.util.lookandfeel;

import com.jthemedetecor.OsThemeDetector;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeManager {
    private static Logger log = LoggerFactory.getLogger(ThemeManager.class.getName());

    public static enum ThemeMode {
        LIGHT("light"),
        DARK("dark"),
        SYSTEM("system");

        private String label;

        ThemeMode(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Unknown or null labels fall back to LIGHT, so fromLabel("bogus") and fromLabel(null)
         * both return LIGHT.
         */
        public static ThemeMode fromLabel(String label) {
            for (ThemeMode themeMode : values())
                if (themeMode.getLabel().equals(label))
                    return themeMode;
            return ThemeMode.LIGHT;
        }
    }

    private static ThemeMode themeMode = ThemeMode.LIGHT;
    private static LafDescriptor lightLaf = LookAndFeelManager.getFirstByDark(false);
    private static LafDescriptor darkLaf = LookAndFeelManager.getFirstByDark(true);
    private static Consumer<Boolean> themeListener;

    public static boolean isSystemThemeSupported() {
        // The && stops before OsThemeDetector is queried on runtimes older than Java 11.
        return SystemUtils.isJavaVersionAtLeast(11.0f) && OsThemeDetector.isSupported();
    }

    public static void setThemeMode(ThemeMode themeMode) {
        ThemeManager.themeMode = themeMode;

        // The null check keeps repeated SYSTEM calls from registering a second listener.
        if (ThemeManager.themeMode.equals(ThemeMode.SYSTEM) && themeListener == null) {
            // The switch is posted to the Swing event thread, and lightLaf or darkLaf are read
            // when it runs, so later setter calls affect following OS theme changes.
            themeListener = isDark -> SwingUtilities.invokeLater(() -> {
                String laf = isDark ? darkLaf.getClassName() : lightLaf.getClassName();
                try {
                    LookAndFeelManager.setLookAndFeel(laf);
                } catch (Exception e) {
                    log.error("Failed to install the look and feel: " + laf, e);
                }
            });
            OsThemeDetector detector = OsThemeDetector.getDetector();
            detector.registerListener(themeListener);
        }
        // Leaving SYSTEM unregisters and clears the listener, so a later return to SYSTEM
        // registers a fresh one.
        if (!ThemeManager.themeMode.equals(ThemeMode.SYSTEM) && themeListener != null) {
            OsThemeDetector detector = OsThemeDetector.getDetector();
            detector.removeListener(themeListener);
            themeListener = null;
        }
    }

    public static void setLightLaf(LafDescriptor lightLaf) {
        ThemeManager.lightLaf = lightLaf;
    }

    public static void setDarkLaf(LafDescriptor darkLaf) {
        ThemeManager.darkLaf = darkLaf;
    }

    public static void applyThemeMode() {
        LafDescriptor laf;
        if (themeMode.equals(ThemeMode.LIGHT))
            laf = lightLaf;
        else if (themeMode.equals(ThemeMode.DARK))
            laf = darkLaf;
        else {
            // SYSTEM mode falls back to the light choice when OS theme detection is unsupported.
            if (isSystemThemeSupported()) {
                if (OsThemeDetector.getDetector().isDark())
                    laf = darkLaf;
                else
                    laf = lightLaf;
            } else
                laf = lightLaf;
        }

        try {
            if (!laf.getClassName().equals(UIManager.getLookAndFeel().getName()))
                LookAndFeelManager.setLookAndFeel(laf.getClassName());
        } catch (Exception e) {
            log.error("Failed to install the look and feel: " + laf.getClassName(), e);
        }
    }
}
