package com.branolio.common.system.addressbook;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSInteger;

public interface ABAddressBook extends NSObject {

    /**
     * Rococoa binds this interface to the Objective-C class whose name equals the simple Java
     * name, so renaming the interface breaks the lookup.
     */
    public static final _Class CLASS =
            Rococoa.createClass(ABAddressBook.class.getSimpleName(), _Class.class);

    public static interface  _Class extends NSClass {
        public ABAddressBook sharedAddressBook();
    }

    /**
     * @return Returns a person record which represents the user of the address book.
     */
    public ABPerson me();

    /**
     * @return Returns an instance of NSArray with all people in the address book.
     */
    public NSArray people();

    public NSInteger defaultNameOrdering();

}
