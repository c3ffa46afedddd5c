package com.branolio.data;

public class ExternalIdUtils {
	
	private static String ADDRESS_BOOK_PREFIX = "addressbook:";
	
	public static String createAddressBookExternalId(String UID) {
		return ADDRESS_BOOK_PREFIX + UID;
	}
	
	public static boolean isAddressBookExternalId(String externalId) {
		return externalId != null && externalId.startsWith(ADDRESS_BOOK_PREFIX);
	}
	
	/**
	 * Strips the prefix by its length without checking it, so call isAddressBookExternalId first;
	 * a string shorter than the prefix makes substring throw.
	 */
	public static String getAddressBookUID(String externalId) {
		return externalId.substring(ADDRESS_BOOK_PREFIX.length());
	}
	
	public static String convertExternalIdToAddressBookURL(String externalId) {
		String UDI = getAddressBookUID(externalId);
		String url = "addressbook://" + UDI;
		return url;
	}
}
