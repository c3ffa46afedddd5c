/*
 * Exposes the Cocoa NSWorkspace shared instance to Java through Rococoa, only so a URL can be
 * opened with the system's handler.
 */
package com.branolio.common.system.addressbook;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSURL;

public interface NSWorkspace extends NSObject {
	_Class CLASS = Rococoa.createClass(NSWorkspace.class.getSimpleName(), _Class.class);
	interface _Class extends NSClass {
		NSWorkspace sharedWorkspace();
	}

	boolean openURL(NSURL url);
}
