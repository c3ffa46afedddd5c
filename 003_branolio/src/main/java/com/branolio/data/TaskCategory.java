/*
 * Holds a business-level template for tasks: name, description, enabled and billable flags,
 * rounding rule, quantity type, unit of measure and price. Every copy path runs the base copy and
 * then copyFields, so the fields stay in one place. makeCopy yields a new identity with fresh
 * timestamps, makeCopyFor keeps the same business, and the DAO-based copyFrom also resolves the
 * creator through EntityCache. Categories sort by name.
 */
package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

public class TaskCategory extends BaseObject implements Comparable<TaskCategory> {
    private Business business;
    private String name;
    private String description;
    private Boolean enabled;
    private Boolean billable;
    private TimeRoundingRule timeRoundingRule;
    private QuantityType quantityType;
    private String unitOfMeasure;
    private Money price;

    public TaskCategory() {
        // A blank category is enabled, billable, hourly, uses the default rounding rule, and has
        // the unit set to the HOUR name.
        this("", "", Boolean.TRUE, Boolean.TRUE, TimeRoundingRule.DEFAULT_TIME_ROUNDING, QuantityType.HOUR, QuantityType.HOUR.toString(), Money.valueOf());
    }

    public TaskCategory(String name, String description, Boolean enabled, Boolean billable,
                        TimeRoundingRule timeRoundingRule, QuantityType quantityType,
                        String unitOfMeasure, Money price) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.billable = billable;
        this.timeRoundingRule = timeRoundingRule;
        this.quantityType = quantityType;
        this.unitOfMeasure = unitOfMeasure;
        this.price = price;
    }

    /**
     * Gives the copy a random UUID and a new creation time and clears the update time; rounding
     * rule and price objects are shared with the source.
     */
    public TaskCategory makeCopy() {
        TaskCategory taskCategory = new TaskCategory();
        taskCategory.copyFrom(this);
        taskCategory.setUuid(UUID.randomUUID());
        taskCategory.setCreated(new Date());
        taskCategory.setUpdated(null);
        return taskCategory;
    }

    public void copyFrom(TaskCategory taskCategory) {
        super.copyFrom(taskCategory);
        copyFields(taskCategory);
    }

    /**
     * Copies the fields and points the copy at the same business; identity and timestamps are left
     * as copyFrom set them.
     */
    @Override
    public TaskCategory makeCopyFor(Person person) {
        TaskCategory copy = new TaskCategory();
        copy.copyFrom(this);
        copy.setBusiness(getBusiness());
        return copy;
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // The cast throws ClassCastException if object is not a TaskCategory; the person argument
        // is not used here.
        TaskCategory taskCategory = (TaskCategory) object;
        super.copyFrom(taskCategory);
        setCreator(EntityCache.resolve(taskCategory.getCreator(), dao));
        copyFields(taskCategory);
    }

    @Override
    public BaseObject getParent() {
        return business;
    }

    /**
     * Used by every copy path, so a new field added here is copied everywhere.
     */
    private void copyFields(TaskCategory taskCategory) {
        setName(taskCategory.getName());
        setDescription(taskCategory.getDescription());
        setEnabled(taskCategory.getEnabled());
        setBillable(taskCategory.getBillable());
        setTimeRoundingRule(taskCategory.getTimeRoundingRule());
        setQuantityType(taskCategory.getQuantityType());
        setUnitOfMeasure(taskCategory.getUnitOfMeasure());
        setPrice(taskCategory.getPrice());
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Lazily replaces a null description with an empty string, so this getter never returns null.
     */
    public String getDescription() {
        if (description == null) {
            description = "";
        }

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getBillable() {
        return billable;
    }

    public void setBillable(Boolean billable) {
        this.billable = billable;
    }

    public TimeRoundingRule getTimeRoundingRule() {
        return timeRoundingRule;
    }

    public void setTimeRoundingRule(TimeRoundingRule timeRoundingRule) {
        this.timeRoundingRule = timeRoundingRule;
    }

    public QuantityType getQuantityType() {
        return quantityType;
    }

    public void setQuantityType(QuantityType quantityType) {
        this.quantityType = quantityType;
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

    /**
     * Orders by name, so both names must be non-null; a null argument returns -1, placing this
     * category before null.
     */
    @Override
    public int compareTo(TaskCategory o) {
        if (o == null) {
            return -1;
        } else {
            return getName().compareTo(o.getName());
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
