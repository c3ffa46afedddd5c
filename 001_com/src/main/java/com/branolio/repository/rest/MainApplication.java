/*
 * Builds the Restlet routing chain for the repository server: every call passes a recovery filter,
 * then an IP filter, then a public router. The public router serves the index page, the password
 * reset token pages and the invitation pages directly. It hands every other path to an HTTP Basic
 * authenticator that checks credentials with PasswordVerifier before the secure router dispatches
 * the journal, serial, version and people resources. The constructor registers a custom XStream
 * converter ahead of the engine's other converters and turns on extension tunnelling.
 */
package com.branolio.repository.rest;

import com.branolio.repository.Repository;
import com.branolio.repository.rest.www.TemplateRepresentationUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.restlet.Application;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.ChallengeScheme;
import org.restlet.engine.Engine;
import org.restlet.routing.Router;
import org.restlet.security.ChallengeAuthenticator;

public class MainApplication extends Application {


	/**
	 * Creates a root Restlet that will receive all incoming calls.
	 */
	@Override
	public Restlet createInboundRoot() {

		// Index page handler: renders index.html with a version string and the repository's server
		// address.
		Restlet index = new Restlet() {
			@Override
			public void handle(Request request, Response response) {
				Map dataModel = new HashMap();
				dataModel.put("version", "4.0-beta4");
				dataModel.put("serverAddress", Repository.getInstance().getServerAddress());
				response.setEntity(TemplateRepresentationUtil.createRepresentation("index.html", dataModel));
			}
		};

		// Router for authenticated calls
		Router secureRouter = new Router(getContext());
		secureRouter.attach("/journalchanges", JournalChangesServerResource.class);
		secureRouter.attach("/serial", SerialServerResource.class);
		secureRouter.attach("/repositoryversion", RepositoryVersionServerResource.class);
		secureRouter.attach("/localjournalchanges", LocalJournalChangesServerResource.class);
		// The trailing slash separates the collection path from /people/{id}, which routes to a
		// single person.
		secureRouter.attach("/people/", PeopleServerResource.class);
		secureRouter.attach("/people/{id}", PersonServerResource.class);
		
		ChallengeAuthenticator authenticator =
			new ChallengeAuthenticator(getContext(), ChallengeScheme.HTTP_BASIC, "Branolio Realm");
		authenticator.setVerifier(new PasswordVerifier());
		authenticator.setNext(secureRouter);

		// Router for public calls
		Router router = new Router(getContext());
		router.attach("/", index);
		router.attach("/passwordresettokens/", PasswordResetTokensServerResource.class);
		router.attach("/passwordresettokens/{token}", PasswordResetTokenServerResource.class);
		router.attach("/invitations/{token}", PersonInvitationServerResource.class);
		// Any path not matched above goes to the authenticator, so a resource attached to
		// secureRouter requires a login by default.
		router.attachDefault(authenticator);

		IPFilter filter = new IPFilter(getContext());
		filter.setNext(router);

		/*
		 * Filter for recovery mode, placed in front of all other calls. It gets
		 * the path of the local journal changes and a list of other paths.
		 */
		RecoveryFilter recoveryFilter = new RecoveryFilter(
				getContext(), "/localjournalchanges",
				Arrays.asList(new String[] { "/", "/serial", "/repositoryversion", "/journalchanges" }));
		// The order is recovery filter, then IP filter, then routing; the recovery filter returned
		// here is the inbound root.
		recoveryFilter.setNext(filter);
		
		return recoveryFilter;
	}

	public MainApplication() {
		registerConverters();
		// With the extensions tunnel on, an extension on the URI such as .xml can select the
		// response media type.
		getTunnelService().setExtensionsTunnel(true);
	}
	
	private static void registerConverters() {
		// Inserted at index 0 so the engine tries this converter before the ones already
		// registered.
		Engine.getInstance().getRegisteredConverters().add(0, new CustomXstreamConverter());
	}
}
