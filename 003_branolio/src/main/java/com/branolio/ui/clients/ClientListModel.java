/*
 * Swing list model whose first row is always the business, followed by those of its clients that
 * pass the current filter, sorted by ClientNameComparator. The constructor and setClientFilter
 * rebuild every row through refresh. addClient, removeClient and updateClient change a single row
 * in place and fire the matching list event so attached views stay in step with the vector.
 */
package com.branolio.ui.clients;

import com.branolio.common.filter.Filter;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.util.sort.ClientNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class ClientListModel extends AbstractListModel {

	private Vector clients;
	private Filter clientFilter;
	private Business business;

	public ClientListModel(Business business) {
		this.business = business;
		clientFilter = Filter.ANY;
		clients = new Vector();
		refresh();
	}

	public void setClientFilter(Filter f) {
		clientFilter = f;
		refresh();
	}

	public boolean contains(Object client) {
		return clients.contains(client);
	}

	/**
	 * The sorted copy leaves out the business and includes c, so c's index in it plus one is its
	 * row. For example, with rows [business, Alice, Carol], adding Bob sorts to [Alice, Bob,
	 * Carol] and inserts him at row 2.
	 */
	public void addClient(Client c) {
		if (clientFilter.matches(c)) {
			List list = new ArrayList(clients);
			list.remove(business);
			list.add(c);
			Collections.sort(list, new ClientNameComparator());
			// the business itself always occupies the first row
			int row = list.indexOf(c) + 1;
			clients.insertElementAt(c, row);
			fireIntervalAdded(this, row, row);
		}
	}

	public void removeClient(Client c) {
		if (clients.contains(c)) {
			int row = clients.indexOf(c);
			clients.remove(c);
			fireIntervalRemoved(this, row, row);
		}
	}

	/**
	 * The sorted copy already holds c, so its index plus one is the row c belongs in once it is
	 * removed and reinserted. The change event spans oldRow to newRow. A client that no longer
	 * matches is dropped, and an unlisted one that now matches is added.
	 */
	public void updateClient(Client c) {
		if (clients.contains(c)) {
			if (clientFilter.matches(c)) {
				int oldRow = clients.indexOf(c);
				List list = new ArrayList(clients);
				list.remove(business);
				Collections.sort(list, new ClientNameComparator());
				int newRow = list.indexOf(c) + 1;
				if (newRow != oldRow) {
					clients.remove(c);
					clients.insertElementAt(c, newRow);
				}
				fireContentsChanged(this, oldRow, newRow);
			} else {
				removeClient(c);
			}
		} else if (clientFilter.matches(c)) {
			addClient(c);
		}
	}

	/**
	 * Empties the rows and reports them removed, then puts the business back at row 0. The client
	 * rows are rebuilt from business.getClients() in sorted order and announced as one added
	 * interval.
	 */
	public void refresh() {
		int oldSize = clients.size();
		clients.removeAllElements();
		fireIntervalRemoved(this, 0, oldSize - 1);
		clients.add(business);
		List clientsToSort = new ArrayList(business.getClients());
		Collections.sort(clientsToSort, new ClientNameComparator());
		for (Iterator it = clientsToSort.iterator(); it.hasNext();) {
			Client client = (Client) it.next();
			if (clientFilter.matches(client)) {
				clients.add(client);
			}
		}
		fireIntervalAdded(this, 0, clients.size() - 1);
	}

	public Object getElementAt(int index) {
		return clients.elementAt(index);
	}

	public int getSize() {
		return clients.size();
	}
}
