/*
 * Keeps a Swing list model whose first element is always the business, followed by the business's
 * clients that pass the current filter, in the order given by ClientNameComparator. The
 * constructor and setFilter rebuild the whole list from business.getClients(). addClient,
 * removeClient and updateClient each patch one entry and fire only the matching interval event, so
 * a list view stays in step without a full reload.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.util.sort.ClientNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class ClientListModel extends AbstractListModel
{
    private Business business;
    private Filter2 clientFilter;
    // The business itself is always the first element, followed by the sorted clients
    private Vector clients;

    public ClientListModel(Business business)
    {
        this.business = business;
        this.clientFilter = Filter2.ANY;
        this.clients = new Vector();
        rebuild();
    }

    public void setFilter(Filter2 clientFilter)
    {
        this.clientFilter = clientFilter;
        rebuild();
    }

    public boolean contains(Object object)
    {
        return clients.contains(object);
    }

    /**
     * The insert position comes from sorting a copy of the clients without the business plus the
     * new client, then adding one to skip the business slot; for example, with [business, A, C],
     * adding B sorts to [A, B, C], B sits at 1, and it is inserted at 2.
     */
    public void addClient(Client client)
    {
        if (clientFilter.matches(client))
        {
            List list = new ArrayList(clients);
            list.remove(business);
            list.add(client);
            Collections.sort(list, new ClientNameComparator());
            int index = list.indexOf(client) + 1;

            clients.insertElementAt(client, index);
            fireIntervalAdded(this, index, index);
        }
    }

    public void removeClient(Client client)
    {
        if (clients.contains(client))
        {
            // The index is read before removal so the event reports where the row was.
            int index = clients.indexOf(client);
            clients.remove(client);
            fireIntervalRemoved(this, index, index);
        }
    }

    public void updateClient(Client client)
    {
        if (clients.contains(client))
        {
            if (clientFilter.matches(client))
            {
                int oldIndex = clients.indexOf(client);
                List list = new ArrayList(clients);
                list.remove(business);
                Collections.sort(list, new ClientNameComparator());
                // The copy still holds the client, so sorting it places the client by its possibly
                // changed name; the plus one again skips the business.
                int newIndex = list.indexOf(client) + 1;
                if (newIndex != oldIndex)
                {
                    clients.remove(client);
                    clients.insertElementAt(client, newIndex);
                }
                // ListDataEvent stores the smaller index first, so a client that moves up still
                // yields a valid changed range covering both positions.
                fireContentsChanged(this, oldIndex, newIndex);
            }
            else
            {
                removeClient(client);
            }
        }
        else
        {
            if (clientFilter.matches(client))
            {
                addClient(client);
            }
        }
    }

    public void rebuild()
    {
        int size = clients.size();
        clients.removeAllElements();
        fireIntervalRemoved(this, 0, size - 1);

        // The business is added before filtering and is never tested against clientFilter, so it
        // stays at index 0 whatever the filter.
        clients.add(business);
        List list = new ArrayList(business.getClients());
        Collections.sort(list, new ClientNameComparator());
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            Client client = (Client) it.next();
            if (clientFilter.matches(client))
            {
                clients.add(client);
            }
        }

        fireIntervalAdded(this, 0, clients.size() - 1);
    }

    public Object getElementAt(int index)
    {
        return clients.elementAt(index);
    }

    public int getSize()
    {
        return clients.size();
    }
}
