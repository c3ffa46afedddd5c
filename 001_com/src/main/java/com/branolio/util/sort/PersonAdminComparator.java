/*
 * Puts non-admins before admins and, within each group, higher ids first; a null on either side
 * compares as equal.
 */
package com.branolio.util.sort;

import com.branolio.data.Person;

import java.util.Comparator;

public class PersonAdminComparator implements Comparator<Person>
{
	@Override
	public int compare(Person person1, Person person2)
	{
		if (person1 == null || person2 == null)
			return 0;
		
		if (person1.isAdmin() == person2.isAdmin())
			return person2.getId().compareTo(person1.getId());
		else
			return person1.isAdmin() ? 1 : -1;
	}
}
