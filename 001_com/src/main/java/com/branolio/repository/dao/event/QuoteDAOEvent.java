/*
 * Event object carrying a quote and, when built with two arguments, its client. The client then
 * becomes the event source; otherwise the quote does, and getClient returns null.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Client;
import com.branolio.data.Quote;

import java.util.EventObject;

@SuppressWarnings("serial")
public class QuoteDAOEvent extends EventObject {

    private Quote quote;

    private Client client;

    public QuoteDAOEvent(Quote quote) {
        super(quote);
        this.quote = quote;
    }

    public QuoteDAOEvent(Client client, Quote quote) {
        super(client);
        this.client = client;
        this.quote = quote;
    }

    public Client getClient() {
        return client;
    }

    public Quote getQuote() {
        return quote;
    }

}
