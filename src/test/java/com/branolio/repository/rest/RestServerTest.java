package com.branolio.repository.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.JournalChanges;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;
import com.branolio.repository.hsqldb.migration.MigrationUtils;
import com.branolio.ui.invitation.PasswordHasher;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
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
		repository.getDAOAccess().getPersonDAO().addPerson(business, new Person("admin", "Admin", "",
				PasswordHasher.hashPassword("secret".toCharArray()), true, PersonRole.ADMIN));
		Client client = new Client();
		client.setName("Client A");
		repository.getDAOAccess().getClientDAO().addClient(business, client);

		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		repository.setServerPort(port);
		repository.setServerEnabled(true);
		return new URL("http://127.0.0.1:" + port);
	}

	private static void stop() {
		Repository.getInstance().setServerEnabled(false);
		Repository.getInstance().close();
	}

	@Test
	void clientLogsInAndReadsTheServersChangesAndAWrongPasswordIsRefused(@TempDir File folder) throws Exception {
		URL url = serve(folder);
		try {
			ServerClient.verifyCredentials(url, "admin", "secret".toCharArray());
			assertEquals(MigrationUtils.getApplicationMigrationVersion(),
					ServerClient.getRepositoryVersion(url, "admin", "secret".toCharArray()));

			JournalChanges changes = ServerClient.retrieveJournalChanges(url, "admin", "secret".toCharArray(), 0L);
			assertTrue(changes.getClients().stream().anyMatch(c -> "Client A".equals(c.getName())));

			ResourceException wrong = assertThrows(ResourceException.class,
					() -> ServerClient.verifyCredentials(url, "admin", "wrong".toCharArray()));
			assertEquals(401, wrong.getStatus().getCode());
			ResourceException unknown = assertThrows(ResourceException.class,
					() -> ServerClient.verifyCredentials(url, "nobody", "secret".toCharArray()));
			assertEquals(401, unknown.getStatus().getCode());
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
			assertEquals(403, refused.getStatus().getCode());

			IPFilter.setTrustedIPs(List.of("192.0.2.7", "127.0.0.1"));
			ServerClient.verifyCredentials(url, "admin", "secret".toCharArray());
		} finally {
			IPFilter.setEnabled(false);
			stop();
		}
	}
}
