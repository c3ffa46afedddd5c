/*
 * Carries either a Tax or a TaxGroup, never both, to TaxDAOListener; the one given is the source
 * and the other getter returns null.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;

import java.util.EventObject;

public class TaxDAOEvent extends EventObject {
	
	private Tax tax;
	private TaxGroup taxGroup;

	public TaxDAOEvent(Tax tax) {
		super(tax);
		this.tax = tax;
	}
	
	public TaxDAOEvent(TaxGroup taxGroup) {
		super(taxGroup);
		this.taxGroup = taxGroup;
	}
	
	public Tax getTax() {
		return tax;
	}
	
	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

}
