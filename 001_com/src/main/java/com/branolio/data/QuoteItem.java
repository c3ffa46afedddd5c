/*
 * Persisted line of a quote that holds a name, an optional catalog link, a description, a
 * quantity, a unit price, a discount for each of the last two and a tax-group choice. From these
 * it derives the discounted price, the quantity, the totals and the per-tax amounts. The tax
 * methods read the owning quote for its tax group and tax list, so quote must be set before
 * getTaxesTotal is called, and before the other tax methods whenever the item's own group is not
 * enabled. createInvoiceItem and makeCopy carry the same values into a new invoice Item or a new
 * QuoteItem.
 */
package com.branolio.data;

import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * Stored in table quoteitem, and each embedded discount is spread over its own prefixed columns by
 * the attribute overrides below.
 */
@Entity
@Table(name="quoteitem")
public class QuoteItem extends BaseObject {

    /**
     * Assigned by the database's identity column on insert, so a new instance has a null id until
     * it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "quoteitemid")
    private Long id;

    /**
     * The constructors leave this null, and the field copies in copyFrom do not include it, so
     * copies start without an owning quote.
     */
    @ManyToOne
    @JoinColumn(name="quoteid", foreignKey=@ForeignKey(name = "FK_QUOTEITEM_QUOTEID"))
    private Quote quote;

    /**
     * Shared by the validation constraint and the column length, so the two limits stay equal.
     */
    public final static int NAME_SIZE_MAX = 255;

    @NotNull
    @Size(max=NAME_SIZE_MAX)
    @Column(name="name", nullable=false, length=NAME_SIZE_MAX)
    protected String name;

    @ManyToOne
    @JoinColumn(name="catalogitemid", foreignKey=@ForeignKey(name = "FK_QUOTEITEM_CATALOGITEMID"))
    private CatalogItem catalogItem;

    public final static int DESCRIPTION_SIZE_MAX = 4000;

    @Size(max=DESCRIPTION_SIZE_MAX)
    @Column(name="description", length=DESCRIPTION_SIZE_MAX)
    protected String description;

    @ManyToOne
    @JoinColumn(name="taxgroupid", foreignKey=@ForeignKey(name = "FK_QUOTEITEM_TAXGROUPID"))
    private TaxGroup taxGroup;

    /**
     * When true the tax methods use this item's taxGroup; when false they use the owning quote's
     * tax group.
     */
    @Column(name="taxGroupEnabled", nullable=false)
    private boolean taxGroupEnabled;

    /**
     * Up to eight integer digits and two decimals.
     */
    @Column(name="regularQuantity", precision = 10, scale = 2)
    private BigDecimal regularQuantity;

    /**
     * Starts as QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT, and its setter rejects null.
     */
    @NotNull
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "enabled", column = @Column(name = "quantityDiscountEnabled", nullable = false)),
            @AttributeOverride(name = "discountType", column = @Column(name = "quantityDiscountType")),
            @AttributeOverride(name = "percentageValue", column = @Column(name = "quantityDiscountPercentageValue", precision = 6, scale = 4)),
            @AttributeOverride(name = "fixedValue", column = @Column(name = "quantityDiscountFixedValue", precision = 10, scale = 2))
    })
    private QuantityDiscount quantityDiscount;

    public final static int UNITOFMEASURE_SIZE_MAX = 50;

    @Size(max=UNITOFMEASURE_SIZE_MAX)
    @Column(name="unitOfMeasure", length=UNITOFMEASURE_SIZE_MAX)
    protected String unitOfMeasure;

    /**
     * The fixed value is a Money, so its amount and its currency are overridden as two separate
     * columns.
     */
    @NotNull
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "enabled", column = @Column(name = "priceDiscountEnabled", nullable = false)),
            @AttributeOverride(name = "discountType", column = @Column(name = "priceDiscountType")),
            @AttributeOverride(name = "percentageValue", column = @Column(name = "priceDiscountPercentageValue", precision = 6, scale = 4)),
            @AttributeOverride(name = "fixedValue.amount", column = @Column(name = "priceDiscountAmount", precision = 21, scale = 6)),
            @AttributeOverride(name = "fixedValue.currency", column = @Column(name = "priceDiscountCurrency", length = 3))
    })
    private MoneyDiscount priceDiscount;

    /**
     * Unit price before any discount, stored as an amount with six decimals and a three-character
     * currency code.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "amount", column = @Column(name = "priceAmount", precision = 21, scale = 6)),
            @AttributeOverride(name = "currency", column = @Column(name = "priceCurrency", length = 3))
    })
    private Money regularPrice;


    /**
     * JPA needs a no-argument constructor, so this one delegates with an empty name and
     * description, a zero quantity and QuantityType.UNIT as the unit of measure.
     */
    public QuoteItem() {
        this("", null, "", null, false, BigDecimal.ZERO, QuantityType.UNIT.toString(), Money.valueOf());
    }

    /**
     * Throws NullPointerException for a null name, while every other argument is stored as given,
     * null included. Both discounts always start at their defaults, whatever the other arguments
     * are.
     */
    public QuoteItem(@NotNull String name, CatalogItem catalogItem, String description, TaxGroup taxGroup,
                     boolean taxGroupEnabled, BigDecimal regularQuantity, String unitOfMeasure, Money regularPrice) {
        this.name = Objects.requireNonNull(name);
        this.catalogItem = catalogItem;
        this.description = description;
        this.taxGroup = taxGroup;
        this.taxGroupEnabled = taxGroupEnabled;
        this.regularQuantity = regularQuantity;
        this.unitOfMeasure = unitOfMeasure;
        this.regularPrice = regularPrice;
        this.quantityDiscount = QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
        this.priceDiscount = MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
    }

    /**
     * Sets the created time to now and fixes the quantity type to UNIT. Units come from the
     * regular quantity, not the discounted one; the quantity discount is passed across separately.
     */
    public Item createInvoiceItem() {
        Item item = new Item();

        item.setCreated(new Date());
        item.setName(getName());
        item.setCatalogItem(getCatalogItem());
        item.setDescription(getDescription());
        item.setQuantityType(QuantityType.UNIT);
        item.setUnits(getRegularQuantity());
        item.setQuantityDiscount(getQuantityDiscount());
        item.setUnitOfMeasure(getUnitOfMeasure());
        item.setPriceDiscount(getPriceDiscount());
        item.setRegularPrice(getRegularPrice());
        item.setTaxGroupEnabled(isTaxGroupEnabled());
        item.setTaxGroup(getTaxGroup());

        return item;
    }

    /**
     * copyFrom brings over the field values, and then a new UUID, a current created time and a
     * null updated time mark the result as a separate record.
     */
    public QuoteItem makeCopy() {
        QuoteItem quoteItem = new QuoteItem();

        quoteItem.copyFrom(this);
        quoteItem.setUuid(UUID.randomUUID());
        quoteItem.setCreated(new Date());
        quoteItem.setUpdated(null);

        return quoteItem;
    }

    /**
     * The BaseObject fields are copied first, then each field of this class except id and quote.
     * setName and the discount setters throw if the source holds null for them.
     */
    public void copyFrom(QuoteItem other) {
        super.copyFrom(other);
        setName(other.getName());
        setCatalogItem(other.getCatalogItem());
        setDescription(other.getDescription());
        setTaxGroup(other.getTaxGroup());
        setTaxGroupEnabled(other.isTaxGroupEnabled());
        setRegularQuantity(other.getRegularQuantity());
        setQuantityDiscount(other.getQuantityDiscount());
        setUnitOfMeasure(other.getUnitOfMeasure());
        setRegularPrice(other.getRegularPrice());
        setPriceDiscount(other.getPriceDiscount());
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Quote getQuote() {
        return quote;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = Objects.requireNonNull(name);
    }

    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The first argument is the inverse of taxGroupEnabled, and the item's own group is passed
     * even when the item does not use it.
     */
    public ProjectRecordTaxGroup getProjectRecordTaxGroup() {
        return new ProjectRecordTaxGroup(!taxGroupEnabled, taxGroup);
    }

    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    public void setTaxGroup(TaxGroup taxGroup) {
        this.taxGroup = taxGroup;
    }

    public void setTaxGroupEnabled(boolean taxGroupEnabled) {
        this.taxGroupEnabled = taxGroupEnabled;
    }

    public boolean isTaxGroupEnabled() {
        return taxGroupEnabled;
    }

    /**
     * Returns false only when the item's own group is enabled but none is set; for example
     * taxGroupEnabled=true with a null taxGroup gives false.
     */
    public boolean isTaxable() {
        return !taxGroupEnabled || (taxGroup != null);
    }

    /**
     * Applies the tax's rule from the chosen group to the discounted total. With no group, or no
     * rule for this tax, it returns Money.valueOf with the currency of the discounted price.
     */
    public Money calculateTaxTotal(Tax tax) {
        TaxGroup taxGroup = taxGroupEnabled ? this.taxGroup : quote.getTaxGroup();

        if (taxGroup != null) {
            TaxRule taxRule = taxGroup.getTaxRule(tax);
            if (taxRule != null) {
                Money taxTotal = taxRule.apply(getTotal(), getCatalogItem());
                // A non-additive rule's result is negated; for example a rule result of 5.00
                // becomes -5.00.
                return taxRule.isAdditive() ? taxTotal : taxTotal.multiply(BigDecimal.valueOf(-1));
            }
        }

        return Money.valueOf(getPrice().getCurrency());
    }

    /**
     * If the chosen group has a rule for this tax, the whole total is taxable, unreduced by the
     * rule; otherwise it returns the same empty value as calculateTaxTotal.
     */
    public Money calculateTaxableTotal(Tax tax) {
        TaxGroup taxGroup = taxGroupEnabled ? this.taxGroup : quote.getTaxGroup();

        if (taxGroup != null) {
            TaxRule taxRule = taxGroup.getTaxRule(tax);
            if (taxRule != null) {
                return getTotal();
            }
        }

        return Money.valueOf(getPrice().getCurrency());
    }

    /**
     * Reads quote.getTaxes() whatever taxGroupEnabled is, and starts the sum in the discounted
     * price's currency.
     */
    public Money getTaxesTotal() {
        Money taxesTotal = Money.valueOf(getPrice().getCurrency());

        for (Tax tax : quote.getTaxes()) {
            try {
                taxesTotal = taxesTotal.add(calculateTaxTotal(tax));
            } catch (MismatchedCurrenciesException e) {
                // taxes in a different currency are left out of the total
            }
        }

        return taxesTotal;
    }

    public BigDecimal getRegularQuantity() {
        return regularQuantity;
    }

    public void setRegularQuantity(BigDecimal regularQuantity) {
        this.regularQuantity = regularQuantity;
    }

    @NotNull
    public QuantityDiscount getQuantityDiscount() {
        return quantityDiscount;
    }

    public void setQuantityDiscount(@NotNull QuantityDiscount discount) {
        this.quantityDiscount = Objects.requireNonNull(discount);
    }

    public boolean isQuantityDiscounted() {
        return getQuantityDiscount().isEnabled();
    }

    /**
     * The result depends entirely on the quantity discount's apply, even when that discount is
     * disabled.
     */
    public BigDecimal getQuantity() {
        return getQuantityDiscount().apply(getRegularQuantity());
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public Money getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(Money regularPrice) {
        this.regularPrice = regularPrice;
    }

    @NotNull
    public MoneyDiscount getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(@NotNull MoneyDiscount discount) {
        this.priceDiscount = Objects.requireNonNull(discount);
    }

    public boolean isPriceDiscounted() {
        return getPriceDiscount().isEnabled();
    }

    /**
     * Passes the regular price through the price discount's apply; a null regularPrice is handed
     * to it as is.
     */
    public Money getPrice() {
        return getPriceDiscount().apply(getRegularPrice());
    }

    /**
     * For example 10.00 × 3 = 30.00; a null regularPrice throws NullPointerException here.
     */
    public Money getRegularTotal() {
        return getRegularPrice().multiply(getRegularQuantity());
    }

    /**
     * With neither discount enabled this is the regular total. Otherwise both apply calls run, for
     * example a price discounted to 9.00 times 3 units gives 27.00.
     */
    public Money getTotal() {
        return isDiscounted() ?
                getPrice().multiply(getQuantity()) : getRegularTotal();
    }

    public boolean isDiscounted() {
        return isPriceDiscounted() || isQuantityDiscounted();
    }

    /**
     * Returns the name, which the constructors and setName keep non-null.
     */
    @Override
    public String toString() {
        return getName();
    }
}
