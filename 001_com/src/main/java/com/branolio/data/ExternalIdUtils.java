/*
 * Builds and reads external ids made of a fixed prefix followed by an address-book UID. The create
 * method prepends the prefix, isAddressBookExternalId checks for it and returns false on null, and
 * getAddressBookUID drops the prefix's length of characters.
 */
package com.branolio.data;

public class ExternalIdUtils {

    private static String ADDRESS_BOOK_PREFIX = "addressbook:";

    public static String createAddressBookExternalId(String addressBookUID) {
        return ADDRESS_BOOK_PREFIX + addressBookUID;
    }
    
    public static boolean isAddressBookExternalId(String uid) {
        return uid != null && uid.startsWith(ADDRESS_BOOK_PREFIX);
    }
    
    public static String getAddressBookUID(String externalId) {
        // Assumes the prefix is present: it cuts the prefix's length of characters, and a null id
        // throws.
        return externalId.substring(ADDRESS_BOOK_PREFIX.length());
    }
}
