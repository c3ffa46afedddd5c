/*
 * Callbacks for quote item additions, removals and changes, each given a QuoteItemDAOEvent.
 */
package com.branolio.repository.dao.event;

import java.util.EventListener;

public interface QuoteItemDAOListener extends EventListener {

    void quoteItemAdded(QuoteItemDAOEvent evt);

    void quoteItemRemoved(QuoteItemDAOEvent evt);

    void quoteItemChanged(QuoteItemDAOEvent evt);

}
