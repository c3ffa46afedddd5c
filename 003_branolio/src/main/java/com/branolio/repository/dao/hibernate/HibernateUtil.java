package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;

import java.io.File;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the basic functionality for a Hibernate SessionFactory
 * and takes care of the Hibernate lifecycle.
 */
public final class HibernateUtil {

    private static Logger log = LoggerFactory.getLogger(HibernateUtil.class.getName());

    /**
     * Each thread holds its own Session from currentSession() until closeSession().
     */
    private static final ThreadLocal<Session> sessionHolder = new ThreadLocal<>();

    private static SessionFactory sessionFactory;

    private HibernateUtil() {
        // Prevent instantiation
    }

    /**
     * Must run before any DAO call, or currentSession() returns null. Audit listeners are
     * registered only when historyLog is not null.
     */
    public static void init(String dbDriver, String dbUrl, String username,
                            String password, List<String> resources, boolean updateSchema,
                            File historyLog) throws Exception {
        Configuration config = new Configuration();
        // If a history log was requested configure and register the listeners
        if (historyLog != null) {
            // Create the audit logger and register it for the listeners
            HibernateHistoryLogger auditLogger = new HibernateHistoryLogger(
                    historyLog);
            config.setListener("pre-update", auditLogger);
            config.setListener("post-insert", auditLogger);
            config.setListener("pre-delete", auditLogger);
        }
        config.setProperty("hibernate.connection.username", username);
        config.setProperty("hibernate.connection.password", password);
        config.setProperty("hibernate.connection.driver_class", dbDriver);
        config.setProperty("hibernate.connection.url", dbUrl);
        // A depth of 0 turns off outer-join fetching of associations.
        config.setProperty("hibernate.max_fetch_depth", "0");
        config.setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect");
        config.setProperty("hibernate.hbm2ddl.auto", "update");
        config.setProperty("hibernate.connection.shutdown", "true");
        for (String resource : resources) {
            config.addResource(resource);
        }
        // Create the schema in the database if requested, without printing the script
        new SchemaExport(config).create(false, updateSchema);
        sessionFactory = config.buildSessionFactory();
        // Clears any session this thread still held from an earlier factory.
        sessionHolder.set(null);
    }

    /**
     * After this, currentSession() returns null until init runs again.
     */
    public static void closeSessionFactory() {
        if (sessionFactory != null) {
            sessionFactory.close();
            sessionFactory = null;
        }
    }

    /**
     * A held session that was closed is replaced with a new one. Returns null when there is no
     * factory.
     */
    public static Session currentSession() throws HibernateException {
        Session s = sessionHolder.get();
        // Open a new Session, if this Thread has none yet
        if ((s == null || !s.isOpen()) && (sessionFactory != null)) {
            s = sessionFactory.openSession();
            sessionHolder.set(s);
        }
        return s;
    }

    /**
     * May be called when no session is held; the thread's slot is always cleared.
     */
    public static void closeSession() throws HibernateException {
        Session s = sessionHolder.get();
        if (s != null) {
            s.close();
        }
        sessionHolder.set(null);
    }

    /**
     * Failures are only logged and rolled back; callers are not told. The session is always closed
     * afterwards, so the object is detached on return.
     */
    public static void save(Object object) {
        Session session = currentSession();
        Transaction trans = null;
        try {
            trans = session.beginTransaction();
            session.saveOrUpdate(object);
            session.flush();
            trans.commit();
		} catch (HibernateException h) {
			log.error("Failed to save an object", h);
			if (trans != null) {
				trans.rollback();
			}
			return;
		} finally {
			// Also ensure to disconnect from Hibernate
			HibernateUtil.closeSession();
		}
    }

	/**
	 * Returns null when there is no Business row or the query fails. More than one row makes
	 * uniqueResult throw, which also yields null.
	 */
	public static Business getBusiness() {
		Session session = currentSession();
		Transaction trans = null;
		Business business = null;
		try {
			// Do the actual access to the database
			trans = session.beginTransaction();
			business = (Business) session.createQuery("from Business")
					.uniqueResult();
			trans.commit();
		} catch (HibernateException h) {
			log.error("Failed to retrieve the business details", h);
			if (trans != null) {
				trans.rollback();
			}
		} finally {
			// Also ensure to disconnect from Hibernate
			HibernateUtil.closeSession();
		}
	    return business;
	}
}
