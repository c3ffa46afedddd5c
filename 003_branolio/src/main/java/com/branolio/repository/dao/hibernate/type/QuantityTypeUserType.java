/*
 * Binds QuantityType to an INTEGER column through its numeric id, the same scheme the other
 * integer-backed types here use. nullSafeGet reads the integer and resolves it with
 * QuantityType.getValue, while nullSafeSet writes getId. A SQL NULL and a null property map to
 * each other. With isMutable false, the snapshot, cache and merge hooks reuse the instance instead
 * of copying it.
 */
package com.branolio.repository.dao.hibernate.type;

import com.branolio.data.QuantityType;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class QuantityTypeUserType implements UserType {

	private static final int[] sqlTypeCodes = { Types.INTEGER };

	public int[] sqlTypes() {
		return sqlTypeCodes;
	}

	public Class returnedClass() {
		return QuantityType.class;
	}

	public boolean isMutable() {
		return false;
	}

	public boolean equals(Object object1, Object object2) throws HibernateException {
		// Two nulls are equal through this identity check. One null against a value is unequal
		// without ever calling equals on null.
		if (object1 == object2) {
			return true;
		} else if ( (object1 == null) || (object2 == null) ) {
			return false;
		} else {
			return object1.equals(object2);
		}
	}

	public int hashCode(Object object) throws HibernateException {
		// Callers must pass a non-null value, since hashCode is called directly on it.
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
			return QuantityType.getValue(value.intValue());
		}
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index) throws HibernateException, SQLException {
		try {
			// Example: a QuantityType whose getId is 4 is bound as INTEGER 4, and reading 4 back
			// resolves through getValue(4).
			Hibernate.INTEGER.nullSafeSet(
				statement,
				(value == null) ? null : new Integer(((QuantityType) value).getId()),
				index
			);
		} catch (Exception exception) {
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
