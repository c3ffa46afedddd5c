/*
 * Writes an XML record of each entity that Hibernate inserts, updates or deletes to an audit log.
 * The constructor attaches a size-limited rolling file appender to the log4j logger of this class.
 * Each of the three listener callbacks wraps the event's entity in a HibernateHistoryAction of the
 * matching kind, serializes it with a lazily built XStream and logs the result at info level.
 * Updates and deletes are recorded before Hibernate executes them, and inserts after.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.converter.XStreamFactory;
import com.thoughtworks.xstream.XStream;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PreDeleteEvent;
import org.hibernate.event.PreDeleteEventListener;
import org.hibernate.event.PreUpdateEvent;
import org.hibernate.event.PreUpdateEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is meant to audit all the modification to the database.
 * 
 * It works as a set of Session Listeners from Hibernate, which write the data
 * to a log.
 * */
public class HibernateHistoryLogger implements PreUpdateEventListener,
		PostInsertEventListener, PreDeleteEventListener {

	private static Logger log = LoggerFactory
			.getLogger(HibernateHistoryLogger.class.getName());

	/**
	 * The stream is built on first use and then reused; the aliases make each record an action
	 * element that carries timestamp, type and class as attributes rather than as child elements.
	 */
	private XStream getXStream() {
		if (xstream == null) {
			xstream = XStreamFactory.createStream();
			xstream.alias("action", HibernateHistoryAction.class);
			xstream.useAttributeFor(HibernateHistoryAction.class, "timestamp");
			xstream.useAttributeFor(HibernateHistoryAction.class, "type");
			xstream.aliasAttribute(HibernateHistoryAction.class, "clazz",
					"class");
		}
		return xstream;
	}

	private XStream xstream;

	public HibernateHistoryLogger(File historyLog) {
		try {
			// Create a new Appender for the log entry
			RollingFileAppender appender = new RollingFileAppender(
					new PatternLayout("%m%n"),
					historyLog.getAbsolutePath());
			appender.setName("audit");
			// Keeps at most 3 rolled-over files of 2MB each besides the current one.
			appender.setMaxBackupIndex(3);
			appender.setMaxFileSize("2MB");
			org.apache.log4j.Logger auditLog = LogManager
					.getLogger(HibernateHistoryLogger.class);
			// Dropping any earlier appender named audit keeps a second construction from writing
			// every entry twice.
			auditLog.removeAppender("audit");
			auditLog.addAppender(appender);
			auditLog.setLevel(Level.INFO);
			// Without this, entries would also reach the appenders of the parent loggers.
			auditLog.setAdditivity(false);
		} catch (Exception e) {
			// A failure here is only reported; the listener is still created and still logs
			// through log.
			log.warn("Failed to create the audit logger", e);
		}
	}

	@Override
	public boolean onPreUpdate(PreUpdateEvent event) {
		log.info(getXStream().toXML(
				HibernateHistoryAction.createUpdateAction(event.getEntity())));
		// Returning false lets Hibernate go ahead with the update; true would veto it.
		return false;
	}

	@Override
	public void onPostInsert(PostInsertEvent event) {
		log.info(getXStream().toXML(
				HibernateHistoryAction.createInsertAction(event.getEntity())));
	}

	@Override
	public boolean onPreDelete(PreDeleteEvent event) {
		log.info(getXStream().toXML(
				HibernateHistoryAction.createDeleteAction(event.getEntity())));
		// False lets the delete proceed once the record is logged.
		return false;
	}
}
