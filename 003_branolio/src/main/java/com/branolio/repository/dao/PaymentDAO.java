/*
 * Declares how payments are saved, added to or removed from an Invoice, and how listeners for
 * payment changes are registered.
 */
package com.branolio.repository.dao;

import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.dao.event.PaymentDAOListener;

public interface PaymentDAO {

	public void persist(Payment payment);

	public void addPayment(Invoice invoice, Payment payment);

	public void removePayment(Payment payment);

	public void addPaymentDAOListener(PaymentDAOListener l);

	public void removePaymentDAOListener(PaymentDAOListener l);
}
