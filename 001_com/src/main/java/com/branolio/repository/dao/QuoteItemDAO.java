/*
 * Contract for saving a quote item, adding it to a given quote, removing it, and registering or
 * unregistering its event listeners.
 */
package com.branolio.repository.dao;

import com.branolio.data.Quote;
import com.branolio.data.QuoteItem;
import com.branolio.repository.dao.event.QuoteItemDAOListener;

public interface QuoteItemDAO {

    void persist(QuoteItem quoteItem);
    void addQuoteItem(Quote quote, QuoteItem quoteItem);
    void removeQuoteItem(QuoteItem quoteItem);
    void addQuoteItemDAOListener(QuoteItemDAOListener listener);
    void removeQuoteItemDAOListener(QuoteItemDAOListener listener);

}
