/*
 * Declares no functions; it exists so Native.loadLibrary can load the native AddressBook library.
 */
package com.branolio.common.system.addressbook;

import com.sun.jna.Library;

public interface AddressBook extends Library {

}
