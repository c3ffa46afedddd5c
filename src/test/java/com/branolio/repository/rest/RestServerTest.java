/*
 * Tests the built-in REST server end to end: serve creates a repository with an administrator
 * "admin" whose password is "secret" and a client "Client A", then enables the server on a free
 * loopback port. The tests call it through ServerClient, through Restlet ClientResource pages
 * posting browser-style forms, through the program's Swing dialogs, and, for synchronization,
 * against a second JVM started from main that is driven over its standard input and output. Each
 * test must call stop, which turns the server off and closes the repository, before another test
 * calls serve. Global state that tests change (AppSettings values, IPFilter, Restlet's registered
 * converters, the settings file) is restored in finally blocks.
 */
package com.branolio.repository.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.JournalChanges;
import com.branolio.data.Person;
import com.branolio.data.PersonInvitation;
import com.branolio.data.PersonInvitationStatus;
import com.branolio.data.PersonRole;
import com.branolio.data.PasswordResetTokenRepository;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.hsqldb.migration.MigrationUtils;
import com.branolio.ui.invitation.InvitationDialog;
import com.branolio.ui.invitation.PasswordHasher;
import com.branolio.ui.invitation.PersonTable;
import com.branolio.ui.sync.SynchronizationManager;
import com.branolio.ui.server.ServerSettingsDialog;
import com.branolio.ui.sync.ServerLoginDialog;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.restlet.Context;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.MediaType;
import org.restlet.engine.Engine;
import org.restlet.engine.converter.ConverterHelper;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * The built-in server as the program starts it (Repository.setServerEnabled on an open repository, which runs
 * MainComponent), called through ServerClient as a desktop client calls it.
 */
class RestServerTest {

	/** Opens a repository with an administrator "admin" whose password is "secret", and serves it on a free port. */
	private static URL serve(File folder) throws Exception {
		Repository repository = Repository.getInstance();
		repository.create(folder);
		repository.migrate(folder, null);
		repository.open(folder, "admin", true);
		Business business = new Business();
		business.setName("Acme");
		business.setDefaultCurrency(java.util.Currency.getInstance("USD"));
		business.setCreated(new Date());
		repository.getDAOAccess().getBusinessDAO().addBusiness(business);
		// The administrator gets a real password hash, so HTTP Basic logins with "secret" succeed.
		repository.getDAOAccess().getPersonDAO().addPerson(business, new Person("admin", "Admin", "",
				PasswordHasher.hashPassword("secret".toCharArray()), true, PersonRole.ADMIN));
		// A known client that the tests look for in the server's journal changes and in the copies
		// made from them.
		Client client = new Client();
		client.setName("Client A");
		repository.getDAOAccess().getClientDAO().addClient(business, client);

		int port;
		// Binding port 0 on the loopback address lets the system choose an unused port; the socket
		// is closed at once so the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// The port is set before the server is enabled, so the server starts listening on it.
		repository.setServerPort(port);
		repository.setServerEnabled(true);
		return new URL("http://127.0.0.1:" + port);
	}

	private static void stop() {
		// The server is turned off before the repository it serves is closed.
		Repository.getInstance().setServerEnabled(false);
		Repository.getInstance().close();
	}

	@Test
	void clientLogsInAndReadsTheServersChangesAndAWrongPasswordIsRefused(@TempDir File folder) throws Exception {
		URL url = serve(folder);
		try {
			// verifyCredentials signals failure by throwing, so this call passing is the check
			// that the login works.
			ServerClient.verifyCredentials(url, "admin", "secret".toCharArray());
			assertEquals(MigrationUtils.getApplicationMigrationVersion(),
					ServerClient.getRepositoryVersion(url, "admin", "secret".toCharArray()));

			// Asking for changes from 0 returns the data that serve added, including Client A.
			JournalChanges changes = ServerClient.retrieveJournalChanges(url, "admin", "secret".toCharArray(), 0L);
			assertTrue(changes.getClients().stream().anyMatch(c -> "Client A".equals(c.getName())));

			ResourceException wrong = assertThrows(ResourceException.class,
					() -> ServerClient.verifyCredentials(url, "admin", "wrong".toCharArray()));
			// A wrong password and an unknown username both get 401.
			assertEquals(401, wrong.getStatus().getCode());
			ResourceException unknown = assertThrows(ResourceException.class,
					() -> ServerClient.verifyCredentials(url, "nobody", "secret".toCharArray()));
			assertEquals(401, unknown.getStatus().getCode());
		} finally {
			stop();
		}
	}

	@Test
	void aPersonChangedOnAClientAndSynchronisedKeepsItsPasswordOnTheServer(@TempDir File folder) throws Exception {
		URL url = serve(folder);
		try {
			// The client's copy of the person comes without its password hash; its name is changed and sent back.
			Person admin = ServerClient.retrieveJournalChanges(url, "admin", "secret".toCharArray(), 0L).getPeople().get(0);
			admin.setName("Ann Admin");
			JournalChanges changes = new JournalChanges();
			changes.setPeople(new ArrayList<>(List.of(admin)));
			// The synchronization result must list no errors.
			assertTrue(ServerClient.synchronizeJournalChanges(url, "admin", "secret".toCharArray(), changes).getErrors().isEmpty());

			assertEquals("Ann Admin", Repository.getInstance().getData().getPersonByUsername("admin").getName());
			// Logging in with "secret" still works, so the server kept its stored hash and did not
			// overwrite it with the missing one.
			ServerClient.verifyCredentials(url, "admin", "secret".toCharArray());
		} finally {
			stop();
		}
	}

	@Test
	void trustedAddressesLetOnlyTheListedCallersIn(@TempDir File folder) throws Exception {
		URL url = serve(folder);
		try {
			IPFilter.setEnabled(true);
			IPFilter.setTrustedIPs(List.of("192.0.2.7"));
			ResourceException refused = assertThrows(ResourceException.class,
					() -> ServerClient.verifyCredentials(url, "admin", "secret".toCharArray()));
			// The caller is refused with 403, even though the credentials are right.
			assertEquals(403, refused.getStatus().getCode());

			IPFilter.setTrustedIPs(List.of("192.0.2.7", "127.0.0.1"));
			ServerClient.verifyCredentials(url, "admin", "secret".toCharArray());
		} finally {
			// IPFilter is static, so it is turned off again to keep the filter out of later tests.
			IPFilter.setEnabled(false);
			stop();
		}
	}

	/** A form as a browser posts it. */
	private static StringRepresentation form(String encoded) {
		// The text must already be URL-encoded, as the %40 in the callers' e-mail addresses shows.
		return new StringRepresentation(encoded, MediaType.APPLICATION_WWW_FORM);
	}

	@Test
	void withoutALicenceKeyTheOneSeatIsTakenSoNoPersonIsAddedOrActivatedAndNoInvitationSent(@TempDir File folder) throws Exception {
		AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
		// Resetting the serial number leaves the server without a licence key, which gives it a
		// single seat.
		AppSettings.getInstance().resetValue(com.branolio.config.AppSettings.serialNumber);
		// The bundle supplies the page texts that the assertions search for, such as "Users limit
		// reached: 1".
		I18nSupport.setBundleName("branolio_i18n");
		URL url = serve(folder);
		try {
			// The server's people page, as an administrator adds a person in the browser: one seat, held by the admin.
			ClientResource page = new ClientResource(new Context(), url + "/people/");
			page.setChallengeResponse(new ChallengeResponse(ChallengeScheme.HTTP_BASIC, "admin", "secret".toCharArray()));
			String answer = page.post(
					form("name=Bob&username=bob&email=bob%40example.com&role=COWORKER&password=pw&confirm_password=pw")).getText();
			// The refusal comes back as text in the page rather than as an error status, so the
			// page text is searched.
			assertTrue(answer.contains("Users limit reached: 1"), answer);
			assertEquals(null, Repository.getInstance().getData().getPersonByUsername("bob"));

			// Nor may an inactive person be made active on the person's page; a role changes without taking a seat.
			Person carol = new Person("carol", "Carol", "carol@example.com", "", false, PersonRole.COWORKER);
			// Carol is stored through the DAO as an inactive person, so the seat limit is tried
			// only by the web form below.
			Repository.getInstance().getDAOAccess().getPersonDAO().addPerson(Repository.getInstance().getData(), carol);
			ClientResource person = new ClientResource(new Context(), url + "/people/" + carol.getId());
			person.setChallengeResponse(new ChallengeResponse(ChallengeScheme.HTTP_BASIC, "admin", "secret".toCharArray()));
			answer = person.post(form("name=Carol&email=carol%40example.com&role=COWORKER&active=true")).getText();
			assertTrue(answer.contains("Users limit reached: 1"), answer);
			// The form has no active field, so only the role changes; the two assertions below
			// show it was saved and Carol is still inactive.
			person.post(form("name=Carol&email=carol%40example.com&role=MANAGER"));
			carol = Repository.getInstance().getData().getPersonByUsername("carol");
			assertEquals(PersonRole.MANAGER, carol.getRole());
			assertEquals(false, carol.getActive());

			assertEquals(0, InvitationDialog.getRemainingInvitations());
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialNumber, "not-a-key");
			// An invalid key counts the same as no key: no invitations remain, and only one user
			// is licensed.
			assertEquals(0, InvitationDialog.getRemainingInvitations());
			assertEquals(1, PersonTable.getLicensedUserCount());
		} finally {
			// The serial number is reset again, because AppSettings is shared by every test in the
			// JVM.
			AppSettings.getInstance().resetValue(com.branolio.config.AppSettings.serialNumber);
			stop();
		}
	}

	@Test
	void anInvitedPersonCreatesTheAccountOnceWithTheInvitationsRole(@TempDir File folder) throws Exception {
		I18nSupport.setBundleName("branolio_i18n");
		URL url = serve(folder);
		try {
			// The token becomes the last path segment of the invitation page, /invitations/t0ken.
			PersonInvitation invitation = new PersonInvitation("Dan", "dan@example.com", "t0ken", PersonRole.MANAGER,
					PersonInvitationStatus.PENDING);
			invitation.setCreated(new Date());
			Repository.getInstance().getDAOAccess().getPersonInvitationDAO()
					.addPersonInvitation(Repository.getInstance().getData(), invitation);
			ClientResource page = new ClientResource(new Context(), url + "/invitations/t0ken");
			assertTrue(page.get().getText().contains("Choose your username"));
			// The form carries no role, so the MANAGER role checked below can only come from the
			// invitation.
			page.post(form("username=dan&password=pw&confirm_password=pw"));
			Person dan = Repository.getInstance().getData().getPersonByUsername("dan");
			assertEquals(PersonRole.MANAGER, dan.getRole());
			ServerClient.verifyCredentials(url, "dan", "pw".toCharArray());

			// A second post on the same token creates no account, so the invitation works only
			// once.
			page.post(form("username=dan2&password=pw&confirm_password=pw"));
			assertEquals(null, Repository.getInstance().getData().getPersonByUsername("dan2"));
			ResourceException unknown = assertThrows(ResourceException.class,
					() -> new ClientResource(new Context(), url + "/invitations/other").get());
			assertEquals(404, unknown.getStatus().getCode());
		} finally {
			stop();
		}
	}

	@Test
	void aForgottenPasswordIsResetThroughTheEmailedLinkOnce(@TempDir File folder) throws Exception {
		AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
		I18nSupport.setBundleName("branolio_i18n");
		// GreenMail acts as an SMTP server on a free port, so the reset e-mail can be read back in
		// the test.
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		URL url = serve(folder);
		try {
			ClientResource page = new ClientResource(new Context(), url + "/passwordresettokens/");
			ResourceException off = assertThrows(ResourceException.class, () -> page.get());
			// With no notification e-mail account set, the reset page answers 501.
			assertEquals(501, off.getStatus().getCode());

			SMTPEmailAccount account = new SMTPEmailAccount();
			account.setAddress("server@localhost");
			account.setHostname("127.0.0.1");
			account.setPort(mail.getSmtp().getPort());
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationAccount, account);
			// The server address is set because the reset link in the e-mail starts with it, as
			// the regex below expects.
			Repository.getInstance().setServerAddress(url.toString());
			Person admin = Repository.getInstance().getData().getPersonByUsername("admin");
			admin.setEmail("admin@example.com");
			// The administrator's e-mail address is persisted, because the reset form is filled
			// with an address rather than a username.
			Repository.getInstance().getDAOAccess().getPersonDAO().persist(admin);

			assertTrue(page.get().getText().contains("name=\"email\""));
			assertTrue(page.post(form("email=admin%40example.com")).getText().contains("admin@example.com"));
			// Waits up to 20000 ms for one message.
			assertTrue(mail.waitForIncomingEmail(20000, 1));
			String body = ((Multipart) mail.getReceivedMessages()[0].getContent()).getBodyPart(0).getContent().toString();
			// Group 1 captures the token after /passwordresettokens/; group() is the whole link,
			// which the reset resource below opens.
			Matcher link = Pattern.compile("http\\S*/passwordresettokens/(\\S+)").matcher(body);
			assertTrue(link.find(), body);
			// The token is kept once the e-mail has gone.
			while (PasswordResetTokenRepository.getToken(link.group(1)) == null) Thread.sleep(100);
			ClientResource reset = new ClientResource(new Context(), link.group());
			assertTrue(reset.get().getText().contains("confirm_password"));
			// Passwords that do not match get 400.
			assertEquals(400, assertThrows(ResourceException.class,
					() -> reset.post(form("password=a&confirm_password=b"))).getStatus().getCode());
			assertTrue(reset.post(form("password=new&confirm_password=new")).getText().contains("Your password has been changed."));

			ServerClient.verifyCredentials(url, "admin", "new".toCharArray());
			assertEquals(401, assertThrows(ResourceException.class,
					() -> ServerClient.verifyCredentials(url, "admin", "secret".toCharArray())).getStatus().getCode());
			// After one successful reset the token is gone, and its link gets 404.
			assertEquals(404, assertThrows(ResourceException.class, () -> reset.get()).getStatus().getCode());
		} finally {
			// The e-mail account, the server address and the mail server are put back or stopped
			// so later tests start without them.
			AppSettings.getInstance().resetValue(com.branolio.config.AppSettings.serverEmailNotificationAccount);
			Repository.getInstance().setServerAddress("");
			mail.stop();
			stop();
		}
	}

	@Test
	void theServerSettingsMoveTheRunningServerToTheNewPortAndKeepIt(@TempDir File folder) throws Exception {
		AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
		I18nSupport.setBundleName("branolio_i18n");
		URL url = serve(folder);
		int port;
		// A second free port, different from the one the server is on, for the dialog to move the
		// server to.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		try {
			// Server > Server settings: the port changed and confirmed.
			SwingUtilities.invokeAndWait(() -> {
				ServerSettingsDialog dialog = new ServerSettingsDialog(null);
				List<JSpinner> spinners = new ArrayList<>();
				collect(dialog.getContentPane(), JSpinner.class, spinners);
				// The first spinner in component order is taken to be the port field.
				spinners.get(0).setValue(port);
				// Clicking the default button confirms the dialog, as pressing Enter does.
				dialog.getRootPane().getDefaultButton().doClick();
				dialog.dispose();
			});
			// The new port is stored in the settings; the next two checks show the server answers
			// there and no longer answers at the old address.
			assertEquals(port, AppSettings.getInstance().getInt(com.branolio.config.AppSettings.serverPort));
			ServerClient.verifyCredentials(new URL("http://127.0.0.1:" + port), "admin", "secret".toCharArray());
			assertThrows(Exception.class, () -> ServerClient.verifyCredentials(url, "admin", "secret".toCharArray()));
		} finally {
			// The port setting is reset so later tests do not inherit the new value.
			AppSettings.getInstance().resetValue(com.branolio.config.AppSettings.serverPort);
			stop();
		}
	}

	/**
	 * The server as a second instance of the program (a JVM of its own, as the repository is one per program): serves
	 * a repository in the folder args[0] and prints its address; each line read then adds a client of that name there.
	 */
	public static void main(String[] args) throws Exception {
		// The "address " line is what await looks for in the parent test's log file to learn the
		// URL.
		System.out.println("address " + serve(new File(args[0])));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The loop runs until standard input ends, which happens when the parent test closes its
		// writer.
		for (String line; (line = in.readLine()) != null;) {
			Client client = new Client();
			client.setName(line);
			Repository.getInstance().getDAOAccess().getClientDAO().addClient(Repository.getInstance().getData(), client);
			// The parent test waits for this line before it synchronizes, so the new client is
			// stored by then.
			System.out.println("added " + line);
		}
		stop();
		// System.exit ends the JVM even if any server threads are still running.
		System.exit(0);
	}

	/** Waits for the server's line that starts with the prefix (its output goes to a file, so it never blocks on it). */
	private static String await(File output, String prefix) throws Exception {
		while (true) {
			// The whole file is read again on each pass; ISO_8859_1 maps every byte to a
			// character, so a half-written line cannot fail to decode.
			for (String line : Files.readAllLines(output.toPath(), StandardCharsets.ISO_8859_1)) {
				if (line.startsWith(prefix)) return line.substring(prefix.length());
			}
			// The loop has no limit of its own; the two-minute timeout on the calling tests bounds
			// it.
			Thread.sleep(200);
		}
	}

	@Test
	@Timeout(value = 2, unit = TimeUnit.MINUTES)
	void aClientsNewClientAndTimeReachTheServerAndTheServersChangeReachesTheClient(@TempDir File folder) throws Exception {
		// The server runs in a child JVM with the same Java, class path and locale, started on
		// RestServerTest.main with the server folder; its error stream is merged into its output,
		// which goes to server.log.
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Duser.language=en", "-Duser.country=US",
				RestServerTest.class.getName(), new File(folder, "server").getPath()).redirectErrorStream(true)
				.redirectOutput(new File(folder, "server.log")).start();
		// ServerClient sets the converters of the whole JVM; the other tests serve in this one.
		List<ConverterHelper> converters = new ArrayList<>(Engine.getInstance().getRegisteredConverters());
		File out = new File(folder, "server.log");
		// With autoflush on, each println reaches the server at once; closing the writer ends the
		// server's input, so its main stops the server and exits.
		try (PrintWriter in = new PrintWriter(server.getOutputStream(), true)) {
			URL url = new URL(await(out, "address "));
			char[] password = "secret".toCharArray();

			// The client's copy, made from the server's data set as the repository makes it, and its server settings.
			AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
			File local = new File(folder, "client");
			Repository repository = Repository.getInstance();
			// The local copy is created from the server's full journal changes, asked for from 0.
			repository.create(local, "admin", ServerClient.retrieveJournalChanges(url, "admin", password, 0L),
					new File(folder, "archive"));
			repository.open(local, "admin", false);
			UserRepositorySettings settings = new UserRepositorySettings(url, "admin", null, true, local,
					new File(folder, "backup"), null, new Date());
			settings.setPlainPassword(password);
			// This becomes the only user repository settings entry, carrying the server URL, the
			// login and the plain password.
			UserRepositorySettings.setUserRepositorySettingsList(new ArrayList<>(List.of(settings)));
			try {
				Business business = repository.getData();
				assertTrue(business.getClients().stream().anyMatch(c -> "Client A".equals(c.getName())));
				// Made with their creator and the task assigned to its maker, as the program's dialogs (NewClientDialog,
				// NewTaskDialog, NewTimeEntryDialog...) make them.
				Person me = repository.getPerson();
				Client client = new Client();
				client.setName("Laptop client");
				client.setCreator(me);
				repository.getDAOAccess().getClientDAO().addClient(business, client);
				Project project = new Project();
				project.setName("Website");
				project.setCreator(me);
				repository.getDAOAccess().getProjectDAO().addProject(client, project);
				Task task = new Task("Design", "");
				task.setCreator(me);
				repository.getDAOAccess().getTaskDAO().addTask(project, task);
				TaskAssignment assignment = new TaskAssignment();
				assignment.setCreator(me);
				assignment.setPerson(me);
				repository.getDAOAccess().getTaskAssignmentDAO().addTaskAssignment(task, assignment);
				TimeEntry entry = new TimeEntry(new Date(), 5400);
				entry.setCreator(me);
				repository.getDAOAccess().getTimeEntryDAO().addTimeEntry(task, entry);

				// The first synchronization sends the new client, project, task, assignment and
				// time entry up to the server.
				SynchronizationManager.getInstance().synchronize(true);
				assertTrue(SynchronizationManager.getInstance().isLastSyncOk());
				JournalChanges onServer = ServerClient.retrieveJournalChanges(url, "admin", password, 0L);
				assertTrue(onServer.getClients().stream().anyMatch(c -> "Laptop client".equals(c.getName())));
				// The time entry is recognised on the server by its elapsed time, 5400.
				assertTrue(onServer.getTimeEntries().stream().anyMatch(t -> t.getElapsedTime() == 5400));

				// The server process adds "Server client" on its own side, and the test waits for
				// its confirmation line.
				in.println("Server client");
				await(out, "added Server client");
				// The second synchronization must bring the server's change down into the local
				// copy.
				SynchronizationManager.getInstance().synchronize(true);
				assertTrue(SynchronizationManager.getInstance().isLastSyncOk());
				assertTrue(repository.getData().getClients().stream().anyMatch(c -> "Server client".equals(c.getName())));
			} finally {
				repository.close();
			}
		} finally {
			Engine.getInstance().getRegisteredConverters().clear();
			Engine.getInstance().getRegisteredConverters().addAll(converters);
			server.destroy();
			// Waits up to 30 seconds for the destroyed server process to end.
			server.waitFor(30, TimeUnit.SECONDS);
		}
	}

	@Test
	@Timeout(value = 2, unit = TimeUnit.MINUTES)
	void aClientLogsInToTheServerWhichMakesItsLocalCopyAndAWrongPasswordIsRefused(@TempDir File folder) throws Exception {
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Duser.language=en", "-Duser.country=US",
				RestServerTest.class.getName(), new File(folder, "server").getPath()).redirectErrorStream(true)
				.redirectOutput(new File(folder, "server.log")).start();
		List<ConverterHelper> converters = new ArrayList<>(Engine.getInstance().getRegisteredConverters());
		// The current settings file is kept so that it can be restored after this test points
		// AppSettings at a temporary one.
		File settingsFile = AppSettings.getInstance().getFile();
		try {
			String url = await(new File(folder, "server.log"), "address ");
			AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
			// Settings are saved to a file in the temporary folder, which the test reads back
			// below.
			AppSettings.getInstance().setFile(new File(folder, "branolio.properties"));
			I18nSupport.setBundleName("branolio_i18n");
			SystemUtilities.setUserDataDirectory(new File(folder, "client"));

			// The log in of the client's start page, as the user fills and confirms it; its warnings are modal.
			assertEquals(List.of(I18nSupport.getString("person.message.incorrectpasswordwarning")), logIn(url, "wrong", "secret"));

			File copy = new File(folder, "client/user_repositories/admin@127.0.0.1");
			assertEquals(copy.getAbsolutePath(), AppSettings.getInstance().getString(com.branolio.config.AppSettings.repositoryDir));
			// The copy's backup folder is the one the program opens with (and Main makes when the setting changes).
			assertEquals(new File(copy, "backup").getAbsolutePath(),
					AppSettings.getInstance().getString(com.branolio.config.AppSettings.backupDir));
			assertEquals("secret", new String(UserRepositorySettings.getLatestUserRepositorySettings().getPlainPassword()));
			java.util.Properties saved = new java.util.Properties();
			try (java.io.FileInputStream in = new java.io.FileInputStream(new File(folder, "branolio.properties"))) {
				saved.load(in);
			}
			// The saved user.repositories entry must contain the server URL.
			assertTrue(saved.getProperty("user.repositories").contains(url), saved.toString());
			// Opening the copy shows it holds the server's data, including Client A.
			Repository.getInstance().open(copy, "admin", false);
			try {
				assertTrue(Repository.getInstance().getData().getClients().stream().anyMatch(c -> "Client A".equals(c.getName())));
			} finally {
				Repository.getInstance().close();
			}

			// File > Reset archives the copy; the next log in makes it again.
			Repository.archiveDatabase(copy, new File(folder, "archive"));
			assertEquals(List.of(), logIn(url, "secret"));
			assertTrue(Repository.isDatabaseCreated(copy));
		} finally {
			// The user repositories, the three settings and the settings file are restored so
			// later tests see what they had before.
			UserRepositorySettings.setUserRepositorySettingsList(new ArrayList<>());
			AppSettings.getInstance().resetValue(com.branolio.config.AppSettings.repositoryDir);
			AppSettings.getInstance().resetValue(com.branolio.config.AppSettings.backupDir);
			AppSettings.getInstance().resetValue(com.branolio.config.AppSettings.userRepositories);
			AppSettings.getInstance().setFile(settingsFile);
			Engine.getInstance().getRegisteredConverters().clear();
			Engine.getInstance().getRegisteredConverters().addAll(converters);
			server.destroy();
			server.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** Confirms the log in dialog with each password in turn; returns the warnings it showed. */
	private static List<Object> logIn(String url, String... passwords) throws Exception {
		List<Object> warnings = new ArrayList<>();
		// All dialog work runs on the Swing event thread, and the test waits for it to finish.
		SwingUtilities.invokeAndWait(() -> {
			ServerLoginDialog dialog = new ServerLoginDialog(null);
			List<JTextField> fields = new ArrayList<>();
			collect(dialog.getContentPane(), JTextField.class, fields);
			// Fields are filled by their order in the dialog: server URL, then username, then
			// password.
			fields.get(0).setText(url);
			fields.get(1).setText("admin");
			// The warnings are modal, so doClick does not return while one is showing. The Swing
			// timer still fires inside the modal dialog's event loop, records the JOptionPane's
			// message and disposes the dialog so the click can return.
			Timer closer = new Timer(100, e -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()
							&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
						warnings.add(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
						window.dispose();
					}
				}
			});
			closer.start();
			// Each password is entered and confirmed in turn, so a warning after one try is seen
			// before the next try starts.
			for (String password : passwords) {
				fields.get(2).setText(password);
				dialog.getRootPane().getDefaultButton().doClick();
			}
			closer.stop();
			dialog.dispose();
		});
		return warnings;
	}

	/**
	 * Searches the component tree depth first and adds matches in component order; a component
	 * that matches is not searched further.
	 */
	private static <T> void collect(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			else if (component instanceof Container) collect((Container) component, type, found);
		}
	}
}
