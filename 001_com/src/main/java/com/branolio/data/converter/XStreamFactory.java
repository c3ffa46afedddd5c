/*
 * Builds and configures the XStream instances that turn the data model into XML or JSON and back.
 * createStream registers Hibernate support and the value converters, then sets up each entity's
 * element alias, skipped fields, attribute fields and field-level converters. getInstance keeps
 * one shared XML stream built through createDefaultStream, and createJsonDriver supplies a driver
 * to pass to createStream for JSON. Links between entities are written as uuid stubs by
 * ReferenceConverter and child collections are left out, so each entity is written with its own
 * fields only.
 */
package com.branolio.data.converter;

import com.branolio.common.money.ExchangeRate;
import com.branolio.data.BaseObject;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalChanges;
import com.branolio.data.JournalChangesResult;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.PersonInvitation;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxAmount;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRate;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.ISO8601DateConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentCollectionConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentMapConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentSortedMapConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentSortedSetConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernateProxyConverter;
import com.thoughtworks.xstream.hibernate.mapper.HibernateMapper;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import org.codehaus.jettison.mapped.Configuration;

public class XStreamFactory {

    /**
     * The shared stream, created on first use and guarded by the synchronized getInstance.
     */
    private static XStream instance;

    /**
     * Builds the XML stream on the first call. The lock means that concurrent first calls still
     * create only one instance, which every caller then shares.
     */
    public static synchronized XStream getInstance() {
        if (instance == null) {
            instance = XStreamFactory.createDefaultStream();
        }
        return instance;
    }

    /**
     * Creates a new JettisonMappedXmlDriver with the default options 
     * used to read and write json.
     */
    public static JettisonMappedXmlDriver createJsonDriver() {
        Configuration configuration = new Configuration();
        configuration.setRootElementArrayWrapper(false);
        return new JettisonMappedXmlDriver(configuration);
    }

    public static XStream createDefaultStream() {
        // XppDriver reads and writes XML; for JSON, use createStream(createJsonDriver()) instead.
        return createStream(new XppDriver());
    }

    public static XStream createStream(HierarchicalStreamDriver driver) {
        // Wrapping the mapper chain in HibernateMapper makes Hibernate proxies and persistent
        // collections appear under the names of the plain types they wrap.
        XStream xstream = new XStream(driver) {
            @Override
            protected MapperWrapper wrapMapper(final MapperWrapper next){
                return new HibernateMapper(next);
            }
        };
        // The XStream type permissions let any class in com.branolio or its subpackages be read
        // ("**" matches subpackages). A data class outside that package is refused when read
        // unless it is allowed separately.
        xstream.allowTypesByWildcard(new String[] { "com.branolio.**" });

        // These converters unwrap Hibernate proxies and persistent collections. The collection
        // converters need the stream's mapper, so they can only be created once the stream exists.
        xstream.registerConverter(new HibernateProxyConverter());
        xstream.registerConverter(new HibernatePersistentCollectionConverter(xstream.getMapper()));
        xstream.registerConverter(new HibernatePersistentMapConverter(xstream.getMapper()));
        xstream.registerConverter(new HibernatePersistentSortedMapConverter(xstream.getMapper()));
        xstream.registerConverter(new HibernatePersistentSortedSetConverter(xstream.getMapper()));

        
        // No reference ids are written, so an object reached twice is written out in full twice.
        // The omitted fields and uuid references below keep the writer from walking the whole
        // entity graph.
        xstream.setMode(XStream.NO_REFERENCES);


        // These converters apply to every field of their type. The field-level converters
        // registered later override them for single fields.
        xstream.registerConverter(new DayOfMonthConverter());
        xstream.registerConverter(new DistanceConverter());
        xstream.registerConverter(new DistanceUnitConverter());
        // java.util.Date values anywhere in the model are written as ISO-8601 text.
        xstream.registerConverter(new ISO8601DateConverter());
        xstream.registerConverter(new MoneyConverter());
        xstream.registerConverter(new DecimalConverter());
        xstream.registerConverter(new MoneyDiscountConverter());
        xstream.registerConverter(new QuantityDiscountConverter());
        xstream.registerConverter(new ExchangeRateConverter());
        xstream.registerConverter(new TimeRoundingRuleConverter());
        xstream.registerConverter(new TagsConverter());
        
        // BaseObject
        
        xstream.omitField(BaseObject.class, "id");
        // Settings made against BaseObject apply to every entity that extends it, because XStream
        // matches them on the class that declares the field.
        xstream.useAttributeFor(BaseObject.class, "uuid");
        xstream.useAttributeFor(BaseObject.class, "journalEntryId");
        xstream.useAttributeFor(BaseObject.class, "createdLong");
        // The long millisecond field appears as the attribute created. Local converters are keyed
        // by the Java field name, so the next line still names createdLong.
        xstream.aliasAttribute(BaseObject.class, "createdLong", "created");
        xstream.registerLocalConverter(BaseObject.class, "createdLong", new CalendarMillisConverter());
        xstream.useAttributeFor(BaseObject.class, "updated");
        
        // creator is written as a Person uuid stub, so a read document yields a Person holding
        // only its uuid.
        xstream.registerLocalConverter(BaseObject.class, "creator", new ReferenceConverter(Person.class));
        
        // JournalChanges
        
        xstream.alias("journalChangesResult", JournalChangesResult.class);
        // Short element names for the journal change wrapper types, used in place of full class
        // names.
        xstream.alias("journalChanges", JournalChanges.class);
        
        // Business
        
        xstream.alias("business", Business.class);
        // Business is written without any of its collections. Objects such as clients, people,
        // taxes and categories carry their own business reference instead.
        xstream.omitField(Business.class, "taxes");
        xstream.omitField(Business.class, "taxGroups");
        xstream.omitField(Business.class, "catalogItems");
        xstream.omitField(Business.class, "taskCategories");
        xstream.omitField(Business.class, "expenseCategories");
        xstream.omitField(Business.class, "tripRates");
        xstream.omitField(Business.class, "clients");
        xstream.omitField(Business.class, "people");
        xstream.omitField(Business.class, "invitations");
        
        // Person
        
        xstream.alias("person", Person.class);
        // The password field is never written for a person.
        xstream.omitField(Person.class, "password");
        // A person points to its business by uuid only.
        xstream.registerLocalConverter(Person.class, "business", new ReferenceConverter(Business.class));
        
        // PersonInvitation
        
        xstream.alias("personInvitation", PersonInvitation.class);
        xstream.registerLocalConverter(PersonInvitation.class, "business", new ReferenceConverter(Business.class));

        // Client
        
        xstream.alias("client", Client.class);
        // externalId becomes an attribute of the client element instead of a child element.
        xstream.useAttributeFor(Client.class, "externalId");
        // A client's projects, invoices, recurring invoices and deposits are left out; each of
        // those points back with a client reference.
        xstream.omitField(Client.class, "projects");
        xstream.omitField(Client.class, "recurringInvoices");
        xstream.omitField(Client.class, "invoices");
        xstream.omitField(Client.class, "deposits");
        
        xstream.registerLocalConverter(Client.class, "business", new ReferenceConverter(Business.class));

        // Project
        
        xstream.alias("project", Project.class);
        xstream.omitField(Project.class, "tasks");
        xstream.omitField(Project.class, "expenses");
        xstream.omitField(Project.class, "trips");
        xstream.omitField(Project.class, "products");
        xstream.omitField(Project.class, "memberships");
        
        // The stored long startDateLong is written under the element name startDate, with its text
        // produced by CalendarMillisConverter. The converter is registered under the Java field
        // name, not the alias.
        xstream.aliasField("startDate", Project.class, "startDateLong");
        xstream.registerLocalConverter(Project.class, "startDateLong", new CalendarMillisConverter());

        xstream.registerLocalConverter(Project.class, "client", new ReferenceConverter(Client.class));
        
        // ProjectMembership
        
        xstream.alias("projectMembership", ProjectMembership.class);
        // Both sides of a membership are uuid stubs, so the membership record alone identifies a
        // project and a person.
        xstream.registerLocalConverter(ProjectMembership.class, "project", new ReferenceConverter(Project.class));
        xstream.registerLocalConverter(ProjectMembership.class, "person", new ReferenceConverter(Person.class));
        
        // Deposit
        
        xstream.alias("deposit", Deposit.class);
        // The same alias-plus-converter pair as for Project.startDate, here turning dateLong into
        // a date element.
        xstream.aliasField("date", Deposit.class, "dateLong");
        xstream.registerLocalConverter(Deposit.class, "dateLong", new CalendarMillisConverter());
        
        xstream.registerLocalConverter(Deposit.class, "client", new ReferenceConverter(Client.class));
        // A deposit keeps its payment as a uuid reference, while Payment leaves out its deposit,
        // so this pair is linked only from the deposit side.
        xstream.registerLocalConverter(Deposit.class, "payment", new ReferenceConverter(Payment.class));
        
        // Task
        
        xstream.alias("task", Task.class);
        // A task's assignments, time entries and items are left out; TaskAssignment, TimeEntry and
        // Item each refer back to the task by uuid.
        xstream.omitField(Task.class, "assignments");
        xstream.omitField(Task.class, "timeEntries");
        xstream.omitField(Task.class, "items");
        
        xstream.aliasField("startDate", Task.class, "startDateLong");
        xstream.registerLocalConverter(Task.class, "startDateLong", new CalendarMillisConverter());
        // estimatedTime is an Integer number of seconds, written as an ISO-8601 duration. Because
        // this converter is local, other Integer fields keep the default form.
        xstream.registerLocalConverter(Task.class, "estimatedTime", new SecondsConverter());

        xstream.registerLocalConverter(Task.class, "project", new ReferenceConverter(Project.class));
        xstream.registerLocalConverter(Task.class, "category", new ReferenceConverter(TaskCategory.class));
        xstream.registerLocalConverter(Task.class, "taxGroup", new ReferenceConverter(TaxGroup.class));
        
        // TaskAssignment
        
        xstream.alias("taskAssignment", TaskAssignment.class);
        // An assignment links a task and a person, both written as uuid references.
        xstream.registerLocalConverter(TaskAssignment.class, "task", new ReferenceConverter(Task.class));
        xstream.registerLocalConverter(TaskAssignment.class, "person", new ReferenceConverter(Person.class));
        
        // TaskCategory
        
        xstream.alias("taskCategory", TaskCategory.class);
        xstream.registerLocalConverter(TaskCategory.class, "business", new ReferenceConverter(Business.class));
        
        // TimeEntry
        
        xstream.alias("timeEntry", TimeEntry.class);
        // externalId is written as an attribute, as on Client.
        xstream.useAttributeFor(TimeEntry.class, "externalId");
        xstream.aliasField("date", TimeEntry.class, "dateLong");
        xstream.registerLocalConverter(TimeEntry.class, "dateLong", new CalendarMillisConverter());
        // All three time counters of a time entry use the same seconds-to-duration form as
        // Task.estimatedTime.
        xstream.registerLocalConverter(TimeEntry.class, "pausedTime", new SecondsConverter());
        xstream.registerLocalConverter(TimeEntry.class, "elapsedTime", new SecondsConverter());
        xstream.registerLocalConverter(TimeEntry.class, "explicitBillableTime", new SecondsConverter());

        xstream.registerLocalConverter(TimeEntry.class, "item", new ReferenceConverter(Item.class));
        xstream.registerLocalConverter(TimeEntry.class, "task", new ReferenceConverter(Task.class));
        // onBehalfOf refers to a Person by uuid, separately from the creator reference inherited
        // from BaseObject.
        xstream.registerLocalConverter(TimeEntry.class, "onBehalfOf", new ReferenceConverter(Person.class));
        
        // Item
        
        xstream.alias("item", Item.class);
        // Item leaves out its links to expense, product, trips and time entries. Those objects
        // carry an item reference instead, so each link is written from one side only.
        xstream.omitField(Item.class, "expense");
        xstream.omitField(Item.class, "product");
        xstream.omitField(Item.class, "trips");
        xstream.omitField(Item.class, "timeEntries");

        xstream.registerLocalConverter(Item.class, "invoice", new ReferenceConverter(Invoice.class));
        xstream.registerLocalConverter(Item.class, "catalogItem", new ReferenceConverter(CatalogItem.class));
        xstream.registerLocalConverter(Item.class, "task", new ReferenceConverter(Task.class));
        xstream.registerLocalConverter(Item.class, "taxGroup", new ReferenceConverter(TaxGroup.class));
        
        // Expense
        
        xstream.alias("expense", Expense.class);
        xstream.aliasField("date", Expense.class, "dateLong");
        xstream.registerLocalConverter(Expense.class, "dateLong", new CalendarMillisConverter());
        
        xstream.registerLocalConverter(Expense.class, "project", new ReferenceConverter(Project.class));
        xstream.registerLocalConverter(Expense.class, "category", new ReferenceConverter(ExpenseCategory.class));
        xstream.registerLocalConverter(Expense.class, "item", new ReferenceConverter(Item.class));
        // Both tax group fields of an expense are written as uuid references, each with its own
        // converter instance.
        xstream.registerLocalConverter(Expense.class, "taxAmountsTaxGroup", new ReferenceConverter(TaxGroup.class));
        xstream.registerLocalConverter(Expense.class, "taxGroup", new ReferenceConverter(TaxGroup.class));
        
        // TaxAmount
        
        xstream.alias("taxAmount", TaxAmount.class);
        // A tax amount names its tax by uuid only.
        xstream.registerLocalConverter(TaxAmount.class, "tax", new ReferenceConverter(Tax.class));
        
        // ExpenseCategory

        xstream.alias("expenseCategory", ExpenseCategory.class);
        xstream.registerLocalConverter(ExpenseCategory.class, "business", new ReferenceConverter(Business.class));

        // TaxGroup
        
        xstream.alias("taxGroup", TaxGroup.class);
        xstream.registerLocalConverter(TaxGroup.class, "business", new ReferenceConverter(Business.class));
        
        // Tax
        
        xstream.alias("tax", Tax.class);
        xstream.registerLocalConverter(Tax.class, "business", new ReferenceConverter(Business.class));

        // A tax rule points to two taxes, the tax itself and the cumulated one, and both are
        // written as uuid references.
        xstream.alias("taxRule", TaxRule.class);
        xstream.registerLocalConverter(TaxRule.class, "tax", new ReferenceConverter(Tax.class));
        xstream.registerLocalConverter(TaxRule.class, "cumulatedTax", new ReferenceConverter(Tax.class));

        xstream.alias("taxRate", TaxRate.class);
        // A tax rate refers to its catalog item by uuid.
        xstream.registerLocalConverter(TaxRate.class, "catalogItem", new ReferenceConverter(CatalogItem.class));
        
        // CatalogItem
        
        xstream.alias("catalogItem", CatalogItem.class);
        xstream.registerLocalConverter(CatalogItem.class, "business", new ReferenceConverter(Business.class));

        // Product
        
        xstream.alias("product", Product.class);
        xstream.aliasField("date", Product.class, "dateLong");
        xstream.registerLocalConverter(Product.class, "dateLong", new CalendarMillisConverter());
        
        // A product refers to its project, catalog item, item and tax group by uuid only; none of
        // its fields are left out.
        xstream.registerLocalConverter(Product.class, "project", new ReferenceConverter(Project.class));
        xstream.registerLocalConverter(Product.class, "catalogItem", new ReferenceConverter(CatalogItem.class));
        xstream.registerLocalConverter(Product.class, "item", new ReferenceConverter(Item.class));
        xstream.registerLocalConverter(Product.class, "taxGroup", new ReferenceConverter(TaxGroup.class));
        
        // Trip
        
        xstream.alias("trip", Trip.class);
        
        // Trip leaves out no fields, so all of its own and inherited fields are written, with
        // project, rate and item as uuid references.
        xstream.registerLocalConverter(Trip.class, "project", new ReferenceConverter(Project.class));
        xstream.registerLocalConverter(Trip.class, "rate", new ReferenceConverter(TripRate.class));
        xstream.registerLocalConverter(Trip.class, "item", new ReferenceConverter(Item.class));
        
        // TripRate
        
        xstream.alias("tripRate", TripRate.class);
        xstream.registerLocalConverter(TripRate.class, "business", new ReferenceConverter(Business.class));
        
        // Payment
        xstream.alias("payment", Payment.class);
        // The deposit link is dropped here and kept on the Deposit side; the date gets the same
        // alias-plus-converter treatment as other dateLong fields.
        xstream.omitField(Payment.class, "deposit");
        xstream.aliasField("date", Payment.class, "dateLong");
        xstream.registerLocalConverter(Payment.class, "dateLong", new CalendarMillisConverter());

        xstream.registerLocalConverter(Payment.class, "invoice", new ReferenceConverter(Invoice.class));
        
        // RecurringInvoice
        
        xstream.alias("recurringInvoice", RecurringInvoice.class);
        // Items and generated invoices are left out. RecurringInvoiceItem and Invoice each refer
        // back to the recurring invoice by uuid.
        xstream.omitField(RecurringInvoice.class, "recurringInvoiceItems");
        xstream.omitField(RecurringInvoice.class, "invoices");

        xstream.registerLocalConverter(RecurringInvoice.class, "client", new ReferenceConverter(Client.class));
        
        // RecurringInvoiceItem
        
        xstream.alias("recurringInvoiceItem", RecurringInvoiceItem.class);
        xstream.registerLocalConverter(RecurringInvoiceItem.class, "recurringInvoice", new ReferenceConverter(RecurringInvoice.class));
        xstream.registerLocalConverter(RecurringInvoiceItem.class, "catalogItem", new ReferenceConverter(CatalogItem.class));
        xstream.registerLocalConverter(RecurringInvoiceItem.class, "taxGroup", new ReferenceConverter(TaxGroup.class));
        
        // Invoice
        
        xstream.alias("invoice", Invoice.class);
        // Totals, subtotals, dirty flags, time sums, tax totals and the exchange manager are never
        // written, so a document read back supplies no values for them.
        xstream.omitField(Invoice.class, "serviceItemsSubtotal");
        xstream.omitField(Invoice.class, "expenseItemsSubtotal");
        xstream.omitField(Invoice.class, "mileageItemsSubtotal");
        xstream.omitField(Invoice.class, "productItemsSubtotal");
        xstream.omitField(Invoice.class, "regularTotal");
        xstream.omitField(Invoice.class, "rawTotal");
        xstream.omitField(Invoice.class, "taxesTotal");
        xstream.omitField(Invoice.class, "taxTotals");
        xstream.omitField(Invoice.class, "isTotalDirty");
        xstream.omitField(Invoice.class, "isBillableTimeDirty");
        xstream.omitField(Invoice.class, "billableTime");
        xstream.omitField(Invoice.class, "elapsedTime");
        xstream.omitField(Invoice.class, "exchangeManager");
        // Items and payments are left out as well; Item and Payment each carry an invoice
        // reference instead.
        xstream.omitField(Invoice.class, "items");
        xstream.omitField(Invoice.class, "payments");


        xstream.aliasField("date", Invoice.class, "dateLong");
        xstream.registerLocalConverter(Invoice.class, "dateLong", new CalendarMillisConverter());

        xstream.registerLocalConverter(Invoice.class, "client", new ReferenceConverter(Client.class));
        xstream.registerLocalConverter(Invoice.class, "recurringInvoice", new ReferenceConverter(RecurringInvoice.class));
        xstream.registerLocalConverter(Invoice.class, "taxGroup", new ReferenceConverter(TaxGroup.class));

        // Gives ExchangeRate a short element name instead of its full class name.
        xstream.alias("exchangeRate", ExchangeRate.class);

        // Each createStream call builds and returns a new, separately configured stream; only
        // getInstance shares one.
        return xstream;
    }

}
