/*
 * Records inserts, updates and deletes as XML log entries. Hibernate calls the three listener
 * methods, and each one wraps the entity in a HibernateHistoryAction, serializes it through a
 * lazily built XStream and writes the result at info level. The XStream instance is created on
 * first use and shared by later calls on the same listener. Its setup registers converters,
 * shortens the action's element and attribute names, and omits fields so that related collections
 * and back references stay out of the output. The two pre-event methods return false so Hibernate
 * goes ahead with the update or delete.
 */
package com.branolio.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.InvoiceProject;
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

/**
 * The class that is capable of recording all changes done to the database
 * at the Hibernate level.
 */
public class HibernateHistoryLogger implements PreUpdateEventListener, PostInsertEventListener, PreDeleteEventListener {

    private static Logger LOG = LoggerFactory.getLogger(HibernateHistoryLogger.class.getName());

    /**
     * Left null until the first getXStream call, then reused for every later log entry from this
     * listener.
     */
    private XStream xstream;

    /**
     * Builds the configured XStream on the first call and returns that same instance afterwards,
     * so the converter and omission setup runs only once per listener.
     */
    private XStream getXStream() {
        if (xstream == null) {
            xstream = new XStream();
            xstream.registerConverter(new com.branolio.dao.hibernate.A.E());
            xstream.registerConverter(new com.branolio.dao.hibernate.A.G());
            xstream.registerConverter(new com.branolio.dao.hibernate.A.A());
            xstream.registerConverter(new com.branolio.dao.hibernate.A.F());
            xstream.registerConverter(new com.branolio.dao.hibernate.A.B());
            xstream.registerConverter(new com.branolio.dao.hibernate.A.D());
            xstream.registerConverter(new com.branolio.dao.hibernate.A.C());
            // An action is written as an action element whose timestamp and type fields appear as
            // XML attributes and whose clazz field is written as the attribute class.
            xstream.alias("action", HibernateHistoryAction.class);
            xstream.useAttributeFor(HibernateHistoryAction.class, "timestamp");
            xstream.useAttributeFor(HibernateHistoryAction.class, "type");
            xstream.aliasAttribute(HibernateHistoryAction.class, "clazz", "class");
            // Exclusions.
            xstream.omitField(Business.class, "hash");
            // Dropping the parent and child links keeps each entry to one entity's own fields
            // instead of the whole graph reachable from it. For example, serializing a Client does
            // not walk into its Business and from there into every other client.
            xstream.omitField(Business.class, "clients");
            xstream.omitField(Client.class, "business");
            xstream.omitField(Client.class, "projects");
            xstream.omitField(Client.class, "invoices");
            xstream.omitField(Project.class, "items");
            xstream.omitField(Project.class, "oldExpenses");
            xstream.omitField(Item.class, "timeEntries");
            xstream.omitField(TimeEntry.class, "endDate");
            xstream.omitField(TaxGroup.class, "business");
            xstream.omitField(Tax.class, "business");
            xstream.omitField(CatalogItem.class, "business");
            // Invoice and InvoiceProject also lose their links to payments, projects and items,
            // along with the other fields listed, so each entry holds only that object's remaining
            // fields.
            xstream.omitField(Invoice.class, "exchangeManager");
            xstream.omitField(Invoice.class, "isTotalDirty");
            xstream.omitField(Invoice.class, "isBillableTimeDirty");
            xstream.omitField(Invoice.class, "taxTotals");
            xstream.omitField(Invoice.class, "payments");
            xstream.omitField(Invoice.class, "invoiceProjects");
            xstream.omitField(InvoiceProject.class, "project");
            xstream.omitField(InvoiceProject.class, "oldExpenses");
            xstream.omitField(InvoiceProject.class, "isTotalDirty");
            xstream.omitField(InvoiceProject.class, "isBillableTimeDirty");
            xstream.omitField(InvoiceProject.class, "servicesSubtotal");
            xstream.omitField(InvoiceProject.class, "expensesSubtotal");
            xstream.omitField(InvoiceProject.class, "productsSubtotal");
            xstream.omitField(InvoiceProject.class, "total");
            xstream.omitField(InvoiceProject.class, "profit");
            xstream.omitField(InvoiceProject.class, "regularTotal");
            xstream.omitField(InvoiceProject.class, "items");
        }
        return xstream;
    }

    /**
     * Logs the details of an object to be updated.
     *
     * @see org.hibernate.event.PreUpdateEventListener#onPreUpdate(org.hibernate.event.PreUpdateEvent)
     */
    public boolean onPreUpdate(PreUpdateEvent event) {
        // The entity passed in already carries the values about to be written. Returning false
        // lets Hibernate continue, since a true return would veto the update.
        LOG.info(getXStream().toXML(HibernateHistoryAction.createUpdateAction(event.getEntity())));
        return false;
    }

    /**
     * Logs the details of an object inserted in the database.
     *
     * @see org.hibernate.event.PostInsertEventListener#onPostInsert(org.hibernate.event.PostInsertEvent)
     */
    public void onPostInsert(PostInsertEvent event) {
        // Runs after the insert, so an identifier assigned during the insert is already on the
        // entity when it is serialized.
        LOG.info(getXStream().toXML(HibernateHistoryAction.createInsertAction(event.getEntity())));
    }

    /**
     * Logs the details of an object that will be removed from the database.
     *
     * @see org.hibernate.event.PreDeleteEventListener#onPreDelete(org.hibernate.event.PreDeleteEvent)
     */
    public boolean onPreDelete(PreDeleteEvent event) {
        // Logged before the row is removed, while the entity still carries its full state.
        // Returning false lets the delete proceed.
        LOG.info(getXStream().toXML(HibernateHistoryAction.createDeleteAction(event.getEntity())));
        return false;
    }
}
