/*
 * Registers the application as a client of the GNOME session manager over the D-Bus session bus
 * and reacts to its end-of-session signals. `start` opens the connection and registers with the
 * monitor's session id and this class's name. It then resolves the client's private interface from
 * the returned object and installs four signal handlers that share the connection, manager and
 * client fields. `stop` unregisters and then disconnects, and the disconnect runs even if
 * unregistering throws. `isAvailable` probes the service with a short-lived connection of its own.
 */
package com.branolio.common.system.session;

import java.util.StringTokenizer;

import org.freedesktop.dbus.DBusConnection;
import org.freedesktop.dbus.DBusInterface;
import org.freedesktop.dbus.DBusSigHandler;
import org.gnome.SessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gnome Backend to {@link SessionMonitor}. 
 */
class GnomeBackend implements SessionBackend {
	static Logger LOG = LoggerFactory.getLogger(GnomeBackend.class.getName());
	
    private static final String SESSION_MANAGER_PATH = "/org/gnome/SessionManager";
    private static final String SESSION_MANAGER_NAME = "org.gnome.SessionManager";
    
    private SessionMonitor session;
	private DBusConnection connection;
	private SessionManager sessionManager;
	private SessionManager.ClientPrivate clientPrivate;
	private DBusInterface clientObject;
	
	public GnomeBackend(SessionMonitor session) {
		this.session = session;
	}

	public void start() throws Exception {
        connection = DBusConnection.getConnection(DBusConnection.SESSION);
        sessionManager = connection.getRemoteObject(SESSION_MANAGER_NAME, SESSION_MANAGER_PATH, SessionManager.class);
        String app = this.getClass().getName();
        // The session id comes from the monitor's `setSessionId`, so it must be set before `start`
        // for the manager to see a chosen id.
        clientObject = sessionManager.RegisterClient(session.getSessionId(), app);
        // `getClientPath` takes the second colon-separated token of the proxy's string form; any
        // parsing exception propagates out of `start`, where `SessionMonitor.start` catches it.
        clientPrivate = connection.getRemoteObject(SESSION_MANAGER_NAME, getClientPath(clientObject), SessionManager.ClientPrivate.class);

        connection.addSigHandler(SessionManager.ClientPrivate.Stop.class, clientObject, new DBusSigHandler<SessionManager.ClientPrivate.Stop>() {
        	public void handle(SessionManager.ClientPrivate.Stop sig) {
        		// On Stop the client leaves the manager but the connection stays open until `stop`
        		// is called.
        		sessionManager.UnregisterClient(clientObject);
        	}
        });

        connection.addSigHandler(SessionManager.ClientPrivate.EndSession.class, clientObject, new DBusSigHandler<SessionManager.ClientPrivate.EndSession>() {
        	public void handle(SessionManager.ClientPrivate.EndSession info) {
				LOG.debug("EndSession");
				// The listener runs before the acknowledgement, and `System.exit` ends the JVM, so
				// nothing queued after this handler runs.
				session.getListener().onSessionEnd();
				clientPrivate.EndSessionResponse(true, "");
				System.exit(0);
        	}
        });

        connection.addSigHandler(SessionManager.ClientPrivate.QueryEndSession.class, clientObject, new DBusSigHandler<SessionManager.ClientPrivate.QueryEndSession>() {
        	public void handle(SessionManager.ClientPrivate.QueryEndSession info) {
        		LOG.debug("QueryEndSession");
				// Every query is answered with agreement at once, without asking the listener, so
				// this client never holds up logout.
				clientPrivate.EndSessionResponse(true, "");
        	}
        });

        connection.addSigHandler(SessionManager.ClientPrivate.CancelEndSession.class, clientObject, new DBusSigHandler<SessionManager.ClientPrivate.CancelEndSession>() {
        	public void handle(SessionManager.ClientPrivate.CancelEndSession info) {
        		// Only logged: the query handler changed no state, so there is nothing to roll
        		// back.
        		LOG.debug("CancelEndSession");
        	}
        });
	}

	public void stop() throws Exception {
		try {
			// The null checks let `stop` run after a `start` that failed part way or never ran.
			if (sessionManager != null && clientObject != null) {
				sessionManager.UnregisterClient(clientObject);
			}
		}
		finally {
			// Clearing the field makes a second `stop` skip the disconnect.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}
	
    /**
     * Helper method to retrieve the client path from the string form
     * of the client's DBusInterface (the part after the first ':').
     * @param dbi the DBusInterface to retrieve the path from
     * @return the client's DBusInterface path
     */
    private static String getClientPath(DBusInterface dbi) {
        StringTokenizer stringTokenizer = new StringTokenizer(dbi.toString(), ":");
        // The first token is discarded; for a string like "a:/p/q" the next token returned is
        // "/p/q". A string with no ':' makes `nextToken` throw `NoSuchElementException`.
        stringTokenizer.nextToken();
        return stringTokenizer.nextToken();
    }
    
	public static boolean isAvailable() {
		DBusConnection connection = null;
		try {
			connection = DBusConnection.getConnection(DBusConnection.SESSION);
	        SessionManager sm = connection.getRemoteObject(SESSION_MANAGER_NAME, SESSION_MANAGER_PATH, SessionManager.class);
	        // Any cheap remote call works as a probe; if the service is absent the call throws and
	        // the method returns false.
	        sm.GetClients();
	        connection.disconnect();
	        // Nulled so the finally block does not disconnect a second time on the success path.
	        connection = null;
			return true;
		}
		catch (Exception e) {
			return false;
		}
		finally {
			// Reached only when an exception came after the connection opened.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
