/*
 * Keeps taxes and tax groups in memory on their business. Persist journals an UPDATE and fires a
 * changed event. Add and remove only change the business's collections and journal a CREATE or
 * DELETE, with no listener event. So listeners learn of edits to a tax or group but not of one
 * being added or removed.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.dao.AbstractTaxDAO;
import com.branolio.repository.dao.DAOAccess;

public class TaxDAOMemory extends AbstractTaxDAO {

	public TaxDAOMemory(DAOAccess dao) {
		super(dao);
	}

	public void persist(Tax tax) {
		dao.addJournalEntryAndUpdateObject(tax, JournalOperation.UPDATE);
		fireTaxChanged(tax);
	}

	public void persist(TaxGroup taxGroup) {
		dao.addJournalEntryAndUpdateObject(taxGroup, JournalOperation.UPDATE);
		fireTaxGroupChanged(taxGroup);
	}

	/**
	 * The tax is linked to the business before the CREATE is journaled.
	 */
	public void addTax(Business b, Tax tax) {
		b.addTax(tax); 
		dao.addJournalEntryAndUpdateObject(tax, JournalOperation.CREATE);
	}

	public void addTaxGroup(Business b, TaxGroup taxGroup) {
		b.addTaxGroup(taxGroup);
		dao.addJournalEntryAndUpdateObject(taxGroup, JournalOperation.CREATE);
	}

	public void removeTax(Tax tax) {
		// The business is taken from the tax before it is unlinked, and deletion is only
		// journaled, not updated.
		Business business = tax.getBusiness();
		business.removeTax(tax);
		dao.getJournalEntryDAO().addJournalEntry(tax, JournalOperation.DELETE); 
	}

	public void removeTaxGroup(TaxGroup taxGroup) {
		Business business = taxGroup.getBusiness();
		business.removeTaxGroup(taxGroup);
		dao.getJournalEntryDAO().addJournalEntry(taxGroup, JournalOperation.DELETE); 
	}

}
