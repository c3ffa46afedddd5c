/*
 * Orders people by name ignoring case, nulls last, then by BaseObject.ID_COMPARATOR when names
 * match.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Person;

import java.util.Comparator;

public class PersonNameComparator implements Comparator<Person>
{
	@Override
	public int compare(Person person1, Person person2)
	{
		if (person1 == null && person2 == null)
			return 0;

		if (person1 == null && person2 == null)
			return 0;
		else if (person1 == null)
			return 1;
		else if (person2 == null)
			return -1;

		final String person1Name = person1.getName();
		final String person2Name = person2.getName();
		
		// Case is folded per character by String rather than by toLowerCase, so the default locale
		// plays no part.
		if (person1Name.equalsIgnoreCase(person2Name))
			return BaseObject.ID_COMPARATOR.compare(person1, person2);
		
		return person1Name.compareToIgnoreCase(person2Name);
	}
}
