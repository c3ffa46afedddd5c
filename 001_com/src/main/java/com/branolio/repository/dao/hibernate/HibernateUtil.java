/*
 * Holds the process-wide SessionFactory and one Hibernate session per thread. init must run first.
 * It builds the configuration, registers the audit and delete listeners, runs the schema export
 * and builds the factory. DAOs call currentSession, begin their own transaction, and call
 * closeSession in a finally block. save bundles that whole sequence around saveOrUpdate.
 */
package com.branolio.repository.dao.hibernate;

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

public final class HibernateUtil
{
    private static Logger logger = LoggerFactory.getLogger(HibernateUtil.class.getName());
    /**
     * Each thread gets its own session slot, so sessions are never shared across threads.
     */
    private static final ThreadLocal<Session> sessionHolder = new ThreadLocal<Session>();
    private static SessionFactory sessionFactory;

    private HibernateUtil()
    { }

    public static void init(final String driverClass, final String connectionURL, final String username,
                            final String password, List<String> mappingResources, boolean schemaCreate,
                            final File eventLogFile) throws Exception
    {
        Configuration config = new Configuration();
        // The audit listener is registered only when a log file is given, while the post-delete
        // handler is always registered.
        if(eventLogFile != null)
        {
            HibernateHistoryLogger eventLogger = new HibernateHistoryLogger(eventLogFile);
            config.setListener("post-update", eventLogger);
            config.setListener("post-insert", eventLogger);
        }
        config.setListener("post-delete", new DeletedObjectsHandler());
        config.setProperty("hibernate.connection.username", username);
        config.setProperty("hibernate.connection.password", password);
        config.setProperty("hibernate.connection.driver_class", driverClass);
        config.setProperty("hibernate.connection.url", connectionURL);
        // A depth of 0 turns off outer-join fetching of associations, so related collections load
        // lazily. That is why loadBusiness touches each one explicitly.
        config.setProperty("hibernate.max_fetch_depth", "0");
        config.setProperty("hibernate.dialect", "com.branolio.repository.dao.hibernate.HSQLDialect313");
        config.setProperty("hibernate.hbm2ddl.auto", "update");
        config.setProperty("hibernate.connection.shutdown", "true");
        // The entities carry javax.validation annotations, but no validation provider ships with the program.
        config.setProperty("javax.persistence.validation.mode", "none");
        for(String resource : mappingResources)
        {
            config.addResource(resource);
        }
        SchemaExport schemaExport = new org.hibernate.tool.hbm2ddl.SchemaExport(config);
        // The first argument turns off printing the DDL script. When schemaCreate is true, the
        // drop and create statements run against the database and replace existing tables. When it
        // is false, nothing is executed and hbm2ddl "update" adjusts the schema when the factory
        // is built.
        schemaExport.create(false, schemaCreate);
        sessionFactory = config.buildSessionFactory();
        // Clears only the calling thread's slot; sessions held by other threads are left as they
        // are.
        sessionHolder.set(null);
    }

    public static void closeSessionFactory()
    {
        if(sessionFactory != null)
        {
            sessionFactory.close();
            sessionFactory = null;
        }
    }

    public static SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    public static Session currentSession() throws HibernateException
    {
        Session session = sessionHolder.get();
        // A closed or missing session is replaced with a new one. If init has not run, or the
        // factory has been closed, this returns null.
        if(session == null || !session.isOpen())
        {
            if(sessionFactory != null)
            {
                session = sessionFactory.openSession();
                sessionHolder.set(session);
            }
        }
        return session;
    }

    public static void closeSession()
            throws HibernateException
    {
        Session session = sessionHolder.get();
        if(session != null)
        {
            session.close();
        }
        // The slot is cleared even when it was empty, so the next currentSession call opens a
        // fresh session.
        sessionHolder.set(null);
    }

    /**
     * Runs saveOrUpdate in its own transaction and closes the session afterwards, leaving the
     * object detached. Failures are logged and rolled back but not rethrown.
     */
    public static void save(final Object object)
    {
        Session session = currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.saveOrUpdate(object);
            session.flush();
            tx.commit();
        }
        catch(HibernateException e)
        {
            logger.error("Failed to save an object", e);
            if(tx != null)
            {
                tx.rollback();
            }
        }
        finally
        {
            closeSession();
        }
    }
}
