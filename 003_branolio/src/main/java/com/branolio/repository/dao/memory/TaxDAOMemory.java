/*
 * Keeps taxes and tax groups in memory on the owning business. Persisting either one fires its
 * changed event, while adding and removing only edit the business's lists.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.dao.AbstractTaxDAO;

public class TaxDAOMemory extends AbstractTaxDAO {

    public void persist(Tax tax) {
        fireTaxChanged(tax);
    }

    public void persist(TaxGroup taxGroup) {
        fireTaxGroupChanged(taxGroup);
    }

    public void addTax(Business business, Tax tax) {
        business.addTax(tax);
    }

    public void addTaxGroup(Business business, TaxGroup taxGroup) {
        business.addTaxGroup(taxGroup);
    }

    /**
     * The business is taken from the tax, so the tax must have one; otherwise this throws
     * NullPointerException.
     */
    public void removeTax(Tax tax) {
        tax.getBusiness().removeTax(tax);
    }

    public void removeTaxGroup(TaxGroup taxGroup) {
        taxGroup.getBusiness().removeTaxGroup(taxGroup);
    }
}
