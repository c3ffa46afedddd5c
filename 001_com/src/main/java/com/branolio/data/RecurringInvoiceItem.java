/*
 * Describes one template line of a recurring invoice and turns it into an invoice Item. Getters
 * replace missing values with defaults: zero units, the UNIT measure, the default quantity and
 * price discounts, and Money.valueOf() as price. The methods that read through getters therefore
 * never pass those nulls on. Totals apply both the price discount and the quantity discount when
 * either is enabled; otherwise they use regular price times units.
 */
package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class RecurringInvoiceItem extends BaseObject {
  private RecurringInvoice recurringInvoice;

  public static final int NAME_SIZE_MAX = 255;
  @Size(max = NAME_SIZE_MAX)
  protected String name;
  private CatalogItem catalogItem;

  public static final int DESCRIPTION_SIZE_MAX = 4000;
  @Size(max = DESCRIPTION_SIZE_MAX)
  protected String description;

  private boolean taxGroupEnabled;
  private TaxGroup taxGroup;
  private BigDecimal units;
  private QuantityDiscount quantityDiscount;

  public static final int UNITOFMEASURE_SIZE_MAX = 50;
  @Size(max = UNITOFMEASURE_SIZE_MAX)
  protected String unitOfMeasure;
  private MoneyDiscount priceDiscount;
  private Money regularPrice;

  public Item createItem() {
    // Creation time is now, and the creator is the person held by the repository singleton at call
    // time. The quantity type is always UNIT.
    Item item = new Item();
    item.setCreated(new Date());
    item.setCreator(Repository.getInstance().getPerson());
    item.setQuantityType(QuantityType.UNIT);
    item.setName(getName());
    item.setDescription(getDescription());
    item.setUnits(getUnits());
    item.setUnitOfMeasure(getUnitOfMeasure());
    item.setTaxGroupEnabled(isTaxGroupEnabled());
    item.setTaxGroup(getTaxGroup());
    // The values come from the getters, so a missing discount or price reaches the item as its
    // default.
    item.setQuantityDiscount(getQuantityDiscount());
    item.setPriceDiscount(getPriceDiscount());
    item.setRegularPrice(getRegularPrice());
    item.setCatalogItem(getCatalogItem());
    return item;
  }

  /**
   * Gets a fresh uuid and creation time and no update time. No parent recurring invoice is set, so
   * the copy belongs to none until it is added to one.
   */
  public RecurringInvoiceItem makeCopy() {
    RecurringInvoiceItem copy = new RecurringInvoiceItem();
    copy.copyFrom(this);
    copy.setUuid(UUID.randomUUID());
    copy.setCreated(new Date());
    copy.setUpdated(null);
    return copy;
  }

  @Override
  public RecurringInvoiceItem makeCopyFor(Person person) {
    if (!person.isAdmin()){
      return null;
    }

    RecurringInvoiceItem copy = new RecurringInvoiceItem();
    copy.copyFrom(this);
    copy.setRecurringInvoice(getRecurringInvoice());
    return copy;
  }

  public void copyFrom(RecurringInvoiceItem other) {
    super.copyFrom(other);
    setName(other.getName());
    setDescription(other.getDescription());
    setCatalogItem(other.getCatalogItem());
    setUnits(other.getUnits());
    // Read through getters, so a missing discount or price in the source becomes the default in
    // the copy.
    setQuantityDiscount(other.getQuantityDiscount());
    setUnitOfMeasure(other.getUnitOfMeasure());
    setRegularPrice(other.getRegularPrice());
    setPriceDiscount(other.getPriceDiscount());
    setTaxGroup(other.getTaxGroup());
    setTaxGroupEnabled(other.isTaxGroupEnabled());
  }

  /**
   * Copies the fields of another item, resolving the referenced entities through the given DAO access.
   */
  @Override
  public void copyFrom(BaseObject other, Person person, DAOAccess dao) {
    RecurringInvoiceItem otherItem = (RecurringInvoiceItem) other;
    super.copyFrom(otherItem);
    setCreator(EntityCache.resolve(otherItem.getCreator(), dao));
    setName(otherItem.getName());
    setDescription(otherItem.getDescription());
    // The creator, catalog item and tax group are resolved through the DAO cache, while discounts
    // and prices are taken as they are.
    setCatalogItem(EntityCache.resolve(otherItem.getCatalogItem(), dao));
    setUnits(otherItem.getUnits());
    setQuantityDiscount(otherItem.getQuantityDiscount());
    setUnitOfMeasure(otherItem.getUnitOfMeasure());
    setRegularPrice(otherItem.getRegularPrice());
    setPriceDiscount(otherItem.getPriceDiscount());
    setTaxGroup(EntityCache.resolve(otherItem.getTaxGroup(), dao));
    setTaxGroupEnabled(otherItem.isTaxGroupEnabled());
  }

  @Override
  public BaseObject getParent() {
    return recurringInvoice;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setCatalogItem(CatalogItem catalogItem) {
    this.catalogItem = catalogItem;
  }

  public CatalogItem getCatalogItem() {
    return catalogItem;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroupEnabled(boolean taxGroupEnabled) {
    this.taxGroupEnabled = taxGroupEnabled;
  }

  public boolean isTaxGroupEnabled() {
    return taxGroupEnabled;
  }

  public boolean isTaxable() {
    // Not taxable only when the tax group is enabled but none is set.
    return !taxGroupEnabled || taxGroup!=null;
  }

  public ProjectRecordTaxGroup getProjectRecordTaxGroup() {
    return new ProjectRecordTaxGroup(!taxGroupEnabled, taxGroup);
  }

  public void setUnits(BigDecimal units) {
    this.units = units;
  }
  
  public BigDecimal getUnits() {
    // Null units read as zero, so quantity and totals never see null.
    if (units == null) {
      return BigDecimal.ZERO;
    } else {
      return units;
    }
  }

  public void setUnitOfMeasure(String unitOfMeasure) {
    this.unitOfMeasure = unitOfMeasure;
  }

  public String getUnitOfMeasure() {
    if (unitOfMeasure == null) {
      return QuantityType.UNIT.toString();
    } else {
      return unitOfMeasure;
    }
  }

  public QuantityDiscount getQuantityDiscount() {
    if (quantityDiscount == null) {
      return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
    } else {
      return quantityDiscount;
    }
  }

  public void setQuantityDiscount(QuantityDiscount quantityDiscount) {
    this.quantityDiscount = quantityDiscount;
  }

  public boolean isQuantityDiscounted() {
    return getQuantityDiscount().isEnabled();
  }

  public BigDecimal getQuantity() {
    // Gives the units after the quantity discount. For example, 10 units with a fixed discount of
    // 2 give 8, and with a percentage of 0.1 they give 9.0.
    return getQuantityDiscount().apply(getUnits());
  }

  public void setRegularPrice(Money regularPrice) {
    this.regularPrice = regularPrice;
  }

  public Money getRegularPrice() {
    if (regularPrice == null) {
      return Money.valueOf();
    } else {
      return regularPrice;
    }
  }

  public MoneyDiscount getPriceDiscount() {
    if (priceDiscount == null) {
      return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
    } else {
      return priceDiscount;
    }
  }

  public void setPriceDiscount(MoneyDiscount priceDiscount) {
    this.priceDiscount = priceDiscount;
  }

  public boolean isPriceDiscounted() {
    return getPriceDiscount().isEnabled();
  }

  public Money getPrice() {
    return getPriceDiscount().apply(getRegularPrice());
  }

  public Money getRegularTotal() {
    return getRegularPrice().multiply(getUnits());
  }

  public Money getTotal() {
    // When either discount is enabled, the discounted price is multiplied by the discounted
    // quantity. For example, 10 units with only a fixed quantity discount of 2 give getPrice()
    // times 8. When neither is enabled, the total is the regular price times the raw units.
    if (isDiscounted()) {
      return getPrice().multiply(getQuantity());
    } else {
      return getRegularTotal();
    }
  }

  public boolean isDiscounted() {
    return isPriceDiscounted() || isQuantityDiscounted();
  }

  public RecurringInvoice getRecurringInvoice() {
    return recurringInvoice;
  }

  public void setRecurringInvoice(RecurringInvoice recurringInvoice) {
    this.recurringInvoice = recurringInvoice;
  }

  @Override
  public String toString() {
    return getName();
  }
}
