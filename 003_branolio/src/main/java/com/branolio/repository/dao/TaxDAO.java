/*
 * Declares storage operations for taxes and tax groups, each added under a business, saved with
 * persist and removed on its own, plus registration of listeners for tax changes.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.dao.event.TaxDAOListener;

public interface TaxDAO {
	
	void persist(Tax tax);
	void addTax(Business business, Tax tax);
	void removeTax(Tax tax);
	
	void persist(TaxGroup taxGroup);
	void addTaxGroup(Business business, TaxGroup taxGroup);
	void removeTaxGroup(TaxGroup taxGroup);
	
	void addTaxDAOListener(TaxDAOListener listener);
	void removeTaxDAOListener(TaxDAOListener listener);
}
