package com.branolio.data;

import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.util.Date;

/**
 *  This represents a product for sale.
 */
public class Product extends BaseObject
{
	/**
	 * the project this product is associated with.
	 */
	private Project project;

	/**
	 * the display name of this product.
	 */
	private String name;

	/**
	 * the corresponding catalog item. Optional.
	 */
	private CatalogItem catalogItem;

	/**
	 * the description.
	 */
	private String description;

	/**
	 * a flag indicating if this product is exempt from taxes.
	 */
	private Boolean taxExempt;

	/**
	 * the quantity.
	 */
	private BigDecimal regularQuantity;

	/**
	 * a discount over the quantity. Optional.
	 */
	private QuantityDiscount quantityDiscount;

	/**
	 * the standard unit of measure.
	 */
	private String unitOfMeasure;

	/**
	 * a discount over the price. Optional.
	 */
	private MoneyDiscount priceDiscount;

	/**
	 * the unit price.
	 */
	private Money regularPrice;

	/**
	 * The invoice item this product was billed on. A non-null item is what makes isInvoiced return
	 * true, and the projects report dates invoiced products by this item's date.
	 */
	private Item item;

	/**
	 * Class constructor.
	 */
	public Product()
	{
		super();
	}

	/**
	 * Class constructor.
	 *
	 * @param name             a name.
	 * @param catalogItem      a catalog item.
	 * @param description      a description.
	 * @param regularQuantity  the quantity.
	 * @param unitOfMeasure    the standard unit.
	 * @param regularPrice     the unit price.
	 */
	public Product(String name, CatalogItem catalogItem,
	               String description, BigDecimal regularQuantity,
	               String unitOfMeasure, Money regularPrice)
	{
		// Tax exemption and both discounts stay null here, and the getters substitute their
		// defaults. The project also stays null until Project.addProduct sets it.
		super();
		this.name = name;
		this.catalogItem = catalogItem;
		this.description = description;
		this.unitOfMeasure = unitOfMeasure;
		this.regularQuantity = regularQuantity;
		this.regularPrice = regularPrice;
	}

	/**
	 * Returns a copy of this object.
	 *
	 * The copy generates a new uuid, whose created date is set to the current date, and
	 * updated date is set to null.
	 *
	 * @return a copy of this object.
	 */
	public Product makeCopy()
	{
		// The copy has no project and no item, so it starts unattached and uninvoiced even when
		// the source was invoiced. Catalog item, discounts and price are the same object
		// references as in the source.
		Product newProduct = new Product();
		newProduct.copyFrom(this);
		newProduct.setUuid(IdGenerator.createId());
		newProduct.setCreated(new Date());
		newProduct.setUpdated(null);
		return newProduct;
	}

	/**
	 * Copies passed-in object.
	 *
	 * @param product object to copy.
	 */
	public void copyFrom(Product product)
	{
		// Values are read through the getters, so null fields arrive as their defaults. For
		// example, a null quantity becomes 0.0, a null unit becomes the UNIT string, and null
		// discounts become the shared default discounts. Project and item are never copied.
		super.copyFrom(product);
		this.setName(product.getName());
		this.setDescription(product.getDescription());
		this.setCatalogItem(product.getCatalogItem());
		this.setRegularQuantity(product.getRegularQuantity());
		this.setQuantityDiscount(product.getQuantityDiscount());
		this.setUnitOfMeasure(product.getUnitOfMeasure());
		this.setRegularPrice(product.getRegularPrice());
		this.setPriceDiscount(product.getPriceDiscount());
		this.setTaxExempt(product.getTaxExempt());
	}

	/**
	 * Sets the project containing this product.
	 *
	 * @param project a project.
	 */
	public void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * Returns the project this product belongs to.
	 *
	 * @return a project.
	 */
	public Project getProject()
	{
		return this.project;
	}

	/**
	  * Sets the name to this product.
	  *
	  * @param name a name.
	  */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	  * Returns the name of this product.
	  *
	  * @return the product name.
	  */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the associated catalog item, if any.
	 *
	 * @param catalogItem a catalog item.
	 */
	public void setCatalogItem(CatalogItem catalogItem)
	{
		this.catalogItem = catalogItem;
	}

	/**
	 * Returns the associated catalog item, if any.
	 *
	 * @return a catalog item.
	 */
	public CatalogItem getCatalogItem()
	{
		return catalogItem;
	}

	/**
	  * Sets the description to this product.
	  *
	  * @param description a description.
	  */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	  * Returns the description of this product.
	  *
	  * @return the product description.
	  */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets whether this product is exempt from taxes.
	 *
	 * @param taxExempt the flag indicating if this product is exempt from taxes.
	 */
	public void setTaxExempt(Boolean taxExempt)
	{
		this.taxExempt = taxExempt;
	}

	/**
	 * Returns whether this product is exempt from taxes.
	 *
	 * @return a flag indicating if this product is exempt from taxes.
	 */
	public Boolean getTaxExempt()
	{
		// An unset flag counts as not exempt.
		if(taxExempt == null)
			return Boolean.FALSE;

		return taxExempt;
	}

	/**
	  * Enters the quantity of this product.
	  *
	  * @param regularQuantity the product quantity.
	  */
	public void setRegularQuantity(BigDecimal regularQuantity)
	{
		this.regularQuantity = regularQuantity;
	}

	/**
	 * Returns the regular quantity of this product.
	 *
	 * @return the product quantity.
	 */
	public BigDecimal getRegularQuantity()
	{
		// An unset quantity reads as a new zero of scale one, so every total derived from it is
		// zero rather than failing.
		if(regularQuantity == null)
		    return new BigDecimal("0.0");
        
        return regularQuantity;
	}

	/**
	 * Sets the unit of measure.
	 *
	 * @param unitOfMeasure the standard unit.
	 */
	public void setUnitOfMeasure(String unitOfMeasure)
	{
		this.unitOfMeasure = unitOfMeasure;
	}

	/**
	 * Returns the unit of measure.
	 *
	 * @return the measure unit.
	 */
	public String getUnitOfMeasure()
	{
		if(unitOfMeasure == null)
		    return QuantityType.UNIT.toString();
        
        return unitOfMeasure;
	}

	/**
	 * Returns the quantity discount on this product.
	 *
	 * @return a quantity discount.
	 */
	public QuantityDiscount getQuantityDiscount()
	{
		// Every product without its own quantity discount gets this same shared default instance.
		if(quantityDiscount == null)
		    return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;

        return quantityDiscount;
	}

	/**
	 * Sets the quantity discount on this product.
	 *
	 * @param quantityDiscount a quantity discount.
	 */
	public void setQuantityDiscount(QuantityDiscount quantityDiscount)
	{
		this.quantityDiscount = quantityDiscount;
	}

	/**
	 * Checks if this product quantity is discounted.
	 *
	 * @return <code>true</code> if it is discounted.
	 */
	public boolean isQuantityDiscounted()
	{
		return getQuantityDiscount().isEnabled();
	}

	/**
	 * Returns the quantity of this product.
	 *
	 * @return the product quantity.
	 */
	public BigDecimal getQuantity()
	{
		// The quantity after the quantity discount has been applied to the regular quantity.
		return getQuantityDiscount().apply(getRegularQuantity());
	}

	/**
	 * Sets the unit price.
	 *
	 * @param regularPrice the unit price.
	 */
	public void setRegularPrice(Money regularPrice)
	{
		this.regularPrice = regularPrice;
	}

	/**
	 * Returns the unit price.
	 *
	 * @return the unit price.
	 */
	public Money getRegularPrice()
	{
		if(regularPrice == null)
		    return new Money();
        
        return regularPrice;
	}

	/**
	 * Returns the price discount, if any.
	 *
	 * @return the price discount.
	 */
	public MoneyDiscount getPriceDiscount()
	{
		// Every product without its own price discount gets this same shared default instance.
		if(priceDiscount == null)
		    return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;

        return priceDiscount;
	}

	/**
	 * Sets a price discount on this product.
	 *
	 * @param priceDiscount a price discount.
	 */
	public void setPriceDiscount(MoneyDiscount priceDiscount)
	{
		this.priceDiscount = priceDiscount;
	}

	/**
	 * Checks if the price of this product is discounted.
	 *
	 * @return <code>true</code> if the price has been discounted.
	 */
	public boolean isPriceDiscounted()
	{
		return getPriceDiscount().isEnabled();
	}

	/**
	 * Returns the product price after discount, if any.
	 *
	 * @return the product price.
	 */
	public Money getPrice()
	{
		return getPriceDiscount().apply(getRegularPrice());
	}

	/**
	 * Returns the regular total.
	 * 
	 * @return the regular total.
	 */
	public Money getRegularTotal()
	{
		// Both discounts are ignored here. For example, a regular price of 10.00 and a quantity of
		// 3 give 30.00.
		return getRegularPrice().multiply(getRegularQuantity());
	}
	
	/**
	 * Returns the total.
	 * 
	 * @return the total.
	 */
	public Money getTotal()
	{
		// Once either discount is enabled, both discounted values are used. For example, if the
		// price discount yields 8.00 and the quantity discount leaves 3, the total is 24.00.
		if(isDiscounted())
			return getPrice().multiply(getQuantity());
		else
			return getRegularTotal();
	}

	/**
	 * Checks if this product is effectively discounted.
	 *
	 * @return <code>true</code> if the quantity or the price has been
	 *         discounted.
	 */
	public boolean isDiscounted()
	{
		return isPriceDiscounted() || isQuantityDiscounted();
	}

	public void setItem(Item item)
	{
		this.item = item;
	}

	public Item getItem()
	{
		return this.item;
	}

    public boolean isInvoiced()
    {
        // Invoiced exactly when an invoice item is attached. Clearing the item makes the product
        // uninvoiced again.
        return item != null;
    }
}
