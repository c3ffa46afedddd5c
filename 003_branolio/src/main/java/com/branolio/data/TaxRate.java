/*
 * Holds one tax rate as a fraction, optionally tied to a catalog item and an expiry date. A rate
 * with neither is the default. equals and hashCode both use rate, item and expiry, which keeps
 * rates consistent inside the HashSet that Tax holds.
 */
package com.branolio.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class TaxRate {
	
	public TaxRate() {
		super();
	}
	
	public TaxRate(CatalogItem item, BigDecimal rate) {
		this.catalogItem = item;
		this.rate = rate;
	}
	
	public boolean isDefault() {
		return catalogItem == null && expiryDate == null;
	}
	
	private Date expiryDate;
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = ObjectUtil.getPureUtilDate(expiryDate);
	}
	public Date getExpiryDate() {
		return expiryDate;
	}	

	private BigDecimal rate;
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
	public BigDecimal getRate() {
		return rate;
	}	
	
	private CatalogItem catalogItem;
	public void setCatalogItem(CatalogItem catalogItem) {
		this.catalogItem = catalogItem;
	}
	public CatalogItem getCatalogItem() {
		return catalogItem;
	}	
	
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}	
		if (!(obj instanceof TaxRate)) {
			return false;
		}	
		TaxRate item = (TaxRate) obj;
		// BigDecimal equals also compares scale, so 0.05 and 0.050 count as different rates here.
		if (!getRate().equals(item.getRate())) {
			return false;
		}	
		// This check and the ones below treat a null item or expiry date as equal only to null on
		// the other side.
		if (getCatalogItem() != null && !getCatalogItem().equals(item.getCatalogItem())) {
			return false;
		}
		if (getCatalogItem() == null && item.getCatalogItem() != null) {
			return false;
		}
		if (getExpiryDate() != null && !getExpiryDate().equals(item.getExpiryDate())) {
			return false;
		}
		if (getExpiryDate() == null && item.getExpiryDate() != null) {
			return false;
		}		
		return true;
	}	
    
	@Override
	public int hashCode() {
		int code = 14;
		code = 29 * code + getRate().hashCode();
		if (getCatalogItem() != null) {
			code = 29 * code + getCatalogItem().hashCode();
		}
		if (getExpiryDate() != null) {
			code = 29 * code + getExpiryDate().hashCode();
		}		
		return code;
	}	
	
	@Override
	public String toString() {
		// The rate is stored as a fraction: 0.075 becomes 7.5 and prints as "7.5%", with at most
		// three decimals.
		BigDecimal percent = rate.movePointRight(2);
		return TAX_RATE_FORMAT .format(percent.doubleValue()) + "%";
	}
	
    private static final NumberFormat TAX_RATE_FORMAT = new DecimalFormat("0.###");
}
