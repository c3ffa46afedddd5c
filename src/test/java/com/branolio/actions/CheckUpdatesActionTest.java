/*
 * Tests the update check against an HTTP server started on a loopback port that the system picks.
 * The settings are pointed at a properties file in a temp folder and at that server, and a frame
 * is registered as the current window. The action then runs twice on the Swing thread: the first
 * run reaches the server, which answers "true,4.1", and the second runs after the server is
 * stopped. A helper thread from TestRepository presses Cancel on each dialog and records the
 * messages shown. Those messages, the query sent and the stored last version are compared at the
 * end.
 */
package com.branolio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.Main;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.repository.TestRepository;
import com.branolio.ui.DialogKeys;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help ▸ Check for updates asks the update server that the settings name (here one on this
 * machine), shows the newer version it answers and keeps it; a server that can't be reached is
 * reported.
 */
class CheckUpdatesActionTest {

	@Test
	void theServerInTheSettingsIsAskedAndItsAnswerShown(@TempDir File folder) throws Exception {
		I18nSupport.setBundleName("branolio_i18n");
		AppSettings settings = AppSettings.getInstance();
		settings.registerAll(com.branolio.config.AppSettings.allSettings);
		settings.setFile(new File(folder, "branolio.properties"));
		List<String> asked = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back for the URL; backlog 0
		// leaves the queue length to the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request's query string is recorded, so the final check sees both what the action
		// sent and how many requests reached the server.
		server.createContext("/update.php", exchange -> {
			asked.add(exchange.getRequestURI().getQuery());
			byte[] body = "true,4.1".getBytes(StandardCharsets.US_ASCII);
			// The length is given exactly, so the body ends after these bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		settings.setValue(com.branolio.config.AppSettings.autoUpdateServer, "http://127.0.0.1:" + server.getAddress().getPort());
		JFrame frame = new JFrame();
		WindowManager.getInstance().register(DialogKeys.dialogKey, frame);
		WindowManager.getInstance().setCurrentKey(DialogKeys.dialogKey);
		List<Object> shown = new ArrayList<Object>();
		// Cancel, not Upgrade: upgrading quits the program
		Thread answerer = TestRepository.answer(I18nSupport.getString("common.action.cancel"), shown);
		try {
			// invokeAndWait returns only after the action has finished on the Swing thread, so the
			// server is stopped after the first check; stop(0) waits for nothing, and the second
			// check finds no listener.
			SwingUtilities.invokeAndWait(() -> new CheckUpdatesAction().actionPerformed(null));
			server.stop(0);
			SwingUtilities.invokeAndWait(() -> new CheckUpdatesAction().actionPerformed(null));
		} finally {
			// Interrupting in finally ends the answer thread even when an action throws.
			answerer.interrupt();
			SwingUtilities.invokeAndWait(frame::dispose);
		}

		// One query only: the second check never reached the server.
		assertEquals(List.of("version=" + Main.APPLICATION_VERSION), asked);
		// The messages come in run order, and the failure message carries the connection error's
		// text.
		assertEquals(List.of(I18nSupport.getStringWithFormat("update.message.newversion", new Object[] {"4.1"}),
				I18nSupport.getStringWithFormat("update.message.checkfailed", new Object[] {"Connection refused"})), shown);
		assertEquals("4.1", settings.getString(com.branolio.config.AppSettings.autoUpdateLastVersion));
	}
}
