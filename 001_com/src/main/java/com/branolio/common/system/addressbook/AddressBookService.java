/*
 * Declares the address book operations the application uses, the name ordering constants, and a
 * lazily created shared instance.
 */
package com.branolio.common.system.addressbook;

import java.util.Date;
import java.util.List;

public abstract class AddressBookService {
	public abstract int getDefaultNameOrdering(); // one of kABDefaultNameOrdering, kABLastNameFirst, kABFirstNameFirst
	public abstract boolean hasRecord(String recordId);
	public abstract String getMe();
	public abstract List<String> getContacts();
	public abstract int getPropertyAsInt(String personId, String propertyName);
	public abstract Date getPropertyAsDate(String personId, String propertyName);
	public abstract String getPropertyAsString(String personId, String propertyName);
	public abstract String getLabelAsString(String personId, String propertyName, String labelName);
	public abstract String getKeyAsString(String personId, String propertyName, String labelName, String keyName);
	public abstract void showRecord(String recordId);
	public abstract void editRecord(String recordId);
	
	/**
	 * 0x0038 covers bits 3 to 5; both 0x0010 and 0x0020 fall inside it, so ordering &
	 * kABNameOrderingMask isolates them, and a result of 0 means the default ordering.
	 */
	public static final int kABNameOrderingMask = 0x0038;
	public static final int kABDefaultNameOrdering = 0x0000;
	public static final int kABLastNameFirst = 0x0010;
	public static final int kABFirstNameFirst = 0x0020;
	
	private static AddressBookService instance;

	/**
	 * Created on the first call and reused afterwards; this always yields the JNI variant, never
	 * the Rococoa one.
	 */
	public static AddressBookService getInstance() {
		if (instance == null) {
			instance = new AddressBookJNI();
		}
		return instance;
	}
}
