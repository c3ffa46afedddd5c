/*
 * Event object carrying a quote item and, when built with two arguments, its quote. The quote then
 * becomes the event source; otherwise the item does, and getQuote returns null.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Quote;
import com.branolio.data.QuoteItem;

import java.util.EventObject;

@SuppressWarnings("serial")
public class QuoteItemDAOEvent extends EventObject {

    private Quote quote;

    private QuoteItem item;

    public QuoteItemDAOEvent(QuoteItem item) {
        super(item);
        this.item = item;
    }

    public QuoteItemDAOEvent(Quote quote, QuoteItem item) {
        super(quote);
        this.quote = quote;
        this.item = item;
    }

    public Quote getQuote() {
        return quote;
    }

    public QuoteItem getQuoteItem() {
        return item;
    }

}
