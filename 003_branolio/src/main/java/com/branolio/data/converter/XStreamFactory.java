/*
 * Builds the XStream instance used to write and read the data model as XML. It first adapts
 * XStream to Hibernate so that proxies and persistent collections come out as plain objects and
 * collections. It then limits which classes may be read and registers the value converters.
 * Finally it maps each entity: its element alias, the fields left out, and the relationship fields
 * reduced to uuid references by BaseObjectConverter. Each call returns a new, separately
 * configured instance.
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
import com.branolio.data.Payment;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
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
import com.thoughtworks.xstream.mapper.MapperWrapper;

public class XStreamFactory {

    public static XStream createStream() {

        // HibernateMapper wraps the default mapper so that Hibernate proxy and collection class
        // names map to their plain counterparts in the output.
        XStream xstream = new XStream() {
            @SuppressWarnings("deprecation")
			protected MapperWrapper wrapMapper(MapperWrapper next) {
                return new HibernateMapper(next);
            }
        };

        // These converters unwrap a lazy proxy to its entity and write Hibernate's persistent
        // collections and maps as ordinary ones, using the mapper configured above.
        xstream.registerConverter(new HibernateProxyConverter());
        xstream.registerConverter(new HibernatePersistentCollectionConverter(xstream.getMapper()));
        xstream.registerConverter(new HibernatePersistentMapConverter(xstream.getMapper()));
        xstream.registerConverter(new HibernatePersistentSortedMapConverter(xstream.getMapper()));
        xstream.registerConverter(new HibernatePersistentSortedSetConverter(xstream.getMapper()));

        // Without references, an object reached twice is written twice instead of pointing back to
        // its first occurrence; the omitted collections and uuid stubs below keep each entity's
        // element to its own data.
        xstream.setMode(XStream.NO_REFERENCES);

        // Reading only accepts the default allowed types and classes under com.branolio; "**" also
        // matches subpackages. Any other type in the input is rejected.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] { "com.branolio.**" });

        // Background converters
        xstream.registerConverter(new DistanceConverter());
        xstream.registerConverter(new DistanceUnitConverter());
        // Dates are written and read as ISO 8601 text.
        xstream.registerConverter(new ISO8601DateConverter());
        xstream.registerConverter(new MoneyConverter());
        xstream.registerConverter(new RateConverter());
        // The discount converters pass their values on through the context, so MoneyConverter must
        // stay registered on this instance.
        xstream.registerConverter(new MoneyDiscountConverter());
        xstream.registerConverter(new QuantityDiscountConverter());
        xstream.registerConverter(new QuantityTypeConverter());
        xstream.registerConverter(new TimeRoundingRuleConverter());
        xstream.registerConverter(new TagsConverter());

        // BaseObject
        xstream.omitField(BaseObject.class, "id");
        // The id field is neither written nor read, so identity in the XML rests on uuid. uuid,
        // externalId, created and updated become attributes of each entity's element rather than
        // child elements, for every subclass.
        xstream.useAttributeFor(BaseObject.class, "uuid");
        xstream.useAttributeFor(BaseObject.class, "externalId");
        xstream.useAttributeFor(BaseObject.class, "created");
        xstream.useAttributeFor(BaseObject.class, "updated");

        // Business
        xstream.alias("business", Business.class);
        // A business element holds only its own fields; its collections of taxes, tax groups,
        // catalogue items, categories, trip rates and clients are left out.
        xstream.omitField(Business.class, "taxes");
        xstream.omitField(Business.class, "taxGroups");
        xstream.omitField(Business.class, "catalogItems");
        xstream.omitField(Business.class, "taskCategories");
        xstream.omitField(Business.class, "expenseCategories");
        xstream.omitField(Business.class, "tripRates");
        xstream.omitField(Business.class, "clients");

        // Client
        xstream.alias("client", Client.class);
        // Clients drop their link to the business and their collections; other entities refer to a
        // client through a uuid stub instead.
        xstream.omitField(Client.class, "business");
        xstream.omitField(Client.class, "projects");
        xstream.omitField(Client.class, "invoices");
        xstream.omitField(Client.class, "deposits");

        // Project
        xstream.alias("project", Project.class);
        xstream.omitField(Project.class, "tasks");
        xstream.omitField(Project.class, "expenses");
        xstream.omitField(Project.class, "trips");
        xstream.omitField(Project.class, "products");
        // Project.client is written as an element holding only a uuid attribute and the client's
        // toString text; reading sets a new Client that carries just that uuid.
        xstream.registerLocalConverter(Project.class, "client", new BaseObjectConverter(Client.class));

        // Deposit
        xstream.alias("deposit", Deposit.class);
        xstream.registerLocalConverter(Deposit.class, "client", new BaseObjectConverter(Client.class));
        xstream.registerLocalConverter(Deposit.class, "payment", new BaseObjectConverter(Payment.class));

        // Task
        xstream.alias("task", Task.class);
        xstream.omitField(Task.class, "timeEntries");
        xstream.omitField(Task.class, "items");
        // estimatedTime is a count of seconds, written as an ISO 8601 period by a
        // SecondsPeriodConverter that is local to this field.
        xstream.registerLocalConverter(Task.class, "estimatedTime", new SecondsPeriodConverter());
        xstream.registerLocalConverter(Task.class, "project", new BaseObjectConverter(Project.class));
        xstream.registerLocalConverter(Task.class, "category", new BaseObjectConverter(TaskCategory.class));

        // TaskCategory
        xstream.alias("taskCategory", TaskCategory.class);
        xstream.omitField(TaskCategory.class, "business");

        // TimeEntry
        xstream.alias("timeEntry", TimeEntry.class);
        // Paused and elapsed time are also seconds written as periods.
        xstream.registerLocalConverter(TimeEntry.class, "pausedTime", new SecondsPeriodConverter());
        xstream.registerLocalConverter(TimeEntry.class, "elapsedTime", new SecondsPeriodConverter());
        xstream.registerLocalConverter(TimeEntry.class, "item", new BaseObjectConverter(Item.class));
        xstream.registerLocalConverter(TimeEntry.class, "task", new BaseObjectConverter(Task.class));

        // Item
        xstream.alias("item", Item.class);
        xstream.omitField(Item.class, "trips");
        xstream.omitField(Item.class, "timeEntries");
        // Each of an item's links is written as a uuid stub; its trip and time entry lists are
        // left out.
        xstream.registerLocalConverter(Item.class, "invoice", new BaseObjectConverter(Invoice.class));
        xstream.registerLocalConverter(Item.class, "catalogItem", new BaseObjectConverter(CatalogItem.class));
        xstream.registerLocalConverter(Item.class, "task", new BaseObjectConverter(Task.class));
        xstream.registerLocalConverter(Item.class, "expense", new BaseObjectConverter(Expense.class));
        xstream.registerLocalConverter(Item.class, "product", new BaseObjectConverter(Product.class));

        // Expense
        xstream.alias("expense", Expense.class);
        xstream.registerLocalConverter(Expense.class, "project", new BaseObjectConverter(Project.class));
        xstream.registerLocalConverter(Expense.class, "category", new BaseObjectConverter(ExpenseCategory.class));
        xstream.registerLocalConverter(Expense.class, "item", new BaseObjectConverter(Item.class));

        // ExpenseCategory
        xstream.alias("expenseCategory", ExpenseCategory.class);
        xstream.omitField(ExpenseCategory.class, "business");

        // TaxGroup
        xstream.alias("taxGroup", TaxGroup.class);
        xstream.omitField(TaxGroup.class, "business");

        // Tax
        xstream.alias("tax", Tax.class);
        xstream.omitField(Tax.class, "business");

        // TaxRule
        xstream.alias("taxRule", TaxRule.class);
        xstream.registerLocalConverter(TaxRule.class, "tax", new BaseObjectConverter(Tax.class));
        // tax and cumulatedTax both refer to Tax, so each field gets its own converter instance
        // built for that class.
        xstream.registerLocalConverter(TaxRule.class, "cumulatedTax", new BaseObjectConverter(Tax.class));

        // TaxRate
        xstream.alias("taxRate", TaxRate.class);
        xstream.registerLocalConverter(TaxRate.class, "catalogItem", new BaseObjectConverter(CatalogItem.class));

        // CatalogItem
        xstream.alias("catalogItem", CatalogItem.class);
        xstream.omitField(CatalogItem.class, "business");

        // Product
        xstream.alias("product", Product.class);
        xstream.registerLocalConverter(Product.class, "project", new BaseObjectConverter(Project.class));
        xstream.registerLocalConverter(Product.class, "catalogItem", new BaseObjectConverter(CatalogItem.class));
        xstream.registerLocalConverter(Product.class, "item", new BaseObjectConverter(Item.class));

        // Trip
        xstream.alias("trip", Trip.class);
        xstream.registerLocalConverter(Trip.class, "project", new BaseObjectConverter(Project.class));
        xstream.registerLocalConverter(Trip.class, "rate", new BaseObjectConverter(TripRate.class));
        xstream.registerLocalConverter(Trip.class, "item", new BaseObjectConverter(Item.class));

        // TripRate
        xstream.alias("tripRate", TripRate.class);
        xstream.omitField(TripRate.class, "business");

        // Payment
        xstream.alias("payment", Payment.class);
        xstream.registerLocalConverter(Payment.class, "invoice", new BaseObjectConverter(Invoice.class));
        xstream.registerLocalConverter(Payment.class, "deposit", new BaseObjectConverter(Deposit.class));

        // Invoice
        xstream.alias("invoice", Invoice.class);
        // Subtotals, totals, tax totals, dirty flags, elapsed time, the exchange manager and the
        // item and payment lists are not stored; after reading they hold whatever the Invoice
        // constructor gives them.
        xstream.omitField(Invoice.class, "serviceItemsSubtotal");
        xstream.omitField(Invoice.class, "expenseItemsSubtotal");
        xstream.omitField(Invoice.class, "mileageItemsSubtotal");
        xstream.omitField(Invoice.class, "productItemsSubtotal");
        xstream.omitField(Invoice.class, "regularTotal");
        xstream.omitField(Invoice.class, "rawTotal");
        xstream.omitField(Invoice.class, "taxesTotal");
        xstream.omitField(Invoice.class, "taxTotals");
        xstream.omitField(Invoice.class, "isTotalDirty");
        xstream.omitField(Invoice.class, "isBilledTimeDirty");
        xstream.omitField(Invoice.class, "elapsedTime");
        xstream.omitField(Invoice.class, "exchangeManager");
        xstream.omitField(Invoice.class, "items");
        xstream.omitField(Invoice.class, "payments");
        xstream.registerLocalConverter(Invoice.class, "client", new BaseObjectConverter(Client.class));
        xstream.registerLocalConverter(Invoice.class, "taxGroup", new BaseObjectConverter(TaxGroup.class));

        // Exchange Rate
        xstream.alias("exchangeRate", ExchangeRate.class);

        // ExchangeRate gets only an alias, so its fields follow XStream's default field-by-field
        // mapping.
        return xstream;
    }

}
