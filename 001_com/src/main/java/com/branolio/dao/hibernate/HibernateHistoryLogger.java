/*
 * Logs each Hibernate insert, update and delete as an XML record at info level. Each callback
 * wraps the event's entity in a HibernateHistoryAction and serializes it with one XStream
 * instance. That instance is built lazily on first use and then shared by all three callbacks. It
 * is configured so the record's type and timestamp become attributes, its clazz field is written
 * as a "class" attribute, and selected entity fields are left out of the XML.
 */
package com.branolio.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TimeEntry;
import com.thoughtworks.xstream.XStream;

import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PreDeleteEvent;
import org.hibernate.event.PreDeleteEventListener;
import org.hibernate.event.PreUpdateEvent;
import org.hibernate.event.PreUpdateEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateHistoryLogger implements PreUpdateEventListener, PostInsertEventListener, PreDeleteEventListener {
	
	private static Logger LOG = LoggerFactory.getLogger(HibernateHistoryLogger.class.getName());
	private XStream xstream;
	
	/**
	 * Synchronized so that concurrent first events build only one instance; later calls return the
	 * same configured object.
	 */
	private synchronized XStream xstream() {
		if (xstream == null)
		{
			xstream = new XStream();

			xstream.registerConverter(new com.branolio.dao.hibernate.A.E());
			xstream.registerConverter(new com.branolio.dao.hibernate.A.G());
			xstream.registerConverter(new com.branolio.dao.hibernate.A.A_2());
			xstream.registerConverter(new com.branolio.dao.hibernate.A.F());
			xstream.registerConverter(new com.branolio.dao.hibernate.A.B());
			xstream.registerConverter(new com.branolio.dao.hibernate.A.D());
			xstream.registerConverter(new com.branolio.dao.hibernate.A.C());
	
			xstream.alias("action", HibernateHistoryAction.class);
			xstream.useAttributeFor(HibernateHistoryAction.class, "timestamp");
			xstream.useAttributeFor(HibernateHistoryAction.class, "type");
			xstream.aliasAttribute(HibernateHistoryAction.class, "clazz", "class");
			
			// Each omitted field is skipped when writing, which cuts the listed collections and
			// back-references out of every logged record.
			xstream.omitField(Business.class, "hash");
			xstream.omitField(Business.class, "clients");
			xstream.omitField(Client.class, "business");
			xstream.omitField(Client.class, "projects");
			xstream.omitField(Client.class, "invoices");
			xstream.omitField(Project.class, "items");
			xstream.omitField(Item.class, "timeEntries");
			xstream.omitField(TimeEntry.class, "endDate");
			xstream.omitField(TaxGroup.class, "business");
			xstream.omitField(Tax.class, "business");
			xstream.omitField(CatalogItem.class, "business");
			xstream.omitField(Invoice.class, "exchangeManager");
			xstream.omitField(Invoice.class, "isTotalDirty");
			xstream.omitField(Invoice.class, "isBillableTimeDirty");
			xstream.omitField(Invoice.class, "taxTotals");
			xstream.omitField(Invoice.class, "payments");
		}
		return xstream;
	}

	@Override
	public boolean onPreUpdate(PreUpdateEvent event) {
		// Returning false lets Hibernate go on with the update; returning true would veto it.
		LOG.info(xstream().toXML(HibernateHistoryAction.createUpdateAction(event.getEntity())));
	    return false;
	}

	@Override
	public void onPostInsert(PostInsertEvent event) {
		// This runs after the insert, so the logged entity already carries its generated
		// identifier.
		LOG.info(xstream().toXML(HibernateHistoryAction.createInsertAction(event.getEntity())));
	}

	@Override
	public boolean onPreDelete(PreDeleteEvent event) {
		// The entity is logged before its row is removed, and returning false again lets the
		// delete proceed.
		LOG.info(xstream().toXML(HibernateHistoryAction.createDeleteAction(event.getEntity())));
	    return false;
	}

}
