/*
 * Static client for the remote repository server. Most calls build a fresh Restlet ClientResource
 * whose SSL trust comes from CertificateValidator's trust store. They attach HTTP basic
 * credentials, address a child path such as /journalchanges, and either read plain text or use a
 * proxy wrapped from a resource interface. Converters are held in the global Restlet Engine, so
 * methods that send or receive objects first clear them and register the one they need. A later
 * call in another method can therefore replace the converter an earlier call relied on. Several
 * getters return a fallback value instead of throwing.
 */
package com.branolio.repository.rest;

import com.branolio.common.certificate.CertificateValidator;
import com.branolio.common.certificate.KeyStoreTrustManager;
import com.branolio.data.converter.XStreamFactory;
import com.branolio.data.JournalChanges;
import com.branolio.data.JournalChangesResult;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.restlet.Context;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Form;
import org.restlet.engine.Engine;
import org.restlet.engine.converter.DefaultConverter;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerClient {

	private static Logger logger = LoggerFactory
			.getLogger(ServerClient.class);

	/**
	 * Milliseconds, shared by all callers; only checkConnection applies it, as both its connect
	 * and read timeout.
	 */
	private static int timeout = 10000;

	public static void setTimeout(int timeout) {
		ServerClient.timeout = timeout;
	}

	public static int getTimeout() {
		return timeout;
	}

	/**
	 * Any exception from checkConnection, including a non-HTTP URL failing the cast, is logged at
	 * debug level and reported as false.
	 */
	public static boolean canConnect(URL url) {
		try {
			checkConnection(url);
			return true;
		} catch (Exception e) {
			logger.debug("Cannot connect to server " + url, e);
			return false;
		}
	}

	/**
	 * For HTTPS, an SSL socket factory trusting the CertificateValidator store is installed before
	 * connecting. getResponseMessage makes the request actually complete, so an unreachable server
	 * or a rejected certificate surfaces as an exception. disconnect always runs.
	 */
	public static void checkConnection(URL url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		
		if (connection instanceof HttpsURLConnection) {

			TrustManager[] trustAllCerts = new TrustManager[] { new KeyStoreTrustManager(
					CertificateValidator.getTrustStoreFile(),
					CertificateValidator.getTrustStorePassword()) };
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, null);
			SSLSocketFactory sslSocketFactory = sc.getSocketFactory();

			((HttpsURLConnection) connection)
					.setSSLSocketFactory(sslSocketFactory);
		}

		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		try {
			connection.connect();
			connection.getResponseMessage();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The token text is read and discarded; the call only confirms the endpoint answers without
	 * error.
	 */
	public static void getPasswordResetTokens(URL url) throws Exception {
		ClientResource cr = createClientResource(url.toString());
		cr.getChild("/passwordresettokens/").get().getText();
	}

	public static void requestPasswordReset(URL url, String email)
			throws Exception {
		// The engine's converters are replaced with DefaultConverter so the Form is posted as a
		// plain web form.
		Engine.getInstance().getRegisteredConverters().clear();
		Engine.getInstance().getRegisteredConverters()
				.add(new DefaultConverter());

		Form form = new Form();
		form.add("email", email);

		ClientResource cr = createClientResource(url.toString());
		cr.getChild("/passwordresettokens/").post(form);
	}

	public static void verifyCredentials(URL url, String username,
			char[] password) throws Exception {
		ClientResource cr = createClientResource(url.toString());

		// Credentials are checked by a GET on /repositoryversion; a failed authentication surfaces
		// as an exception from get.
		cr = cr.getChild("/repositoryversion");

		ChallengeResponse response = new ChallengeResponse(
				ChallengeScheme.HTTP_BASIC, username, password);

		cr.setChallengeResponse(response);
		cr.get();
	}

	public static JournalChanges retrieveJournalChanges(URL url,
			String username, char[] password, Long journalEntryId) {
		// CustomXstreamConverter must be registered before wrap and retrieve, so the response is
		// decoded as XStream XML or JSON.
		Engine.getInstance().getRegisteredConverters().clear();
		Engine.getInstance().getRegisteredConverters()
				.add(new CustomXstreamConverter());

		ClientResource cr = createClientResource(url.toString());

		cr = cr.getChild("/journalchanges");

		// journalEntryId is turned into the query value that the server's retrieve parses, so a
		// null id fails here.
		cr.setQueryValue("journalEntryId", journalEntryId.toString());

		ChallengeResponse response = new ChallengeResponse(
				ChallengeScheme.HTTP_BASIC, username, password);

		cr.setChallengeResponse(response);

		JournalChangesResource journalChangesResource = cr
				.wrap(JournalChangesResource.class);

		return journalChangesResource.retrieve();
	}

	public static JournalChangesResult synchronizeJournalChanges(URL url,
			String username, char[] password, JournalChanges journalChanges) {
		Engine.getInstance().getRegisteredConverters().clear();
		Engine.getInstance().getRegisteredConverters()
				.add(new CustomXstreamConverter());

		ClientResource cr = createClientResource(url.toString());

		cr = cr.getChild("/journalchanges");

		ChallengeResponse response = new ChallengeResponse(
				ChallengeScheme.HTTP_BASIC, username, password);

		cr.setChallengeResponse(response);

		JournalChangesResource journalChangesResource = cr
				.wrap(JournalChangesResource.class);

		return journalChangesResource.update(journalChanges);
	}

	/**
	 * Returns the serial text, or an empty string on any failure; the cause is logged only at
	 * debug level.
	 */
	public static String getSerial(URL url, String username, char[] password) {
		ClientResource cr = createClientResource(url.toString());

		cr = cr.getChild("/serial");

		ChallengeResponse response = new ChallengeResponse(
				ChallengeScheme.HTTP_BASIC, username, password);

		cr.setChallengeResponse(response);

		try {
			Representation r = cr.get();
			return r.getText();
		} catch (Exception e) {
			logger.debug("Unable to retrieve serial.", e);
			return "";
		}
	}

	/**
	 * Same pattern as getSerial for /repositoryversion, also returning an empty string on failure.
	 */
	public static String getRepositoryVersion(URL url, String username,
			char[] password) {
		ClientResource cr = createClientResource(url.toString());

		cr = cr.getChild("/repositoryversion");

		ChallengeResponse response = new ChallengeResponse(
				ChallengeScheme.HTTP_BASIC, username, password);

		cr.setChallengeResponse(response);

		try {
			Representation r = cr.get();
			return r.getText();
		} catch (Exception e) {
			logger.debug("Unable to retrieve repository version.", e);
			return "";
		}
	}

	/**
	 * Each resource gets its own Context carrying a CustomSslContextFactory, so a change to the
	 * trust store is picked up on the next call.
	 */
	private static ClientResource createClientResource(String url) {
		Context context = new Context();
		context.getAttributes().put(
				"sslContextFactory",
				new CustomSslContextFactory(CertificateValidator
						.getTrustStoreFile(), CertificateValidator
						.getTrustStorePassword()));

		ClientResource cr = new ClientResource(context, url);

		return cr;
	}

	/**
	 * Returns -1 when the server call fails, as a marker distinct from any real id.
	 */
	public static Long getCurrentLocalJournalEntryId(URL url,
			String username, char[] password) throws Exception {
		ClientResource cr = createClientResource(url.toString());

		cr = cr.getChild("/localjournalchanges");

		ChallengeResponse response = new ChallengeResponse(
				ChallengeScheme.HTTP_BASIC, username, password);

		cr.setChallengeResponse(response);

		LocalJournalChangesResource resource = cr
				.wrap(LocalJournalChangesResource.class);

		try {
			return resource.getCurrentJournalEntryId();
		} catch (Exception e) {
			logger.debug("Unable to the current journalentryid for this local repository from the server.", e);
			return -1L;
		}
	}

	/**
	 * The file is read as XStream XML into JournalChanges and posted to /localjournalchanges; the
	 * Long the server returns is ignored.
	 */
	public static void sendLocalJournalChanges(URL url, String username,
			char[] password, File file) {
		Engine.getInstance().getRegisteredConverters().clear();
		Engine.getInstance().getRegisteredConverters()
				.add(new CustomXstreamConverter());

		ClientResource cr = createClientResource(url.toString());

		cr = cr.getChild("/localjournalchanges");

		ChallengeResponse response = new ChallengeResponse(
				ChallengeScheme.HTTP_BASIC, username, password);

		cr.setChallengeResponse(response);

		LocalJournalChangesResource journalChangesResource = cr
				.wrap(LocalJournalChangesResource.class);

		journalChangesResource
				.send((JournalChanges) XStreamFactory.getInstance()
						.fromXML(file));
	}

}
