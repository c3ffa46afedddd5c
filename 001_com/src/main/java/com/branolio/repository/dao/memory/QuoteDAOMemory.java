/*
 * Keeps quotes only in the in-memory object graph. Adding and removing edit the client's quote
 * list directly and then call the inherited fire methods. persist only reports a change, since
 * nothing is stored elsewhere.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.Quote;
import com.branolio.data.QuoteItem;
import com.branolio.repository.dao.AbstractQuoteDAO;

import java.util.ArrayList;

public class QuoteDAOMemory extends AbstractQuoteDAO {

    @Override
    public void addQuote(Client client, Quote quote) {
        client.addQuote(quote);
        fireQuoteAdded(client, quote);
    }

    @Override
    public void removeQuote(Quote quote) {
        Client client = quote.getClient();
        // To avoid ConcurrentModificationException we read from a
        // copy list
        for (QuoteItem item : new ArrayList<>(quote.getItems())) {
            // Items are detached through the quote alone, so no item events are raised for them.
            quote.removeQuoteItem(item);
        }
        client.removeQuote(quote);
        fireQuoteRemoved(client, quote);
    }

    @Override
    public void persist(Quote quote) {
        fireQuoteChanged(quote);
    }

}
