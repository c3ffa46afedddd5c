/*
 * Orders BaseObjects by ascending id, placing objects with a null id after those that have one.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;

import java.util.Comparator;

public class BaseObjectIdComparator implements Comparator<BaseObject> {

	@Override
	public int compare(BaseObject obj1, BaseObject obj2) {
		// A null object compares equal to anything.
		if ((obj1 == null) || (obj2 == null)) {
			return 0;
		}
		Long id1 = obj1.getId();
		Long id2 = obj2.getId();
		if ((id1 == null) && (id2 == null)) {
			return 0;
		} else if (id1 == null) {
			return 1;
		} else if (id2 == null) {
			return -1;
		}
		return id1.compareTo(id2);
	}
	
}
