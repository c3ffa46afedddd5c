/*
 * Implements the address book service by handing every call, with its arguments unchanged, to a
 * static MacUtilities method of matching purpose. It adds no checks, caching or conversion, so
 * null handling and results are whatever MacUtilities gives. AddressBookService.getInstance
 * returns this variant.
 */
package com.branolio.common.system.addressbook;

import com.branolio.util.MacUtilities;

import java.util.Date;
import java.util.List;

public class AddressBookJNI extends AddressBookService {
	
	@Override
	public int getDefaultNameOrdering() {
		return MacUtilities.getABAddressBookDefaultNameOrdering();
	}

	@Override
	public boolean hasRecord(String personId) {
		return MacUtilities.hasABRecord(personId);
	}

	@Override
	public String getMe() {
		return MacUtilities.getABAddressBookMe();
	}

	@Override
	public List<String> getContacts() {
		return MacUtilities.getABAddressBookPeople();
	}
	
	@Override
	public int getPropertyAsInt(String recordId, String propertyName) {
		return MacUtilities.getABPersonPropertyAsInt(recordId, propertyName);
	}

	@Override
	public Date getPropertyAsDate(String recordId, String propertyName) {
		return MacUtilities.getABPersonPropertyAsDate(recordId, propertyName);
	}
	
	@Override
	public String getPropertyAsString(String recordId, String propertyName) {
		return MacUtilities.getABPersonPropertyAsString(recordId, propertyName);
	}
	
	@Override
	public String getLabelAsString(String recordId, String propertyName, String labelName) {
		return MacUtilities.getABPersonLabelAsString(recordId, propertyName, labelName);
	}
	
	@Override
	public String getKeyAsString(String recordId, String propertyName, String labelName, String keyName) {
		return MacUtilities.getABPersonKeyAsString(recordId, propertyName, labelName, keyName);
	}
	
	@Override
	public void showRecord(String recordId) {
		MacUtilities.showABPerson(recordId);
	}
	
	@Override
	public void editRecord(String recordId) {
		MacUtilities.editABPerson(recordId);
	}

}
