/*
 * Maps the Objective-C ABAddressBook class onto Java via Rococoa, exposing the shared address book
 * and its records.
 */
package com.branolio.common.system.addressbook;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSInteger;
import org.rococoa.cocoa.foundation.NSString;

public interface ABAddressBook extends NSObject {
	/**
	 * Resolved by simple name, so the interface name must match the Objective-C class.
	 */
	_Class CLASS = Rococoa.createClass(ABAddressBook.class.getSimpleName(), _Class.class);
	interface _Class extends NSClass {
		ABAddressBook sharedAddressBook();
	}
    
	ABPerson me();
	ABPerson recordForUniqueId(NSString key);
	NSArray people();
	NSInteger defaultNameOrdering();
	
}
