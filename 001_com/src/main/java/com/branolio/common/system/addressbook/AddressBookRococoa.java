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
import org.rococoa.cocoa.foundation.NSURL;

public class AddressBookRococoa extends AddressBookService {

	/**
	 * Loaded during class initialization, so a missing AddressBook library makes the whole class
	 * fail to load.
	 */
	public static AddressBook instance = Native.load("AddressBook", AddressBook.class);

	@Override
	public int getDefaultNameOrdering() {
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		// The int is copied out before the pool is released; compare it with the ordering
		// constants in AddressBookService.
		int defaultNameOrdering = ABAddressBook.CLASS.sharedAddressBook().defaultNameOrdering().intValue();
		pool.release();
		return defaultNameOrdering;
	}

	@Override
	public boolean hasRecord(String personId) {
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		// False for a null id as well as for an id with no record.
		boolean hasRecord = getContact(personId) != null;
		pool.release();
		return hasRecord;
	}
	
	@Override
	public String getMe() {
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		// Returns the unique id of the current user's record, so the result can be fed back into
		// the id-based methods.
		String me = getPropertyAsString(ABAddressBook.CLASS.sharedAddressBook().me(), "kABUIDProperty");
		pool.release();
		return me;
	}

	@Override
	public List<String> getContacts() {
		List<String> list = new ArrayList<String>();
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		ABAddressBook addressBook = ABAddressBook.CLASS.sharedAddressBook();
		NSArray people = addressBook.people();
		// Ids are added in the order of the people array; a person without a unique id property
		// adds a null entry.
		for (int i=0; i<people.count(); i++) {
			ABPerson person = Rococoa.cast(people.objectAtIndex(i), ABPerson.class);
			String personId = getPropertyAsString(person, "kABUIDProperty");
			list.add(personId);
		}
		pool.release();
		return list;
	}
	
	/**
	 * Opens no pool of its own, so callers must already hold one. A null id short-circuits to null
	 * before any framework call.
	 */
	private static ABPerson getContact(String personId) {
		if (personId == null) return null;
		ABAddressBook addressBook = ABAddressBook.CLASS.sharedAddressBook();
		return addressBook.recordForUniqueId(NSString.stringWithString(personId));
	}
	
	@Override
	public Date getPropertyAsDate(String personId, String propertyName) {
		Date date = null;
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		ABPerson record = getContact(personId);
		NSObject recordObj = record == null ? null : record.valueForProperty(NSString.getGlobalString("AddressBook", propertyName));
		if (recordObj != null) {
			NSDate catDate = Rococoa.cast(recordObj, NSDate.class);
			// The cast binds before the multiply, so fractional seconds are dropped: 1234.9
			// seconds becomes 1234000 milliseconds.
			date = new Date((long) catDate.timeIntervalSince1970()*1000);
		}
		pool.release();
		return date;
	}
	
	@Override
	public String getPropertyAsString(String personId, String propertyName) {
		String propertyStr = null;
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		try {
			ABPerson record = getContact(personId);
			// Returning here still runs the finally block, so the pool is released on this path
			// too.
			if (record == null) return null;
			NSObject recordObj = record.valueForProperty(NSString.getGlobalString("AddressBook", propertyName));
			if (recordObj != null) {
				NSString recordStr = Rococoa.cast(recordObj, NSString.class);
				propertyStr = recordStr.toString(); 
			}
		} finally {
			pool.release();
		}
		return propertyStr;
	}
	
	/**
	 * Overload for callers that already hold the record object, as getMe and getContacts do; its
	 * own pool nests inside theirs.
	 */
	private static String getPropertyAsString(ABPerson person, String propertyName) {
		String propertyStr = null;
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		NSObject recordObj = person.valueForProperty(NSString.getGlobalString("AddressBook", propertyName));
		if (recordObj != null) {
			NSString recordStr = Rococoa.cast(recordObj, NSString.class);
			propertyStr = recordStr.toString(); 
		}
		pool.release();
		return propertyStr;
	}
	
	@Override
	public int getPropertyAsInt(String personId, String propertyName) {
		// -1 marks a missing record or property, so it cannot be told apart from a stored -1.
		int propertyInt = -1;
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		ABPerson record = getContact(personId);
		NSObject recordObj = record == null ? null : record.valueForProperty(NSString.getGlobalString("AddressBook", propertyName));
		if (recordObj != null) {
			// Parses the value's string form, so a non-numeric value throws NumberFormatException.
			propertyInt = Integer.parseInt(recordObj.toString());
		}
		pool.release();
		return propertyInt;
	}
	
	@Override
	public String getLabelAsString(String personId, String propertyName, String labelName) {
		String propertyStr = null;
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		ABPerson record = getContact(personId);
		NSObject recordObj = record == null ? null : record.valueForProperty(NSString.getGlobalString("AddressBook", propertyName));
		if (recordObj != null) {
			// Entries are scanned in order and the first one whose label equals the resolved
			// labelName constant wins; no match leaves the result null.
			ABMultiValue multiValue = Rococoa.cast(recordObj, ABMultiValue.class);
			for (int i=0; i<multiValue.count(); i++) {
				NSObject value = multiValue.valueAtIndex(i);
				Object label = multiValue.labelAtIndex(i);
				if (label.equals(NSString.getGlobalString("AddressBook", labelName))) {
					propertyStr = value.toString();
					break;
				}
			}
		}
		pool.release();
		return propertyStr;
	}
	
	@Override
	public String getKeyAsString(String personId, String propertyName, String labelName, String keyName) {
		String propertyStr = null;
		NSAutoreleasePool pool = NSAutoreleasePool.new_();
		ABPerson record = getContact(personId);
		NSObject recordObj = record == null ? null : record.valueForProperty(NSString.getGlobalString("AddressBook", propertyName));
		if (recordObj != null) {
			ABMultiValue multiValue = Rococoa.cast(recordObj, ABMultiValue.class);
			for (int i=0; i<multiValue.count(); i++) {
				// Each entry value is treated as a dictionary. A matching label whose dictionary
				// lacks keyName does not end the scan, so a later entry with the same label can
				// still supply the key.
				NSDictionary value = Rococoa.cast(multiValue.valueAtIndex(i), NSDictionary.class);
				Object label = multiValue.labelAtIndex(i);
				if (label.equals(NSString.getGlobalString("AddressBook", labelName))) {
					org.rococoa.cocoa.foundation.NSObject key = value.objectForKey(NSString.getGlobalString("AddressBook", keyName));
					if (key != null) {
						propertyStr = key.toString();
						break;
					}
				}
			}
		}
		pool.release();
		return propertyStr;
	}

	@Override
	public void showRecord(String recordId) {
        NSAutoreleasePool pool = NSAutoreleasePool.new_();
        // recordId is appended as given, with no escaping.
        NSURL url = NSURL.CLASS.URLWithString("addressbook://" + recordId);
        NSWorkspace.CLASS.sharedWorkspace().openURL(url);
        pool.release();
	}
	
	@Override
	public void editRecord(String recordId) {
        NSAutoreleasePool pool = NSAutoreleasePool.new_();
        // Same as showRecord except for the ?edit suffix on the URL.
        NSURL url = NSURL.CLASS.URLWithString("addressbook://" + recordId + "?edit");
        NSWorkspace.CLASS.sharedWorkspace().openURL(url);
        pool.release();
	}
}
