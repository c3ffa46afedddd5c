/*
 * Contract for saving a quote, adding it under a client, removing it, and registering or
 * unregistering quote listeners.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Quote;
import com.branolio.repository.dao.event.QuoteDAOListener;

public interface QuoteDAO {

    void persist(Quote quote);
    void addQuote(Client client, Quote quote);
    void removeQuote(Quote quote);
    void addQuoteDAOListener(QuoteDAOListener listener);
    void removeQuoteDAOListener(QuoteDAOListener listener);

}
