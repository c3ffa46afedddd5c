/*
 * Supplies the concrete objects behind the inherited factory methods. Every override builds and
 * returns a fresh instance of a class from this package, so callers of the base type get these
 * implementations without naming them.
 */
package com.branolio.dao.hibernate;

import com.branolio.dao.B_2;
import com.branolio.dao.H;
import com.branolio.dao.I;
import com.branolio.dao.K;
import com.branolio.dao.L;

public class DAOAccessHibernate extends B_2 {

	@Override
	protected com.branolio.dao.C createBusinessDAO() {
		return new E();
	}

	@Override
	protected I createClientDAO() {
		return new A_2();
	}

	@Override
	protected com.branolio.dao.G createInvoiceDAO() {
		return new B();
	}

	@Override
	protected L createProjectItemDAO() {
		return new G();
	}

	@Override
	protected K createProjectDAO() {
		return new F();
	}

	@Override
	protected H createTimeEntryDAO() {
		return new D();
	}

	@Override
	protected com.branolio.dao.A_2 createPaymentDAO() {
		return new C();
	}
}
