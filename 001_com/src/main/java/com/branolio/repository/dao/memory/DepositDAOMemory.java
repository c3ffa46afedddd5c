/*
 * Manages deposits through two links: ownership by a Client, changed by add and remove, and an
 * optional attachment to a Payment. Each method first updates the object graph, then journals the
 * deposit, then fires the event. Attach and detach log the deposit as an UPDATE, not a CREATE or
 * DELETE, because the deposit itself keeps existing.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.JournalOperation;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractDepositDAO;
import com.branolio.repository.dao.DAOAccess;

public class DepositDAOMemory extends AbstractDepositDAO {

    public DepositDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(Deposit deposit) {
        this.dao.addJournalEntryAndUpdateObject(deposit, JournalOperation.UPDATE);
        fireDepositChanged(deposit);
    }

    @Override
    public void addDeposit(Client client, Deposit deposit) {
        client.addDeposit(deposit);
        this.dao.addJournalEntryAndUpdateObject(deposit, JournalOperation.CREATE);
        fireDepositAdded(client, deposit);
    }

    @Override
    public void removeDeposit(Deposit deposit) {
        Client client = deposit.getClient();
        client.removeDeposit(deposit);
        this.dao.getJournalEntryDAO().addJournalEntry(deposit, JournalOperation.DELETE);
        fireDepositRemoved(client, deposit);
    }

    @Override
    public void attachDeposit(Payment payment, Deposit deposit) {
        payment.attachDeposit(deposit);
        this.dao.addJournalEntryAndUpdateObject(deposit, JournalOperation.UPDATE);
        fireDepositAttached(payment, deposit);
    }

    @Override
    public void detachDeposit(Deposit deposit) {
        // The deposit must already be attached; with no payment, payment.detachDeposit throws
        // NullPointerException before anything is journaled.
        Payment payment = deposit.getPayment();
        payment.detachDeposit(deposit);
        this.dao.addJournalEntryAndUpdateObject(deposit, JournalOperation.UPDATE);
        fireDepositDetached(payment, deposit);
    }
}
