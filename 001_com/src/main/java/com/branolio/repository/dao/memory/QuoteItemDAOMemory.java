/*
 * Keeps quote items only in memory. Adding and removing edit the quote's item list directly and
 * then call the inherited fire methods, while persist only reports a change.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Quote;
import com.branolio.data.QuoteItem;
import com.branolio.repository.dao.AbstractQuoteItemDAO;

public class QuoteItemDAOMemory extends AbstractQuoteItemDAO {

    @Override
    public void addQuoteItem(Quote quote, QuoteItem item) {
        quote.addQuoteItem(item);
        fireQuoteItemAdded(quote, item);
    }

    @Override
    public void removeQuoteItem(QuoteItem item) {
        Quote quote = item.getQuote();
        quote.removeQuoteItem(item);
        fireQuoteItemRemoved(quote, item);
    }

    @Override
    public void persist(QuoteItem item) {
        fireQuoteItemChanged(item);
    }

}
