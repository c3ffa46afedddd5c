/*
 * Holds one catalog entry: its code, name, description, unit of measure, price and enabled flag,
 * each text field bounded by the size limit declared beside it. It also holds the owning business,
 * which getParent reports as the parent. New items start with empty strings, a zero price and
 * enabled set. makeCopy, makeCopyFor and both copyFrom overloads all go through copyFields, so a
 * field added to the class must also be added there to survive copying. Items sort by name through
 * compareTo.
 */
package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

/**
 * An entry of the business's catalog: a service or product with a code, a unit of measure and a
 * price, which invoice items, products and tax rates refer to.
 */
public class CatalogItem extends BaseObject implements Comparable<CatalogItem> {

    private Business business;

    public static final int CODE_SIZE_MAX = 50;
    @Size(max = CODE_SIZE_MAX)
    protected String code;

    public static final int NAME_SIZE_MAX = 255;
    @Size(max = NAME_SIZE_MAX)
    protected String name;

    public static final int DESCRIPTION_SIZE_MAX = 4000;
    @Size(max = DESCRIPTION_SIZE_MAX)
    protected String description;

    public static final int UNIT_OF_MEASURE_SIZE_MAX = 50;
    @Size(max = UNIT_OF_MEASURE_SIZE_MAX)
    protected String unitOfMeasure;

    private Money price;

    private boolean enabled;

    public CatalogItem() {
        // Strings start empty rather than null and the price is a zero Money, so getters, toString
        // and compareTo have values before any setter runs.
        this("", "", "", "", Money.valueOf(), true);
    }

    public CatalogItem(String code, String name, String description, String unitOfMeasure, Money price, boolean enabled) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.unitOfMeasure = unitOfMeasure;
        this.price = price;
        this.enabled = enabled;
    }

    /**
     * The copy gets a new uuid and creation time; the business is not copied.
     */
    public CatalogItem makeCopy() {
        CatalogItem copy = new CatalogItem();
        // The base copy runs first; the uuid, creation time and update time are then overwritten
        // so the copy is stored as a new record rather than as the source.
        copy.copyFrom(this);
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        return copy;
    }

    @Override
    public CatalogItem makeCopyFor(Person person) {
        CatalogItem copy = new CatalogItem();
        copy.copyFrom(this);
        // Unlike makeCopy, the copy stays attached to the same business, so getParent on the
        // source and on the copy returns the same object.
        copy.setBusiness(getBusiness());
        return copy;
    }

    public void copyFrom(CatalogItem other) {
        super.copyFrom(other);
        copyFields(other);
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // The cast throws ClassCastException when the source is not a CatalogItem; the creator is
        // looked up through EntityCache with the given dao instead of being taken over as is.
        CatalogItem source = (CatalogItem) object;
        super.copyFrom(source);
        setCreator(EntityCache.resolve(source.getCreator(), dao));
        copyFields(source);
    }

    private void copyFields(CatalogItem other) {
        setCode(other.getCode());
        setName(other.getName());
        setDescription(other.getDescription());
        setUnitOfMeasure(other.getUnitOfMeasure());
        // The same Money object is assigned to the copy; no new one is built.
        setPrice(other.getPrice());
        setEnabled(other.getEnabled());
    }

    @Override
    public BaseObject getParent() {
        return business;
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public Money getPrice() {
        return price;
    }

    public void setPrice(Money price) {
        this.price = price;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Orders by name; null sorts after.
     */
    public int compareTo(CatalogItem other) {
        if (other == null) {
            return -1;
        }
        // String comparison is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
        // letters have lower char values than lowercase ones.
        return getName().compareTo(other.getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
