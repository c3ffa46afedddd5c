/*
 * Models a recurring invoice for a client: a schedule, due days, currency and template items, plus
 * the invoices already issued from it. The next issue date comes from the schedule, given the
 * latest issued invoice date and the number of issued invoices. A null next date means the series
 * is finished, and a next date on or before today makes it pending. createInvoice builds an
 * unsaved invoice for that date from the template items. attachInvoice and detachInvoice, like the
 * item add and remove methods, set both sides of each link.
 */
package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecurringInvoice extends BaseObject {
  public static enum Status {
    ACTIVE, PENDING, FINISHED;
  }

  static Logger log = LoggerFactory.getLogger(RecurringInvoice.class.getName());

  private Client client;

  public static final int NAME_SIZE_MAX = 255;
  @Size(max = NAME_SIZE_MAX)
  protected String name;

  private DateRecurrence recurrence;
  private int dueDays;
  private Currency currency;
  private boolean projectBillingEnabled;
  private Set<RecurringInvoiceItem> recurringInvoiceItems = new HashSet<RecurringInvoiceItem>();
  private Set<Invoice> invoices = new HashSet<Invoice>();

  public RecurringInvoice() {
    name = "";
    recurrence = new DateRecurrence();
  }

  public Invoice createInvoice() {
    Invoice invoice = new Invoice();
    invoice.setNumber("");
    // The next date becomes the start of that day in the system default zone, stored as epoch
    // milliseconds. This needs a non-null next date, so it only works while the series is not
    // finished.
    invoice.setDateLong(getNextDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    invoice.setDueDays(getDueDays());
    invoice.setCurrency(getCurrency());
    // The new invoice is not added to invoices, so the next date stays the same until
    // attachInvoice is called.
    for (RecurringInvoiceItem ri : recurringInvoiceItems) {
      invoice.addItem(ri.createItem());
    }
    return invoice;
  }

  /**
   * Copies the scalar fields and a fresh schedule under a new uuid and creation time, with no
   * update time. The client, items and invoices are not copied.
   */
  public RecurringInvoice makeCopy() {
    RecurringInvoice copy = new RecurringInvoice();
    copy.copyFrom(this);
    copy.setUuid(UUID.randomUUID());
    copy.setCreated(new Date());
    copy.setUpdated(null);
    return copy;
  }

  @Override
  public RecurringInvoice makeCopyFor(Person person) {
    if (!person.isAdmin()){
      return null;
    }

    RecurringInvoice copy = new RecurringInvoice();
    copy.copyFrom(this);
    copy.setClient(getClient());
    return copy;
  }

  public void copyFrom(RecurringInvoice other) {
    super.copyFrom(other);
    setName(other.getName());
    // The schedule is copied, so changing the copy's recurrence leaves the source unchanged.
    setRecurrence(other.getRecurrence().makeCopy());
    setDueDays(other.getDueDays());
    setCurrency(other.getCurrency());
    setProjectBillingEnabled(other.isProjectBillingEnabled());
  }

  @Override
  public void copyFrom(BaseObject other, Person person, DAOAccess dao) {
    // Throws ClassCastException unless other is a RecurringInvoice. The creator is resolved
    // through the DAO cache, and the other fields are copied as in copyFrom.
    RecurringInvoice otherRecurringInvoice = (RecurringInvoice) other;
    super.copyFrom(otherRecurringInvoice);
    setCreator(EntityCache.resolve(otherRecurringInvoice.getCreator(), dao));
    setName(otherRecurringInvoice.getName());
    setRecurrence(otherRecurringInvoice.getRecurrence().makeCopy());
    setDueDays(otherRecurringInvoice.getDueDays());
    setCurrency(otherRecurringInvoice.getCurrency());
    setProjectBillingEnabled(otherRecurringInvoice.isProjectBillingEnabled());
  }

  @Override
  public BaseObject getParent() {
    return client;
  }

  public Client getClient() {
    return client;
  }

  public void setClient(Client client) {
    this.client = client;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRecurrence(DateRecurrence recurrence) {
    this.recurrence = recurrence;
  }

  public DateRecurrence getRecurrence() {
    return recurrence;
  }

  public LocalDate getLastDate() {
    // Each invoice date is reduced to a LocalDate in the system zone before the latest one is
    // taken.
    List<LocalDate> invoiceDates = new ArrayList<>();
    for (Invoice invoice : invoices) {
      invoiceDates.add(invoice.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }
    return invoices.isEmpty() ? null : Collections.<LocalDate> max(invoiceDates);
  }
  
  public Invoice getLastInvoice() {
    if (invoices.isEmpty()) return null;
    // Compares full Date values, so of two invoices on the same day the later time wins.
    return Collections.max(invoices, Comparator.comparing(Invoice::getDate));
  }

  public LocalDate getNextDate() {
    return recurrence.getNextOccurrenceDate(getLastDate(), invoices.size());
  }

  public boolean isActive() {
    return getNextDate() != null;
  }

  public boolean isPending() {
    LocalDate nextDate = getNextDate();
    return nextDate != null && !nextDate.isAfter(LocalDate.now());
  }

  public boolean isFinished() {
    return getNextDate() == null;
  }

  public Status getStatus() {
    // Pending is tested first, so a due series reports PENDING even though isActive is also true.
    // For example, a next date of today gives PENDING, tomorrow gives ACTIVE, and null gives
    // FINISHED. Each check recomputes the next date.
    if (isPending()) {
      return Status.PENDING;
    } else if (isFinished()) {
      return Status.FINISHED;
    } else {
      return Status.ACTIVE;
    }
  }

  public int getDueDays() {
    return dueDays;
  }

  public void setDueDays(int dueDays) {
    this.dueDays = dueDays;
  }

  public Currency getCurrency() {
    return currency;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public boolean isProjectBillingEnabled() {
    return projectBillingEnabled;
  }

  public void setProjectBillingEnabled(boolean projectBillingEnabled) {
    this.projectBillingEnabled = projectBillingEnabled;
  }

  public Set<RecurringInvoiceItem> getRecurringInvoiceItems() {
    return recurringInvoiceItems;
  }

  public void setRecurringInvoiceItems(Set<RecurringInvoiceItem> recurringInvoiceItems) {
    this.recurringInvoiceItems = recurringInvoiceItems;
  }

  public void addRecurringInvoiceItem(RecurringInvoiceItem recurringInvoiceItem) {
    recurringInvoiceItems.add(recurringInvoiceItem);
    recurringInvoiceItem.setRecurringInvoice(this);
  }

  public void removeRecurringInvoiceItem(RecurringInvoiceItem recurringInvoiceItem) {
    recurringInvoiceItems.remove(recurringInvoiceItem);
    recurringInvoiceItem.setRecurringInvoice(null);
  }

  public RecurringInvoiceItem getRecurringInvoiceItem(UUID uuid) {
    for (RecurringInvoiceItem recurringItem : recurringInvoiceItems) {
      if (recurringItem.getUuid().equals(uuid)) {
        return recurringItem;
      }
    }
    return null;
  }

  public Money getTotal() {
    Money total = Money.valueOf();
    for (RecurringInvoiceItem recurringInvoiceItem : recurringInvoiceItems) {
      try {
        // The result of add is reassigned on each step. An item whose total throws is logged and
        // left out, so the sum can miss items.
        total = total.add(recurringInvoiceItem.getTotal());
      } catch (Exception e) {
        log.warn("Failed to calculate total for recurring invoice", e);
      }
    }
    return total;
  }

  public Set<Invoice> getInvoices() {
    return invoices;
  }

  public void setInvoices(Set<Invoice> invoices) {
    this.invoices = invoices;
  }

  public void attachInvoice(Invoice invoice) {
    // Both sides are set so the set and the invoice's back-reference agree. Duplicates are decided
    // by Invoice equality in the HashSet.
    invoices.add(invoice);
    invoice.setRecurringInvoice(this);
  }

  public void detachInvoice(Invoice invoice) {
    invoices.remove(invoice);
    invoice.setRecurringInvoice(null);
  }

  @Override
  public String toString() {
    return getName();
  }
}
