/*
 * Manages deposits in memory through two links: a deposit belongs to a client and may be attached
 * to a payment. Each method edits the domain object first and calls the fire method afterwards, so
 * the event runs once the change is in place.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractDepositDAO;

public class DepositDAOMemory extends AbstractDepositDAO {

    public void persist(Deposit deposit) {
        fireDepositChanged(deposit);
    }

    public void addDeposit(Client client, Deposit deposit) {
        client.addDeposit(deposit);
        fireDepositAdded(client, deposit);
    }

    public void removeDeposit(Deposit deposit) {
        Client client = deposit.getClient();
        client.removeDeposit(deposit);
        fireDepositRemoved(client, deposit);
    }

    public void attachDeposit(Payment payment, Deposit deposit) {
        payment.attachDeposit(deposit);
        fireDepositAttached(payment, deposit);
    }

    /**
     * The payment is read from the deposit, so the deposit must currently be attached; otherwise
     * this throws NullPointerException.
     */
    public void detachDeposit(Deposit deposit) {
        Payment payment = deposit.getPayment();
        payment.detachDeposit(deposit);
        fireDepositDetached(payment, deposit);
    }
}
