/*
 * Carries a Payment, optionally with its Invoice, to PaymentDAOListener callbacks; the source is
 * the Invoice when given, otherwise the Payment.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Invoice;
import com.branolio.data.Payment;

import java.util.EventObject;

public class PaymentDAOEvent extends EventObject {
	
	private Payment payment;
	private Invoice invoice;
	
	/**
	 * Invoice stays null here, so getInvoice returns null.
	 */
	public PaymentDAOEvent(Payment payment) {
		super(payment);
		this.payment = payment;
	}
	
	/**
	 * A null invoice throws IllegalArgumentException, because it becomes the source.
	 */
	public PaymentDAOEvent(Invoice invoice, Payment payment) {
		super(invoice);
		this.invoice = invoice;
		this.payment = payment;
	}
	
	public Invoice getInvoice() {
		return invoice;
	}
	
	public Payment getPayment() {
		return payment;
	}

}
