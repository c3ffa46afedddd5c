/*
 * Callbacks for quote additions, removals and changes, each given a QuoteDAOEvent.
 */
package com.branolio.repository.dao.event;

import java.util.EventListener;

public interface QuoteDAOListener extends EventListener {

    void quoteAdded(QuoteDAOEvent evt);

    void quoteRemoved(QuoteDAOEvent evt);

    void quoteChanged(QuoteDAOEvent evt);

}
