package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Product managed under a project.
 */
public class Product extends BaseObject {

    private Project project;

    public static final int NAME_SIZE_MAX = 255;
    @Size(max = NAME_SIZE_MAX)
    protected String name;

    private CatalogItem catalogItem;

    private long dateLong;

    public static final int DESCRIPTION_SIZE_MAX = 4000;
    @Size(max = DESCRIPTION_SIZE_MAX)
    protected String description;

    /**
     * Flag that shows if a tax group should be applied or not.
     */
    private boolean taxGroupEnabled;

    /**
     * Tax group to apply.
     */
    private TaxGroup taxGroup;

    /**
     * Regular product quantity.
     * <p>
     * Used to build the product regular total price.
     */
    private BigDecimal regularQuantity;

    /**
     * Product quantity discount.
     */
    private QuantityDiscount quantityDiscount;

    public static final int UNITOFMEASURE_SIZE_MAX = 50;
    @Size(max = UNITOFMEASURE_SIZE_MAX)
    protected String unitOfMeasure;

    /**
     * Price discount.
     */
    private MoneyDiscount priceDiscount;

    /**
     * Unit regular price as monetary value.
     */
    private Money regularPrice;

    private Item item;

    private boolean invoiced;

    /**
     * Constructor.
     */
    public Product() {
    }

    /**
     * Constructor.
     *
     * @param date record date
     * @param name name of the product
     * @param catalogItem catalog item of the product
     * @param description product description
     * @param regularQuantity regular product quantity
     * @param unitOfMeasure unit of measure
     * @param regularPrice unit regular price
     */
    public Product(Date date, String name, CatalogItem catalogItem, String description, BigDecimal regularQuantity,
                   String unitOfMeasure, Money regularPrice) {
        // The date must not be null, because getTime is called on it directly.
        this.dateLong = date.getTime();
        this.name = name;
        this.catalogItem = catalogItem;
        this.description = description;
        this.unitOfMeasure = unitOfMeasure;
        this.regularQuantity = regularQuantity;
        this.regularPrice = regularPrice;
    }

    /**
     * The copy gets a new UUID, a creation time of now and no update time. It is marked not
     * invoiced, so the copy can be invoiced on its own. Project and item are not copied.
     */
    public Product makeCopy() {
        Product copy = new Product();
        copy.copyFrom(this);
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        copy.setInvoiced(false);
        return copy;
    }

    @Override
    public Product makeCopyFor(Person person) {
        if (!person.isAdmin()) {
            return null;
        }
        Product copy = new Product();
        copy.copyFrom(this);
        // Project parent properties should be copied only for allowed users.
        copy.setProject(getProject());
        copy.setItem(getItem());
        return copy;
    }

    /**
     * Copy business object from another business object.
     * <p>
     * Original identifier is not copied.
     *
     * @param object business object reference used as source
     */
    public void copyFrom(Product object) {
        super.copyFrom(object);
        // Discounts, regular price and tax group are shared by reference. Project and item are not
        // copied.
        setDate(object.getDate());
        setName(object.getName());
        setDescription(object.getDescription());
        setCatalogItem(object.getCatalogItem());
        setRegularQuantity(object.getRegularQuantity());
        setQuantityDiscount(object.getQuantityDiscount());
        setUnitOfMeasure(object.getUnitOfMeasure());
        setRegularPrice(object.getRegularPrice());
        setPriceDiscount(object.getPriceDiscount());
        setTaxGroup(object.getTaxGroup());
        setTaxGroupEnabled(object.isTaxGroupEnabled());
        setInvoiced(object.isInvoiced());
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // Resolve cached instances for child objects.
        Product source = (Product) object;
        super.copyFrom(source);
        setCreator(EntityCache.resolve(source.getCreator(), dao));
        setDate(source.getDate());
        setName(source.getName());
        setDescription(source.getDescription());
        // Catalog item and tax group come from the entity cache. Discount and price objects are
        // taken from the source as they are.
        setCatalogItem(EntityCache.resolve(source.getCatalogItem(), dao));
        setRegularQuantity(source.getRegularQuantity());
        setQuantityDiscount(source.getQuantityDiscount());
        setUnitOfMeasure(source.getUnitOfMeasure());
        setRegularPrice(source.getRegularPrice());
        setPriceDiscount(source.getPriceDiscount());
        setTaxGroup(EntityCache.resolve(source.getTaxGroup(), dao));
        setTaxGroupEnabled(source.isTaxGroupEnabled());
        setInvoiced(source.isInvoiced());
    }

    @Override
    public BaseObject getParent() {
        return project;
    }

    /**
     * Set assigned product managing project.
     *
     * @param project to set
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Get assigned product managing project.
     *
     * @return Project
     */
    public Project getProject() {
        return project;
    }

    /**
     * @return the date in milliseconds
     */
    public long getDateLong() {
        return dateLong;
    }

    /**
     * @param dateLong the date in milliseconds to set
     */
    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return new Date(dateLong);
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.dateLong = date.getTime();
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param catalogItem the catalogItem to set
     */
    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    /**
     * @return the catalogItem
     */
    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param taxGroup the taxGroup to set
     */
    public void setTaxGroup(TaxGroup taxGroup) {
        this.taxGroup = taxGroup;
    }

    /**
     * @return the taxGroup
     */
    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    /**
     * @param taxGroupEnabled the taxGroupEnabled to set
     */
    public void setTaxGroupEnabled(boolean taxGroupEnabled) {
        this.taxGroupEnabled = taxGroupEnabled;
    }

    /**
     * @return the taxGroupEnabled
     */
    public boolean isTaxGroupEnabled() {
        return taxGroupEnabled;
    }

    /**
     * Is this product taxable.
     * <p>
     * Based on the tax group settings the method finds out if this product
     * is taxable at all. That is if the default business tax group is allowed
     * or some specific tax group is selected.
     *
     * @return true if this product is taxable
     */
    public boolean isTaxable() {
        // taxGroupEnabled false means the default business tax group applies, so the product is
        // taxable. When it is true, the product is taxable only if a specific group is selected;
        // enabled with a null group means no tax.
        return !taxGroupEnabled || taxGroup != null;
    }

    /**
     * Get product record tax group.
     *
     * @return ProjectRecordTaxGroup
     */
    public ProjectRecordTaxGroup getProjectRecordTaxGroup() {
        // The flag is inverted on purpose: a disabled specific tax group means the default group
        // is used.
        return new ProjectRecordTaxGroup(!taxGroupEnabled, taxGroup);
    }

    /**
     * @param regularQuantity the regular quantity to set
     */
    public void setRegularQuantity(BigDecimal regularQuantity) {
        this.regularQuantity = regularQuantity;
    }

    /**
     * Get regular product quantity.
     * <p>
     * For an unset quantity, zero quantity is returned.
     *
     * @return quantity value
     */
    public BigDecimal getRegularQuantity() {
        // A null quantity counts as zero, so totals can be computed before a quantity is set.
        if (regularQuantity == null) {
            return BigDecimal.ZERO;
        }
        return regularQuantity;
    }

    /**
     * @param unitOfMeasure the unitOfMeasure to set
     */
    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    /**
     * Get unit of measure.
     * <p>
     * For an unset unit of measure, the unit quantity type is returned as text.
     */
    public String getUnitOfMeasure() {
        if (unitOfMeasure == null) {
            // A null unit of measure is shown as the text of QuantityType.UNIT.
            return QuantityType.UNIT.toString();
        }
        return unitOfMeasure;
    }

    /**
     * Get quantity discount instance.
     * <p>
     * For an unset discount, default quantity discount is returned.
     *
     * @return Discount
     */
    public QuantityDiscount getQuantityDiscount() {
        if (quantityDiscount == null) {
            // The shared default discount is returned in place of null, so callers can call
            // isEnabled and apply without a null check.
            return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
        }
        return quantityDiscount;
    }

    /**
     * Set quantity discount instance.
     *
     * @param quantityDiscount to set
     */
    public void setQuantityDiscount(QuantityDiscount quantityDiscount) {
        this.quantityDiscount = quantityDiscount;
    }

    /**
     * Is quantity discounting enabled.
     *
     * @return true if quantity discounting enabled
     */
    public boolean isQuantityDiscounted() {
        return getQuantityDiscount().isEnabled();
    }

    /**
     * Get final quantity for monetary total.
     *
     * @return regular quantity with the quantity discount applied
     */
    public BigDecimal getQuantity() {
        // The quantity discount is applied to the regular quantity, which is zero when unset.
        return getQuantityDiscount().apply(getRegularQuantity());
    }

    /**
     * @param regularPrice the regularPrice to set
     */
    public void setRegularPrice(Money regularPrice) {
        this.regularPrice = regularPrice;
    }

    /**
     * Get regular product unit price instance.
     * <p>
     * For an unset price, a default monetary value is returned.
     *
     * @return Money value
     */
    public Money getRegularPrice() {
        if (regularPrice == null) {
            // An unset price falls back to Money.valueOf(), so the total methods never work on
            // null.
            return Money.valueOf();
        }
        return regularPrice;
    }

    /**
     * Get price discount instance.
     * <p>
     * For an unset discount, default money discount is returned.
     *
     * @return Discount
     */
    public MoneyDiscount getPriceDiscount() {
        if (priceDiscount == null) {
            return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
        }
        return priceDiscount;
    }

    /**
     * Set price discount instance.
     *
     * @param priceDiscount to set
     */
    public void setPriceDiscount(MoneyDiscount priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    /**
     * Is price discounting enabled.
     *
     * @return true if price discounting enabled
     */
    public boolean isPriceDiscounted() {
        return getPriceDiscount().isEnabled();
    }

    /**
     * Get final unit price for monetary total.
     *
     * @return unit price Money
     */
    public Money getPrice() {
        return getPriceDiscount().apply(getRegularPrice());
    }

    /**
     * Get product monetary total.
     *
     * @return Money product total
     */
    public Money getRegularTotal() {
        // Discounts are ignored here. For example, a regular price of 10.00 and a quantity of 3
        // give 30.00.
        return getRegularPrice().multiply(getRegularQuantity());
    }

    /**
     * Get final monetary total.
     *
     * @return money total
     */
    public Money getTotal() {
        // If either discount is enabled, both the discounted price and the discounted quantity are
        // used.
        if (isDiscounted()) {
            return getPrice().multiply(getQuantity());
        } else {
            return getRegularTotal();
        }
    }

    /**
     * Is price and/or quantity discounted.
     *
     * @return true if price or quantity discounted
     */
    public boolean isDiscounted() {
        return isPriceDiscounted() || isQuantityDiscounted();
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public void setInvoiced(boolean enabled) {
        this.invoiced = enabled;
    }

    public boolean isInvoiced() {
        return invoiced;
    }

    /**
     * Checks if this product list has some invoiced items.
     *
     * @param products List to check
     * @return Boolean
     */
    public static boolean hasInvoiced(List<Product> products) {
        // Null entries are skipped, and an empty list gives false.
        for (Product product : products) {
            if (product != null && product.isInvoiced()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets product list total.
     *
     * @param products List
     * @return MoneyBag
     */
    public static MoneyBag getTotal(List<Product> products) {
        // Each product's total is added to the bag. An empty list gives an empty bag, and a null
        // entry throws NullPointerException.
        Money total;
        MoneyBag totals = new MoneyBag();
        for (Product product : products) {
            total = product.getTotal();
            totals.add(total);
        }
        return totals;
    }

}
