/*
 * A named price per distance unit that trips use to compute their totals. Rates copy like other
 * records, with a new identity, and sort by name.
 */
package com.branolio.data;

import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;

import java.util.Date;

public class TripRate extends BaseObject implements Comparable<TripRate> {
        
    private Business business;
    private String name;
    private DistanceUnit distanceUnit;
    private Money price;
    private Boolean enabled;
    
    public TripRate() {
    }
    
    /**
     * The copy gets a new id and timestamps. The owning business is not copied, so the caller must
     * set it.
     */
    public TripRate makeCopy() {
        TripRate papy = new TripRate();
        papy.copyFrom(this);
        
        papy.setUuid(IdGenerator.createId());
        papy.setCreated(new Date());
        papy.setUpdated(null);
        
        return papy;
    }
    
    public void copyFrom(TripRate source) {
        super.copyFrom(source);
        
        setName(source.getName());
        setDistanceUnit(source.getDistanceUnit());
        setPrice(source.getPrice());
        setEnabled(source.getEnabled());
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

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
    
    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public Money getPrice() {
        return price;
    }

    public void setPrice(Money price) {
        this.price = price;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Orders rates by name; a null argument sorts after this rate.
     */
    @Override
    public int compareTo(TripRate that) {
        if (null == that) {
            return -1;
        }
        
        return this.getName().compareTo(that.getName());
    }
    
    @Override
    public String toString() {
        // Changes the fraction digits on the shared price object itself, so the three-digit
        // setting stays in effect for other users of that Money after toString returns.
        price.setMinimumFractionDigits(3);
        price.setMaximumFractionDigits(3);
        return name + " (" + price + " / " + distanceUnit.getCode() + ")"; 
    }
}
