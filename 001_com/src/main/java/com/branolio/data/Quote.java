/*
 * Quote is a persisted sales quote: a client, an optional invoice, header fields, a set of
 * QuoteItem lines and tax settings. Money totals are never stored; getTotal, getTaxesTotal,
 * getTaxTotal and getTaxableTotal rebuild the transient caches from the items on every call, so
 * callers never see stale figures. Taxes come from the quote's tax group plus any enabled item tax
 * groups. createInvoice and makeCopy derive new objects from a quote, and the static list methods
 * sum totals across quotes into a MoneyBag.
 */
package com.branolio.data;

import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.B.T;

import jakarta.persistence.Access;
import jakarta.persistence.AccessType;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name="quote")
public class Quote extends BaseObject {

	static Logger log = LoggerFactory.getLogger(Quote.class.getName());
	
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="quoteid")
	private Long id;

	@ManyToOne
    @JoinColumn(name="clientid", 
    	foreignKey=@ForeignKey(name="FK_QUOTE_CLIENTID"))
	private Client client;

	@ManyToOne
    @JoinColumn(name="invoiceid", 
    foreignKey=@ForeignKey(name="FK_QUOTE_INVOICEID")
    )
	private Invoice invoice;

	public static final int NAME_SIZE_MAX = 255;
	@NotNull @Size(max=NAME_SIZE_MAX)
	@Column(name="name", nullable=false, length=NAME_SIZE_MAX)
	protected String name;

	public static final int NUMBER_SIZE_MAX = 100;
	@NotNull @Size(max=NUMBER_SIZE_MAX)
	@Column(name="number", nullable=false, length=NUMBER_SIZE_MAX)
	protected String number;

	public static final int REFERENCE_SIZE_MAX = 100;
	@NotNull @Size(max=REFERENCE_SIZE_MAX)
	@Column(name="reference", nullable=false, length=REFERENCE_SIZE_MAX)
	protected String reference;

	/**
	 * The date is held as epoch milliseconds; getDate and setDate convert to and from Date.
	 */
	@NotNull
	@Column(name="date", nullable=false)
	@Convert(converter=com.branolio.data.B.I.class)
	private long dateLong;
	
	@Column(name="status")
	@Convert(converter=T.class)
	private QuoteStatus status;

	public static final int DESCRIPTION_SIZE_MAX = 4000;
	@Size(max=DESCRIPTION_SIZE_MAX)
	@Column(name="description", length=DESCRIPTION_SIZE_MAX)
	protected String description;

	public static final int NOTES_SIZE_MAX = 10000;
	@Size(max=NOTES_SIZE_MAX)
	@Column(name="notes", length=NOTES_SIZE_MAX)
	protected String notes;

	/**
	 * New quotes and copies made by makeCopy start at this revision.
	 */
	public static final int DEFAULT_REVISION = 1;
	@Column(name="revision", nullable=false)
	private int revision;

	public static final int DEFAULT_VALIDITY_DAYS = 15;
	@Column(name="validitydays", nullable=false)
	private int validityDays;

	@Column(name="accepteddate")
	@Convert(converter=com.branolio.data.B.C.class)
	private Date acceptedDate;

	public static final int PONUMBER_SIZE_MAX = 100;
	@NotNull @Size(max=PONUMBER_SIZE_MAX)
	@Column(name="ponumber", nullable=false, length=PONUMBER_SIZE_MAX)
	protected String poNumber;

	public static final int DEFAULT_DUE_DAYS = 15;
	@Column(name="dueDays", nullable=false)
	private int dueDays;

	@Column(name="currency", length=3)
	private Currency currency;

	/**
	 * Mapped through getItems and setItems because property access is declared on the getter, so
	 * the persistence provider may replace this set through setItems.
	 */
	private Set<QuoteItem> items = new HashSet<QuoteItem>();

	@ManyToOne
    @JoinColumn(name="taxgroupid", 
    	foreignKey=@ForeignKey(name="FK_QUOTE_TAXGROUPID"))
	private TaxGroup taxGroup;

	@Column(name="taxesTotalRoundingMode")
	@Convert(converter=com.branolio.data.B.E.class)
	private RoundingMode taxesTotalRoundingMode;

	/**
	 * These four caches are not persisted. getTotal refills regularTotal, and each tax getter
	 * calls computeTaxes first, so they are only meaningful right after such a call.
	 */
	@Transient
	private Money regularTotal;
	@Transient
	private Money taxesTotal;
	@Transient
    private Map<Tax, Money> taxTotals;
	@Transient
    private Map<Tax, Money> taxableTotals;

	
	/**
	 * Builds a draft dated now with empty required strings, default revision, validity and due
	 * days, and the currency of the JVM default locale.
	 */
	public Quote() {
		this("", "", new Date(), QuoteStatus.DRAFT, "", "", "", DEFAULT_REVISION, DEFAULT_VALIDITY_DAYS, null, "", 
				DEFAULT_DUE_DAYS, Currency.getInstance(Locale.getDefault()));
	}
	
	
	/**
	 * The name, number, date, reference and poNumber must be non-null, and a null fails at once
	 * with a NullPointerException; the other arguments may be null. The taxes rounding mode always
	 * starts as HALF_EVEN.
	 */
	public Quote(@NotNull String name, @NotNull String number, @NotNull Date date, QuoteStatus status, String description,
			String notes, @NotNull String reference, int revision, int validityDays,
			Date acceptedDate, @NotNull String poNumber, int dueDays, Currency currency) {
		this.name = Objects.requireNonNull(name);
		this.number = Objects.requireNonNull(number);
		this.dateLong = Objects.requireNonNull(date).getTime();
		this.status = status;
		this.description = description;
		this.notes = notes;
		this.reference = Objects.requireNonNull(reference);
		this.revision = revision;
		this.validityDays = validityDays;
		this.acceptedDate = acceptedDate;
		this.poNumber = Objects.requireNonNull(poNumber);
		this.dueDays = dueDays;
		this.currency = currency;
		this.taxesTotalRoundingMode = RoundingMode.HALF_EVEN;
	}

	/**
	 * The invoice is dated now rather than on the quote date. It takes the quote's due days,
	 * currency, tax group and rounding mode, plus one InvoiceItem per quote item built by
	 * QuoteItem.createInvoiceItem. The quote's client and invoice fields are not touched here.
	 */
	public Invoice createInvoice() {
		Invoice invoice = new Invoice();
		invoice.setDateLong((new Date()).toInstant().toEpochMilli());
		invoice.setDueDays(getDueDays());
		invoice.setCurrency(getCurrency());
		invoice.setTaxGroup(getTaxGroup());
		invoice.setTaxesTotalRoundingMode(getTaxesTotalRoundingMode());

		for (QuoteItem quoteItem : items) {
			InvoiceItem invoiceItem = quoteItem.createInvoiceItem();
			invoice.addItem(invoiceItem);
		}

		return invoice;
	}
	
	/**
	 * copyFrom copies the header fields, and the copy then gets a fresh UUID, a created time of
	 * now, a cleared updated time, an empty number, reference and PO number, draft status, today's
	 * date and the default revision. Items, client and invoice are not copied, so the copy has an
	 * empty item set and no client.
	 */
	public Quote makeCopy() {
        Quote quote = new Quote();
        quote.copyFrom(this);
        quote.setUuid(UUID.randomUUID());
        quote.setCreated(new Date());
        quote.setUpdated(null);
        quote.setNumber("");
        quote.setDate(new Date());
        quote.setStatus(QuoteStatus.DRAFT);
        quote.setAcceptedDate(null);
        quote.setRevision(DEFAULT_REVISION);
        quote.setReference("");
        quote.setPoNumber("");
        return quote;
    }
	
	/**
	 * Copies the base fields and every header field, tax group and rounding mode, but not the id,
	 * client, invoice or items. The setters apply, so a null name, number, date, reference or PO
	 * number on the other quote throws.
	 */
	public void copyFrom(Quote other) {
		super.copyFrom(other);
		this.setName(other.getName());
		this.setNumber(other.getNumber());
		this.setDate(other.getDate());
		this.setStatus(other.getStatus());
		this.setDescription(other.getDescription());
		this.setNotes(other.getNotes());
		this.setReference(other.getReference());
		this.setRevision(other.getRevision());
		this.setValidityDays(other.getValidityDays());
		this.setAcceptedDate(other.getAcceptedDate());
		this.setPoNumber(other.getPoNumber());
		this.setDueDays(other.getDueDays());
		this.setCurrency(other.getCurrency());
		this.setTaxGroup(other.getTaxGroup());
		this.setTaxesTotalRoundingMode(other.getTaxesTotalRoundingMode());
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getId() {
		return id;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Invoice getInvoice() {
		return invoice;
	}

	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}

	@NotNull
	public String getName() {
		return name;
	}

	public void setName(@NotNull String name) {
		this.name = Objects.requireNonNull(name);
	}

	@NotNull
	public String getNumber() {
		return number;
	}

	public void setNumber(@NotNull String number) {
		this.number = Objects.requireNonNull(number);
	}

	public long getDateLong() {
		return dateLong;
	}

	public void setDateLong(long dateLong) {
		this.dateLong = dateLong;
	}

	/**
	 * Returns a new Date each call, so changing the returned object does not change the quote.
	 */
	public Date getDate() {
		return new Date(dateLong);
	}

	public void setDate(@NotNull Date date) {
		this.dateLong = Objects.requireNonNull(date).getTime();
	}
	
	public QuoteStatus getStatus() {
		return status;
	}

	public void setStatus(QuoteStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@NotNull
	public String getReference() {
		return reference;
	}

	public void setReference(@NotNull String reference) {
		this.reference = Objects.requireNonNull(reference);
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public int getValidityDays() {
		return validityDays;
	}

	public void setValidityDays(int validityDays) {
		this.validityDays = validityDays;
	}

	public Date getAcceptedDate() {
		return acceptedDate;
	}

	public void setAcceptedDate(Date acceptedDate) {
		this.acceptedDate = acceptedDate;
	}

	@NotNull
	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(@NotNull String poNumber) {
		this.poNumber = Objects.requireNonNull(poNumber);
	}

	public int getDueDays() {
		return dueDays;
	}
	
	public void setDueDays(int dueDays) {
		this.dueDays = dueDays;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Currency getCurrency() {
		return currency;
	}

	/**
	 * Linear scan by UUID that returns the first match, or null when no item has that UUID,
	 * including when the set is empty.
	 */
	public QuoteItem getQuoteItem(UUID uuid) {
		for (QuoteItem quoteItem : items) {
			if (quoteItem.getUuid().equals(uuid)) {
				return quoteItem;
			}
		}
		return null;
	}

	/**
	 * Removing a quote cascades the removal to its items, and items are loaded for many quotes at
	 * once with a subselect.
	 */
	@OneToMany(mappedBy="quote", cascade = CascadeType.REMOVE)
	@Fetch(FetchMode.SUBSELECT)
	@Access(AccessType.PROPERTY)
	public Set<QuoteItem> getItems() {
		return this.items;
	}

	public void setItems(Set<QuoteItem> items) {
		this.items = items;
	}

	/**
	 * Sets both sides of the link so the item's quote matches the set it is in. removeQuoteItem
	 * clears the item's quote in the same way.
	 */
	public void addQuoteItem(QuoteItem quoteItem) {
		items.add(quoteItem);
		quoteItem.setQuote(this);
	}

	public void removeQuoteItem(QuoteItem quoteItem) {
		items.remove(quoteItem);
		quoteItem.setQuote(null);
	}
	
	/**
	 * Recomputes the sum of item totals on each call. With no items it is zero in the quote
	 * currency.
	 */
	public Money getTotal() {
		updateTotals();
		return regularTotal;
	}

	/**
	 * MoneyBag lets quotes in different currencies be summed without a currency mismatch. An empty
	 * list gives an empty bag.
	 */
	public static MoneyBag getTotal(List<Quote> quoteList) {
		MoneyBag total = new MoneyBag();
		for (Quote q : quoteList) {
			total.add(q.getTotal());
		}
		return total;
	}

	public static MoneyBag getTaxesTotal(List<Quote> quoteList) {
		MoneyBag total = new MoneyBag();
		for (Quote q : quoteList) {
			total.add(q.getTaxesTotal());
		}
		return total;
	}

	/**
	 * getGrandTotal can return null on a currency mismatch, and that null is handed to
	 * MoneyBag.add.
	 */
	public static MoneyBag getGrandTotal(List<Quote> quoteList) {
		MoneyBag total = new MoneyBag();
		for (Quote q : quoteList) {
			total.add(q.getGrandTotal());
		}
		return total;
	}

    private void updateTotals() {
    	// This starts at zero in the quote currency. If adding an item fails, an
    	// IllegalStateException is thrown, and the items are visited in set order.
    	regularTotal = Money.valueOf(currency);
        try {
            for (QuoteItem i : items)
                regularTotal = regularTotal.add(i.getTotal());
        }
        catch (Exception e) {
        	throw new IllegalStateException("Failed to calculate totals for a quote", e);
        }
    }

    public void setTaxesTotalRoundingMode(RoundingMode taxesTotalRoundingMode) {
		this.taxesTotalRoundingMode = taxesTotalRoundingMode;
	}

	public RoundingMode getTaxesTotalRoundingMode() {
		return taxesTotalRoundingMode;
	}


	/**
	 * Clears the cached taxes total, although computeTaxes rebuilds it anyway on the next tax
	 * getter call.
	 */
	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
    	this.taxesTotal = null;
	}


	public TaxGroup getTaxGroup() {
		return this.taxGroup;
	}

    /**
     * Rebuilds both per-tax maps and the overall taxes total from scratch. Each item is asked for
     * its tax and taxable amount under every tax in getTaxes, including taxes that may not apply
     * to that item. Only the overall total is rounded, once, at the end, to two decimals with the
     * quote's rounding mode. For example, two item taxes of 0.125 sum to 0.250 and stay 0.25,
     * while per-item rounding with HALF_EVEN would give 0.12 + 0.12 = 0.24.
     */
    private void computeTaxes() {
        taxTotals = new HashMap<Tax, Money>();
        taxableTotals = new HashMap<Tax, Money>();
        taxesTotal = Money.valueOf(currency);
        List<Tax> taxes = getTaxes();
        for (Tax t : taxes) {
        	// In case a tax doesn't have any items
        	taxTotals.put(t, Money.valueOf(BigDecimal.ZERO, currency));
            // In case a tax doesn't have any taxable total
            taxableTotals.put(t, Money.valueOf(BigDecimal.ZERO, currency));
        }
        for (QuoteItem item : getItems()) {
        	for (Tax t : taxes) {
        		// A failure on one item and tax is thrown as an IllegalStateException, so no
        		// partial tax figures are returned.
        		try {
	            	// Compute item tax total and update tax totals
	            	Money tm = item.calculateTaxTotal(t);
	            	Money tt = taxTotals.get(t); 
	            	taxTotals.put(t, tt.add(tm));
	            	taxesTotal = taxesTotal.add(tm);
	            	// Compute taxable item total and update taxable totals
		    		Money ttm = item.calculateTaxableTotal(t);
		    		Money ttt = taxableTotals.get(t);
		    		taxableTotals.put(t, ttt.add(ttm));
        		} catch (Exception ex) {
        			throw new IllegalStateException("Failed to calculate tax total for item", ex);
				}
            }
        }
        // Rounding after summing keeps per-item fractions from piling up rounding errors.
        taxesTotal = Money.valueOf(
        		taxesTotal.getAmount().setScale(2, taxesTotalRoundingMode), 
        		currency);
    }

    /**
     * Builds the union of the quote's tax group taxes and the taxes of each item whose own tax
     * group is enabled and set. The HashSet removes duplicates by Tax equality, so the order of
     * the returned list is not defined.
     */
    public List<Tax> getTaxes() {
    	Set<Tax> taxes = new HashSet<Tax>();
    	if (taxGroup != null)
    		taxes.addAll(taxGroup.getTaxes());
        for (QuoteItem item : getItems()) {
        	if (item.isTaxGroupEnabled() && item.getTaxGroup() != null)
        		taxes.addAll(item.getTaxGroup().getTaxes());
        }
        return new ArrayList<Tax>(taxes);
    }

    /**
     * Returns the sum for one tax rounded to two decimals with the quote's mode. It returns null
     * when the tax is not among getTaxes, which differs from a tax that has no items and gets
     * zero.
     */
    public Money getTaxTotal(Tax tax) {
    	computeTaxes();
    	Money taxTotal = taxTotals.get(tax);
    	if (taxTotal != null) {
    		return Money.valueOf(taxTotal.getAmount()
    	    		.setScale(2, taxesTotalRoundingMode), getCurrency());
    	} else {
    		return null;
    	}
    }

    /**
     * Unlike getTaxTotal, the taxable total is returned unrounded, and it is null for a tax not
     * among getTaxes.
     */
    public Money getTaxableTotal(Tax tax) {
    	computeTaxes();
    	return taxableTotals.get(tax);
    }

    public Money getTaxesTotal() {
    	computeTaxes();
    	return taxesTotal;
    }

    /**
     * Adds the item total to the rounded taxes total. Only a currency mismatch is turned into
     * null; a failure while computing either part still surfaces as an IllegalStateException.
     */
    public Money getGrandTotal() {
    	Money result;
    	try {
        	result = getTotal().add(getTaxesTotal()); 
    	} catch (MismatchedCurrenciesException ex) {
    		return null;
    	}
        return result;
    }

    /**
     * Tells whether any tax is applied to this quote.
     *
     * @return true if any tax is applied
     */
    public boolean isTaxable() {
    	// Counts the quote-level tax group and the enabled item tax groups, so a quote without its
    	// own tax group can still be taxable.
    	return !getTaxes().isEmpty();
    }

    @Override
    public String toString() {
        // A new or copied quote has an empty number, so it prints as an empty string.
        return getNumber();
    }

	/**
	 * These status checks call equals on the status, so they need a non-null status; the full
	 * constructor accepts null.
	 */
	public boolean isDraft() {
		return status.equals(QuoteStatus.DRAFT);
	}

	public boolean isSent() {
		return status.equals(QuoteStatus.SENT);
	}

	public boolean isAccepted() {
		return status.equals(QuoteStatus.ACCEPTED);
	}

	public boolean isRejected() {
		return status.equals(QuoteStatus.REJECTED);
	}

	public boolean isCancelled() {
		return status.equals(QuoteStatus.CANCELLED);
	}

}
