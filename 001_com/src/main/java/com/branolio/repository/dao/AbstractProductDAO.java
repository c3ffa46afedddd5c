/*
 * Manages product listeners and lets subclasses report six kinds of change: a product added,
 * removed or moved, each with a project; changed; or attached to or detached from an item. Each
 * fire method makes one ProductDAOEvent per registered listener and calls the listener method of
 * the same name. Project-based events carry the project, item-based events carry the item, and the
 * changed event carries the product alone. Subclasses perform the change through the dao handle
 * and then call the fire method.
 */
package com.branolio.repository.dao;

import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ProductDAOEvent;
import com.branolio.repository.dao.event.ProductDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractProductDAO implements ProductDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractProductDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  /**
   * The listener list keeps duplicates, so registering a listener again means it is notified
   * again.
   */
  public void addProductDAOListener(ProductDAOListener listener) {
    this.listenerList.add(ProductDAOListener.class, listener);
  }

  public void removeProductDAOListener(ProductDAOListener listener) {
    this.listenerList.remove(ProductDAOListener.class, listener);
  }

  protected void fireProductAdded(Project project, Product product) {
    Object[] listeners = this.listenerList.getListenerList();

    // Walks the class-listener pairs backwards from length-2, so the newest listener runs first.
    // With one listener the length is 2 and only i = 0 runs; with none the loop is skipped.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProductDAOListener.class) {
        ProductDAOEvent event = new ProductDAOEvent(project, product);
        ((ProductDAOListener)listeners[i+1]).productAdded(event);
      }
    }
  }

  protected void fireProductRemoved(Project project, Product product) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProductDAOListener.class) {
        ProductDAOEvent event = new ProductDAOEvent(project, product);
        ((ProductDAOListener)listeners[i+1]).productRemoved(event);
      }
    }
  }

  protected void fireProductChanged(Product product) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProductDAOListener.class) {
        ProductDAOEvent event = new ProductDAOEvent(product);
        ((ProductDAOListener)listeners[i+1]).productChanged(event);
      }
    }
  }

  /**
   * The move event names a single project, the one passed in.
   */
  protected void fireProductMoved(Project project, Product product) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProductDAOListener.class) {
        ProductDAOEvent event = new ProductDAOEvent(project, product);
        ((ProductDAOListener)listeners[i+1]).productMoved(event);
      }
    }
  }

  protected void fireProductAttached(Item item, Product product) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProductDAOListener.class) {
        ProductDAOEvent event = new ProductDAOEvent(item, product);
        ((ProductDAOListener)listeners[i+1]).productAttached(event);
      }
    }
  }

  protected void fireProductDetached(Item item, Product product) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProductDAOListener.class) {
        ProductDAOEvent event = new ProductDAOEvent(item, product);
        ((ProductDAOListener)listeners[i+1]).productDetached(event);
      }
    }
  }
}
