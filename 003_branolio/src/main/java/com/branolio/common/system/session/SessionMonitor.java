package com.branolio.common.system.session;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The session monitor tracks the current user session and reports if user logs off.
 * The session monitor uses different backends to track the session based on the underlying OS.
 */
public class SessionMonitor {
	static Logger LOG = LoggerFactory.getLogger(SessionMonitor.class.getName());
    
    /** Listener notified of session events. */
    protected SessionListener listener = new NoOpSessionListener();
    
    /** Singleton instance. */
    protected static SessionMonitor instance;
    
    /** Backend performing actual session management. */
    protected SessionBackend backend;
    
    /** Key for the session. */
    protected String key;

    /**
     * The backend is chosen by OS. Windows hooks the window procedure. Linux uses the GNOME D-Bus
     * session manager when it answers a probe. Everything else uses a JVM shutdown hook.
     */
    protected SessionMonitor() {
		if (SystemUtils.IS_OS_WINDOWS) {
			this.backend = new WindowsBackend(this);
		}
		else if (SystemUtils.IS_OS_LINUX) {
			// This opens and closes a D-Bus session connection just to probe.
			if (GnomeBackend.isAvailable()) {
				LOG.debug("The DBus /org/gnome/SessionManager service is provided.");
				this.backend = new GnomeBackend(this);
			}
			else {
				this.backend = new ShutdownHookBackend(this);
			}
		}
		else {
			this.backend = new ShutdownHookBackend(this);
		}
    }
    
    private static SessionMonitor createInstance() {
    	return new SessionMonitor();
    }
    
    /** 
     * Returns singleton instance of this monitor.
     * 
     * @return singleton instance
     */
    public static SessionMonitor getInstance() {
    	// Lazy creation, and the same instance is returned afterwards.
    	if (SessionMonitor.instance == null) {
    		SessionMonitor.instance = createInstance();
    	}
    	return SessionMonitor.instance;
    }
    
    public SessionListener getListener() {
    	return listener;
    }
    
    /**
     * Must not be null, because stop calls the listener without checking.
     */
    public void setListener(SessionListener listener) {
    	this.listener = listener;
    }
    
    /** 
     * return the sessionId of the current session 
     * 
     * @return key key for this session
     */
    public String getSessionId() {
    	return key;
    }

    /**
     * GnomeBackend.start passes this to RegisterClient, so set it before start.
     */
    public void setSessionId(String key) {
    	this.key = key;
    }

    /**
     * Start to track user session.
     */
    public void start() {
    	// If the chosen backend fails, a shutdown hook takes over so onSessionEnd still runs at
    	// JVM exit. A failure of that fallback is ignored, and only the first error is logged.
    	try {
    		backend.start();
    	}
    	catch (Exception e) {
    		try {
    			backend = new ShutdownHookBackend(this);
    			backend.start();
    		}
	    	catch (Exception ee) {
	    	}
    		LOG.warn("Failed to create a session manager", e);
    	}
    }
    
    /** 
     * Stop tracking the user session.
     * 
     * @return false if it's impossible to stop tracking
     */
    public boolean stop() { 
    	// Stopping is refused entirely when the listener forbids it. The default
    	// NoOpSessionListener always forbids it.
    	if (!this.listener.canDisable()) {
    		return false;
    	}
    	try {
    		backend.stop();
    	}
    	catch (Exception e) {
			LOG.warn("Failed to uninstall the session manager", e);
    	}
    	// Runs even if the backend failed to stop. With ShutdownHookBackend the hook stays
    	// registered and can call onSessionEnd again at exit.
    	this.listener.onSessionEnd();
    	return true;
    }
}
