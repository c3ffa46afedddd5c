/*
 * Maps Business.CompleteTasksMode to a single INTEGER column for Hibernate, using each mode's
 * numeric id. On load, nullSafeGet reads the column and turns a non-null id back into a mode
 * through getValue. On save, nullSafeSet binds the id from getId, or SQL NULL. Because isMutable
 * is false, deepCopy, assemble and replace hand back the same instance, so Hibernate needs no
 * separate snapshot copy for dirty checking.
 */
package com.branolio.repository.dao.hibernate.type;

import com.branolio.data.Business;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class CompleteTasksModeUserType implements UserType {

	/**
	 * Holds one entry, so Hibernate passes nullSafeGet exactly one column name, which is read as
	 * names[0].
	 */
	private static final int[] sqlTypeCodes = { Types.INTEGER };

	public int[] sqlTypes() {
		return sqlTypeCodes;
	}

	public Class returnedClass() {
		return Business.CompleteTasksMode.class;
	}

	public boolean isMutable() {
		return false;
	}

	public boolean equals(Object object1, Object object2) throws HibernateException {
		if (object1 == object2) {
			return true;
		} else if ( (object1 == null) || (object2 == null) ) {
			return false;
		} else {
			return object1.equals(object2);
		}
	}

	public int hashCode(Object object) throws HibernateException {
		return object.hashCode();
	}

	public Object deepCopy(Object object) throws HibernateException {
		return object;
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names, Object object) throws HibernateException, SQLException {
		Integer value = Hibernate.INTEGER.nullSafeGet(resultSet, names[0]);
		if (value == null) {
			return null;
		} else {
			// Example: a stored 2 becomes whatever CompleteTasksMode.getValue(2) returns, while
			// SQL NULL skips the lookup and stays null.
			return Business.CompleteTasksMode.getValue(value.intValue());
		}
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index) throws HibernateException, SQLException {
		try {
			Hibernate.INTEGER.nullSafeSet(
				statement,
				(value == null) ? null : new Integer(((Business.CompleteTasksMode) value).getId()),
				index
			);
		} catch (Exception exception) {
			// Any failure while binding reaches the caller wrapped in a HibernateException,
			// including a ClassCastException when the value is not a CompleteTasksMode.
			throw new HibernateException(exception);
		}
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}

	public Object assemble(Serializable sourceObject, Object object) throws HibernateException {
		return sourceObject;
	}

	public Object replace(Object sourceObject, Object destObject, Object object) throws HibernateException {
		return sourceObject;
	}

}
