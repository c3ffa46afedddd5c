/*
 * Orders clients by name ignoring case, with nulls first; clients with equal names are then
 * ordered by BaseObject.ID_COMPARATOR.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Client;

import java.util.Comparator;

public class ClientNameComparator implements Comparator<Client>
{
	@Override
	public int compare(Client client1, Client client2)
	{
		// A null, the leading empty entry of the combos, sorts before every client.
		if (client1 == null && client2 == null)
			return 0;
		
		if (client1 == null && client2 == null)
			return 0;
		else if (client1 == null)
			return -1;
		else if (client2 == null)
			return 1;

		// Both names must be non-null; they are lowered with the default locale.
		String client1Name = client1.getName().toLowerCase();
		String client2Name = client2.getName().toLowerCase();
		if (client1Name.equals(client2Name))
			return BaseObject.ID_COMPARATOR.compare(client1, client2);
		else
			return client1Name.compareTo(client2Name);
	}
}
