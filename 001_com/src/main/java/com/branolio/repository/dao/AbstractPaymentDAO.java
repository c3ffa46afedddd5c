/*
 * Manages payment listeners and gives subclasses protected methods that notify each listener when
 * a payment is added, removed or changed. Every notice is a new PaymentDAOEvent. Add and remove
 * include the invoice, while change passes the payment alone, so listeners get no invoice there.
 */
package com.branolio.repository.dao;

import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.dao.event.PaymentDAOEvent;
import com.branolio.repository.dao.event.PaymentDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractPaymentDAO implements PaymentDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractPaymentDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  /**
   * Registration is not checked for duplicates, so adding the same listener twice makes it receive
   * every payment event twice.
   */
  public void addPaymentDAOListener(PaymentDAOListener listener) {
    this.listenerList.add(PaymentDAOListener.class, listener);
  }

  public void removePaymentDAOListener(PaymentDAOListener listener) {
    this.listenerList.remove(PaymentDAOListener.class, listener);
  }

  protected void firePaymentAdded(Invoice invoice, Payment payment) {
    Object[] listeners = this.listenerList.getListenerList();

    // An empty list gives length 0, so i starts at -2 and no event is built.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PaymentDAOListener.class) {
        PaymentDAOEvent event = new PaymentDAOEvent(invoice, payment);
        ((PaymentDAOListener)listeners[i+1]).paymentAdded(event);
      }
    }
  }

  protected void firePaymentRemoved(Invoice invoice, Payment payment) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PaymentDAOListener.class) {
        PaymentDAOEvent event = new PaymentDAOEvent(invoice, payment);
        ((PaymentDAOListener)listeners[i+1]).paymentRemoved(event);
      }
    }
  }

  protected void firePaymentChanged(Payment payment) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PaymentDAOListener.class) {
        PaymentDAOEvent event = new PaymentDAOEvent(payment);
        ((PaymentDAOListener)listeners[i+1]).paymentChanged(event);
      }
    }
  }
}
