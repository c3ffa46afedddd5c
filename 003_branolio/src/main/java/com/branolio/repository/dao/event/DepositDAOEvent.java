/*
 * Carries a Deposit plus at most one related Client or Payment to DepositDAOListener callbacks;
 * getSource returns the Client or Payment when given, otherwise the Deposit.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Payment;

import java.util.EventObject;

public class DepositDAOEvent extends EventObject {
	
	private Deposit deposit;
	private Payment payment;
	private Client client;
	
	/**
	 * Client and payment both stay null here.
	 */
	public DepositDAOEvent(Deposit deposit) {
		super(deposit);
		this.deposit = deposit;
	}
	
	/**
	 * The client is the source, so a null client throws IllegalArgumentException.
	 */
	public DepositDAOEvent(Client client, Deposit deposit) {
		super(client);
		this.client = client;
		this.deposit = deposit;
	}
	
	/**
	 * Client stays null; getSource returns the payment.
	 */
	public DepositDAOEvent(Payment payment, Deposit deposit) {
		super(payment);
		this.payment = payment;
		this.deposit = deposit;
	}
	
	public Client getClient() {
		return client;
	}
	
	public Payment getPayment() {
		return payment;
	}
	
	public Deposit getDeposit() {
		return deposit;
	}

}
