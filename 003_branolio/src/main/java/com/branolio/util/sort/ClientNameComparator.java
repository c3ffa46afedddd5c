/*
 * Orders clients by lower-cased name, and breaks ties with the shared id comparator so clients
 * with equal names keep a stable order.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Client;

import java.util.Comparator;

public class ClientNameComparator implements Comparator<Client> {

	@Override
	public int compare(Client client1, Client client2) {
		if ((client1 == null) || (client2 == null)) {
			return 0;
		}
		if ((client1 == null) && (client2 == null)) {
			return 0;
		} else if (client1 == null) {
			return 1;
		} else if (client2 == null) {
			return -1;
		}
		String name1 = client1.getName().toLowerCase();
		String name2 = client2.getName().toLowerCase();
		// For example, "Acme" and "ACME" both become "acme", so their ids decide the order.
		if (name1.equals(name2)) {
			return BaseObject.ID_COMPARATOR.compare(client1, client2);
		}
		return name1.compareTo(name2);
	}

}
