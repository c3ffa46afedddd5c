/*
 * Keeps one process-wide session factory and a per-thread Hibernate session. Its helpers each open
 * the thread's session, run a transaction and close the session again. init must run first; until
 * then currentSession returns null. The helpers log and roll back Hibernate errors instead of
 * throwing them, and getBusiness also seeds the currency settings of Money.
 */
package com.branolio.dao.hibernate;

import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Item;
import com.branolio.data.Project;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HibernateUtil {

	private static Logger LOG = LoggerFactory.getLogger(HibernateUtil.class.getName());
	private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();
	private static SessionFactory sessionFactory;

	private HibernateUtil() {
	}
	
	/**
	 * Listeners must be set before the factory is built to take effect. The dialect and
	 * schema-update mode are fixed whatever driver is passed.
	 */
	public static void init(String driverClass, String connectionUrl, String username, String password, List<String> hbmResources, boolean export) throws Exception {
		Configuration cfg = new Configuration();
		
		HibernateHistoryLogger l = new HibernateHistoryLogger();
		cfg.setListener("pre-update", l);
		cfg.setListener("post-insert", l);
		cfg.setListener("pre-delete", l);
		cfg.setProperty(Environment.USER, username);
		cfg.setProperty(Environment.PASS, password);
		cfg.setProperty(Environment.DRIVER, driverClass);
		cfg.setProperty(Environment.URL, connectionUrl);
		cfg.setProperty(Environment.DIALECT, "org.hibernate.dialect.HSQLDialect");
		cfg.setProperty(Environment.HBM2DDL_AUTO, "update");
		// This is passed on to the JDBC connection as the HSQLDB "shutdown" property, which shuts
		// the database down when its last connection closes.
		cfg.setProperty("hibernate.connection.shutdown", "true");
		for (String hbmResource : hbmResources) {
			cfg.addResource(hbmResource);
		}
		
		// create(false, export) prints no script; when export is true it drops and recreates the
		// mapped tables, discarding their rows.
		SchemaExport exporter = new SchemaExport(cfg);
		exporter.create(false, export);
		sessionFactory = cfg.buildSessionFactory();
		SESSION.set(null);
	}
	
	/**
	 * A missing or closed session is replaced from the factory; before init the factory is null,
	 * and so is the result.
	 */
	public static Session currentSession() throws HibernateException {
		Session s = SESSION.get();
		// Open a new Session, if this Thread has none yet
		if (s == null || !s.isOpen()) {
			if (sessionFactory != null) {
				s = sessionFactory.openSession();
				SESSION.set(s);
			}
		}
		return s;
	}

	public static void closeSession() throws HibernateException {
		Session s = SESSION.get();
		if (s != null) {
			s.close();
		}
		SESSION.set(null);
	}
	
	/**
	 * Commits in its own transaction and then closes the thread's session, which detaches anything
	 * loaded through it. Errors are logged and rolled back, not rethrown.
	 */
	public static void save(Object obj) {
		Session s = currentSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			s.saveOrUpdate(obj);
			s.flush();
			tx.commit();
		} catch (HibernateException e) {
			LOG.error("Failed to save an object", e);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			closeSession();
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Client> getClients(List projectIds, com.branolio.common.A.C filter, DateRange range) {
		final Date fStartDate = range.getStartDate();
		Date fStopDate = range.getStopDate();
		List<Client> entities = null;
		Session s = currentSession();
		Transaction tx = null;
		Query q;
		try {
			tx = s.beginTransaction();
			StringBuffer hql = new StringBuffer();
			hql.append("from Client client ");
			hql.append("left join fetch client.projects project ");
			hql.append("left join fetch project.items item ");
			hql.append("left join fetch item.timeEntries timeEntry ");
			// "1=1" lets every optional clause below start with "and".
			hql.append("where 1=1 ");
			if (fStartDate != null) {
				// An item with time entries is matched by their dates, and one without entries by
				// its own date. For example, with a start of 1 March, an item dated 20 February
				// with an entry on 3 March stays in.
				hql.append("and ((timeEntry != null and timeEntry.date >= :firstDate) or (timeEntry = null and item.date >= :firstDate)) ");
			}
			if (fStopDate != null) {
				hql.append("and ((timeEntry != null and timeEntry.date <= :lastDate) or (timeEntry = null and item.date <= :lastDate)) ");
			}
			if (projectIds != null) {
				hql.append("and project.id in (:projectIds) ");
			}
			q = s.createQuery(hql.toString());
			if (fStartDate != null) {
				q.setParameter("firstDate", fStartDate);
			}
			if (fStopDate != null) {
				q.setParameter("lastDate", fStopDate);
			}
			if (projectIds != null) {
				q.setParameterList("projectIds", projectIds);
			}
			// Fetch joins return one row per joined child, so the same Client repeats; the HashSet
			// keeps each client once, in no set order.
			entities = new ArrayList<Client>(new HashSet(q.list()));
			tx.commit();
			
			// Remove the items rejected by the filter, then empty projects and clients
			final List<Item> itemsToDelete = new ArrayList<Item>();
			// Collecting first avoids changing any item list while iterating over it.
			for (Client client : entities) {
				for (Iterator pIter = client.getProjects().iterator(); pIter.hasNext();) {
					Project project = (Project) pIter.next();
					List<Item> items = project.getItems();
					for (Item item : items) {
						if (!filter.A(item)) {
							itemsToDelete.add(item);
						}
					}
				}
			}
			for (Item item : itemsToDelete) {
				Project project = item.getProject();
				Client client = project.getClient();
				project.removeItem(item);
				if (project.getItems().isEmpty()) {
					client.removeProject(project);
				}
				if (client.getProjects().isEmpty()) {
					entities.remove(client);
				}
			}
			
			// Items whose own date range.contains rejects, such as the 20 February item above,
			// stay in the result with their units set to 0.0 on the loaded object.
			for (Client client : (List<Client>) entities) {
				for (Iterator pIter = client.getProjects().iterator(); pIter.hasNext();) {
					Project project = (Project) pIter.next();
					List<Item> items = project.getItems();
					for (Item item : items) {
						if (!range.contains(item.getDate())) {
							item.setUnits(new BigDecimal("0.0"));
						}
					}
				}
			}
			
		} catch (HibernateException e) {
			LOG.error("Failed to retrieve the report items", e);
			if (tx != null) {
				tx.rollback();
			}
			// On failure the caller gets an empty, immutable list.
			entities = Collections.emptyList();
		} finally {
			closeSession();
		}
		return entities;
	}
	
	/**
	 * Returns the stored business, creating and saving one when none exists; if loading fails, an
	 * unsaved new Business is returned. Either way the currency settings are completed and pushed
	 * to Money.
	 */
	public static Business getBusiness() {
		Business b = null;
		Session s = currentSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			// With more than one row, the first row returned is used.
			b = (Business)s.createQuery("from Business").setMaxResults(1).uniqueResult();
			tx.commit();
			if (b == null) {
				tx = s.beginTransaction();
				b = new Business();
				b.setCreated(new Date());
				s.save(b);
				s.flush();
				tx.commit();
			}
		} catch (HibernateException e) {
			LOG.error("Failed to retrieve the business details", e);
			if (tx != null) {
				tx.rollback();
			}
			b = new Business();
			b.setCreated(new Date());
		} finally {
			closeSession();
		}
		// If we have no currencies set, set it to the default
		if (b.getCurrencies().isEmpty()) {
			// For example, a stored default of EUR with an empty list gets EUR added, and with
			// neither set, the JVM default locale's currency fills both. Each repair is saved
			// through save, in a fresh session because the one above is closed.
			Currency defaultCur = b.getDefaultCurrency();
			if (defaultCur != null) {
				b.getCurrencies().add(defaultCur);
				LOG.warn("Default currency " + defaultCur + " but none in the currency list.");
			} else {
				defaultCur = Currency.getInstance(Locale.getDefault());
				b.setDefaultCurrency(defaultCur);
				b.getCurrencies().add(defaultCur);
				LOG.warn("No default currency and currency list. Using " + defaultCur + " by default.");
			}
			save(b);
		} else if (b.getDefaultCurrency() == null) {
			// Takes whichever currency the collection's iteration yields first.
			Currency defaultCurrency = (Currency) b.getCurrencies().toArray()[0];
			b.setDefaultCurrency(defaultCurrency);
			LOG.warn("No default currency. Using " + defaultCurrency + " from the list of currencies.");
			save(b);
		}
		// Money holds these as static settings, so the latest getBusiness call decides them for
		// the whole process.
		Money.setCurrencyList(Arrays.asList(b.getCurrencies().toArray(new Currency[0])));
		Money.setDefaultCurrency(b.getDefaultCurrency());
		return b;
	}
}
