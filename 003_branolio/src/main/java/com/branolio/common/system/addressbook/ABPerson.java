/*
 * Rococoa binding for an Objective-C person record and its flag constants; valueForProperty reads
 * one property by its NSString key and parentGroups lists the groups that hold the record.
 */
package com.branolio.common.system.addressbook;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSString;

public interface ABPerson extends NSObject {

    /**
     * The low three flag bits choose how a record is shown, so mask with kABShowAsMask before
     * comparing: 0x21 & 0x7 is 1, a company.
     */
    public static final int kABShowAsMask = 0x00000007;
    public static final int kABShowAsPerson = 0x00000000;
    public static final int kABShowAsCompany = 0x00000001;
    public static final int kABShowAsResource = 0x00000002;
    public static final int kABShowAsRoom = 0x00000003;

    /**
     * AddressBookUtils.getFullName masks the person flags with this and treats 0 as a call to use
     * the book's own default.
     */
    public static final int kABNameOrderingMask = 0x00000038; // 3 bits of flags designate ordering (max 8 orderings)
    public static final int kABDefaultNameOrdering = 0x00000000;
    public static final int kABFirstNameFirst = 0x00000020;
    public static final int kABLastNameFirst = 0x00000010;

    public static final _Class CLASS =
            Rococoa.createClass(ABPerson.class.getSimpleName(), _Class.class);

    public static interface  _Class extends NSClass {

        public ABPerson alloc();

    }

    public NSObject valueForProperty(NSString property);

    public NSArray parentGroups();

}
