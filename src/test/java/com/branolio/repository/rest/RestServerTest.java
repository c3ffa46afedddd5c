package com.branolio.repository.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.resource.ClientResource;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Router;
import org.restlet.security.ChallengeAuthenticator;
import org.restlet.security.SecretVerifier;

/**
 * The server mode's set-up, HTTP Basic in front of a resource, called as the remote-repository client calls it.
 */
class RestServerTest {

	public interface GreetingResource {
		@Get("txt")
		String retrieve();
	}

	public static class GreetingServerResource extends ServerResource implements GreetingResource {
		@Override
		@Get("txt")
		public String retrieve() {
			return "hello " + getRequest().getChallengeResponse().getIdentifier();
		}
	}

	@Test
	void authenticatedCallReadsResourceAndWrongPasswordGets401() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Component component = new Component();
		component.getServers().add(Protocol.HTTP, port);
		component.getDefaultHost().attachDefault(new Application() {
			@Override
			public Restlet createInboundRoot() {
				Router secureRouter = new Router(getContext());
				secureRouter.attach("/greeting", GreetingServerResource.class);
				ChallengeAuthenticator authenticator =
					new ChallengeAuthenticator(getContext(), ChallengeScheme.HTTP_BASIC, "Test Realm");
				authenticator.setVerifier(new SecretVerifier() {
					@Override
					public int verify(String identifier, char[] secret) {
						if (!"alice".equals(identifier)) {
							return RESULT_UNKNOWN;
						}
						return Arrays.equals("secret".toCharArray(), secret) ? RESULT_VALID : RESULT_INVALID;
					}
				});
				authenticator.setNext(secureRouter);
				Router router = new Router(getContext());
				router.attachDefault(authenticator);
				return router;
			}
		});
		component.start();
		try {
			ClientResource cr = new ClientResource(new Context(), "http://localhost:" + port).getChild("/greeting");
			cr.setChallengeResponse(new ChallengeResponse(ChallengeScheme.HTTP_BASIC, "alice", "secret".toCharArray()));
			assertEquals("hello alice", cr.wrap(GreetingResource.class).retrieve());

			cr.setChallengeResponse(new ChallengeResponse(ChallengeScheme.HTTP_BASIC, "alice", "wrong".toCharArray()));
			ResourceException e = assertThrows(ResourceException.class, () -> cr.wrap(GreetingResource.class).retrieve());
			assertEquals(Status.CLIENT_ERROR_UNAUTHORIZED.getCode(), e.getStatus().getCode());
		} finally {
			component.stop();
		}
	}
}
