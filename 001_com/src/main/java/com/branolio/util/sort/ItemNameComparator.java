/*
 * Orders items by name ignoring case, placing null after every item; items with the same name are
 * ordered by BaseObject.ID_COMPARATOR.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Item;

import java.util.Comparator;

public class ItemNameComparator implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		if (item1 == null && item2 == null)
			return 0;
		
		if (item1 == null && item2 == null)
			return 0;
		else if (item1 == null)
			return 1;
		else if (item2 == null)
			return -1;

		// Names are lowered with the default locale before comparing.
		String item1Name = item1.getName().toLowerCase();
		String item2Name = item2.getName().toLowerCase();
		
		if (item1Name.equals(item2Name))
			return BaseObject.ID_COMPARATOR.compare(item1, item2);

		return item1Name.compareTo(item2Name);
	}
}
