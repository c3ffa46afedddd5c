/*
 * Orders items by lower-cased name; when two names are equal, the shared id comparator breaks the
 * tie.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Item;

import java.util.Comparator;

public class ItemNameComparator implements Comparator<Item> {

	@Override
	public int compare(Item item1, Item item2) {
		if ((item1 == null) || (item2 == null)) {
			return 0;
		}
		if ((item1 == null) && (item2 == null)) {
			return 0;
		} else if (item1 == null) {
			return 1;
		} else if (item2 == null) {
			return -1;
		}
		String name1 = item1.getName().toLowerCase();
		String name2 = item2.getName().toLowerCase();
		// For example, "Paper" and "paper" are equal here, so the item with the lower id sorts
		// first.
		if (name1.equals(name2)) {
			return BaseObject.ID_COMPARATOR.compare(item1, item2);
		}
		return name1.compareTo(name2);
	}

}
