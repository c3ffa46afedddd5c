// Stand-in for the unserved GNOME D-Bus interface declarations, written from the program's calls:
// dbus-java 2.7 interfaces of the GNOME host services the program talks to.
package org.gnome;

import java.util.List;

import org.freedesktop.dbus.DBusInterface;
import org.freedesktop.dbus.DBusSignal;
import org.freedesktop.dbus.UInt32;
import org.freedesktop.dbus.exceptions.DBusException;

/** The GNOME session manager (org.gnome.SessionManager). */
public interface SessionManager extends DBusInterface {

	/** Registers a client; returns the client object. */
	DBusInterface RegisterClient(String appId, String clientStartupId);

	void UnregisterClient(DBusInterface client);

	List<DBusInterface> GetClients();

	/** The private interface of a registered client (org.gnome.SessionManager.ClientPrivate). */
	interface ClientPrivate extends DBusInterface {

		void EndSessionResponse(boolean isOk, String reason);

		class Stop extends DBusSignal {
			public Stop(String path) throws DBusException {
				super(path);
			}
		}

		class QueryEndSession extends DBusSignal {
			public final UInt32 flags;

			public QueryEndSession(String path, UInt32 flags) throws DBusException {
				super(path, flags);
				this.flags = flags;
			}
		}

		class EndSession extends DBusSignal {
			public final UInt32 flags;

			public EndSession(String path, UInt32 flags) throws DBusException {
				super(path, flags);
				this.flags = flags;
			}
		}

		class CancelEndSession extends DBusSignal {
			public CancelEndSession(String path) throws DBusException {
				super(path);
			}
		}
	}
}
