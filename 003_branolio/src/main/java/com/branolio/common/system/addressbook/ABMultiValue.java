/*
 * Rococoa binding for an Objective-C multi-value container read by position: count() bounds the
 * indexes, and labelAtIndex and valueAtIndex give the label and value of the same entry.
 */
package com.branolio.common.system.addressbook;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSString;

public interface ABMultiValue extends NSObject {

    public static final _Class CLASS =
            Rococoa.createClass(ABMultiValue.class.getSimpleName(), _Class.class);

    public static interface  _Class extends NSClass {

        public ABMultiValue alloc();

    }

    public NSString labelAtIndex(int index);

    public NSObject valueAtIndex(int index);

    public int count();

}
