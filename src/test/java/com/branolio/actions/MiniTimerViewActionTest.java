package com.branolio.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.MiniWindow;
import com.branolio.ui.DialogKeys;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** View ▸ Mini timer swaps the main window for the mini timer window and back, and the start remembers which. */
class MiniTimerViewActionTest {

    @Test
    void theMiniTimerReplacesTheMainWindowAndTheChoiceIsKept(@TempDir File folder) throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.registerAll(com.branolio.config.AppSettings.allSettings);
        settings.setFile(new File(folder, "branolio.properties"));
        JFrame main = new JFrame();
        MiniWindow[] mini = new MiniWindow[1];
        SwingUtilities.invokeAndWait(() -> mini[0] = new MiniWindow(TimingContext.getInstance().getStopWatch()));
        WindowManager windows = WindowManager.getInstance();
        windows.register(DialogKeys.dialogKey, main);
        windows.register(DialogKeys.frameKey, mini[0]);
        windows.setActiveKey(DialogKeys.dialogKey);
        try {
            SwingUtilities.invokeAndWait(() -> {
                main.setVisible(true);
                new MiniTimerViewAction().actionPerformed(null);
                assertTrue(mini[0].isVisible());
                assertFalse(main.isVisible());
            });
            settings.load();
            assertFalse(settings.getBoolean(com.branolio.config.AppSettings.startWithDefaultView));

            SwingUtilities.invokeAndWait(() -> {
                new MiniTimerViewAction().actionPerformed(null);
                assertTrue(main.isVisible());
                assertFalse(mini[0].isVisible());
            });
            settings.load();
            assertTrue(settings.getBoolean(com.branolio.config.AppSettings.startWithDefaultView));
        } finally {
            windows.unregister(DialogKeys.dialogKey);
            windows.unregister(DialogKeys.frameKey);
            main.dispose();
            mini[0].dispose();
        }
    }
}
