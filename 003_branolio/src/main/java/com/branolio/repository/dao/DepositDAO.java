/*
 * Declares how deposits are saved, added to or removed from a Client, attached to or detached from
 * a Payment, and how deposit listeners are registered.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Payment;
import com.branolio.repository.dao.event.DepositDAOListener;

public interface DepositDAO {

	public void persist(Deposit deposit);

	public void addDeposit(Client client, Deposit deposit);
	
	public void removeDeposit(Deposit deposit);

	public void attachDeposit(Payment payment, Deposit deposit);

	public void detachDeposit(Deposit deposit);

	public void addDepositDAOListener(DepositDAOListener listener);

	public void removeDepositDAOListener(DepositDAOListener listener);

}
