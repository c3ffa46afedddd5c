/*
 * Reads the macOS address book through Rococoa and turns its records into Java values. Calls on
 * the shared address book run inside a short-lived autorelease pool. The property readers map a
 * key name to the framework's global NSString constant and return null or -1 when a record lacks
 * it. getFullName and getContact build on these readers.
 */
package com.branolio.common.system.addressbook;

import com.sun.jna.Native;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;
import org.rococoa.cocoa.foundation.NSDate;
import org.rococoa.cocoa.foundation.NSDictionary;
import org.rococoa.cocoa.foundation.NSString;

public class AddressBookUtils {

    /**
     * Loaded when the class initialises, so the AddressBook library is in the process before any
     * class or constant lookup below.
     */
    public static AddressBook instance = Native.loadLibrary("AddressBook", AddressBook.class);

    /**
     * The int is read out before the pool is released, so the caller gets a plain value, not an
     * autoreleased NSInteger.
     */
    public static int getDefaultNameOrdering() {
        NSAutoreleasePool autoReleasePool = NSAutoreleasePool.new_();
        int nameOrdering = ABAddressBook.CLASS.sharedAddressBook().defaultNameOrdering().intValue();
        autoReleasePool.release();
        return nameOrdering;
    }

    public static ABPerson getMe() {
        NSAutoreleasePool autoReleasePool = NSAutoreleasePool.new_();
        ABPerson me = ABAddressBook.CLASS.sharedAddressBook().me();
        autoReleasePool.release();
        return me;
    }

    public static List<ABPerson> getContacts() throws Exception {
        List<ABPerson> contacts = new ArrayList<ABPerson>();
        NSAutoreleasePool autoReleasePool = NSAutoreleasePool.new_();
        NSArray people = ABAddressBook.CLASS.sharedAddressBook().people();
        // Each element arrives as a plain NSObject and is cast to ABPerson; an empty book gives an
        // empty list.
        for (int i = 0; i < people.count(); i++) {
            ABPerson person = Rococoa.cast(people.objectAtIndex(i), ABPerson.class);
            contacts.add(person);
        }
        autoReleasePool.release();
        return contacts;
    }

    public static ABPerson getContact(String id) throws Exception {

        if (id == null) {
            return null;
        }

        // Fetches the whole book on every call; the first record with an equal kABUIDProperty
        // wins, and records without an id are skipped.
        for (ABPerson contact : getContacts()) {
            String contactId = getString(contact, "kABUIDProperty");
            if (contactId != null && id.equals(contactId)) {
                return contact;
            }
        }

        return null;

    }

    public static String getFullName(ABPerson contact) {

        String firstName = getString(contact, "kABFirstNameProperty");
        String lastName = getString(contact, "kABLastNameProperty");

        // A missing flags property reads as -1, and -1 & 0x38 is 0x38, which matches neither
        // branch below, so the name comes out first name first.
        int nameOrdering = getInteger(contact, "kABPersonFlags") & ABPerson.kABNameOrderingMask;

        // Zero in the ordering bits means the record follows the book, so the shared address
        // book's setting is fetched instead.
        if (nameOrdering == ABPerson.kABDefaultNameOrdering) {
            nameOrdering = getDefaultNameOrdering();
        }

        // When neither name is present the result stays the empty string, never null.
        String name = "";
        if (firstName != null && lastName != null) {
            if (nameOrdering == ABPerson.kABLastNameFirst) {
                name = lastName+ " "+firstName;
            } else {
                name = firstName + " " + lastName;
            }
        } else if (firstName != null && lastName == null) {
            name = firstName;
        } else if (firstName == null && lastName != null) {
            name = lastName;
        }

        return name;

    }

    public static Date getDate(ABPerson contact, String key) {
        NSObject value = contact.valueForProperty(NSString.getGlobalString("AddressBook", key));
        if (value != null) {
            NSDate date = Rococoa.cast(value, NSDate.class);
            // The cast binds before the multiplication, so seconds are truncated first: 1.75 s
            // becomes 1 and then 1000 ms.
            return new Date((long) date.timeIntervalSince1970() * 1000);
        }
        return null;
    }

    public static String getString(ABPerson contact, String key) {
        NSObject value = contact.valueForProperty(NSString.getGlobalString("AddressBook", key));
        if (value != null) {
            NSString stringValue = Rococoa.cast(value, NSString.class);
            return stringValue.toString();
        }
        return null;
    }

    /**
     * Parses the value's string form, so a value that does not print as a plain int makes
     * Integer.parseInt throw; an absent value gives -1.
     */
    public static int getInteger(ABPerson contact, String key) {
        NSObject value = contact.valueForProperty(NSString.getGlobalString("AddressBook", key));
        if (value != null) {
            return Integer.parseInt(value.toString());
        }
        return -1;
    }

    /**
     * Reads the multi-value property named by type and returns the value of the first entry whose
     * label equals the constant named by type2, or null.
     */
    public static String getString(ABPerson contact, String type, String type2) {
        NSObject value = contact.valueForProperty(NSString.getGlobalString("AddressBook", type));
        if (value != null) {
            ABMultiValue multiValue = Rococoa.cast(value, ABMultiValue.class);
            for (int i = 0; i < multiValue.count(); i++) {
                NSObject multiValueContent = multiValue.valueAtIndex(i);
                NSString someValue = multiValue.labelAtIndex(i);
                if (someValue.equals(NSString.getGlobalString("AddressBook", type2))) {
                    return multiValueContent.toString();
                }
            }
        }
        return null;
    }

    /**
     * Each entry's value is a dictionary here; the first entry whose label matches and whose
     * dictionary holds a value under the type3 key gives that value, and otherwise the scan goes
     * on.
     */
    public static String getString(ABPerson contact, String type, String type2, String type3) {
        NSObject value = contact.valueForProperty(NSString.getGlobalString("AddressBook", type));
        if (value != null) {
            ABMultiValue multiValue = Rococoa.cast(value, ABMultiValue.class);
            for (int i = 0; i < multiValue.count(); i++) {
                NSDictionary someValue = Rococoa.cast(multiValue.valueAtIndex(i), NSDictionary.class);
                NSString someKey = multiValue.labelAtIndex(i);
                if (someKey.equals(NSString.getGlobalString("AddressBook", type2))) {
                    org.rococoa.cocoa.foundation.NSObject someValue2 = someValue.objectForKey(NSString.getGlobalString("AddressBook", type3));
                    if (someValue2 != null) {
                        return someValue2.toString();
                    }
                }
            }
        }
        return null;
    }

}
