/*
 * Persists DistanceUnit as one VARCHAR column holding the unit's code string. On read, nullSafeGet
 * passes a non-null code to DistanceUnit.getInstance. On write, nullSafeSet binds getCode, or SQL
 * NULL. The type reports itself immutable, so copying, cache assembly and merging all reuse the
 * instance unchanged.
 */
package com.branolio.repository.dao.hibernate.type;

import com.branolio.common.lang.DistanceUnit;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class DistanceUnitUserType implements UserType {

	private static final int[] sqlTypeCodes = { Types.VARCHAR };

	public int[] sqlTypes() {
		return sqlTypeCodes;
	}

	public Class returnedClass() {
		return DistanceUnit.class;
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

	/**
	 * A value survives a save and reload only if getInstance accepts every string that getCode
	 * produces. A NULL column returns null before any lookup happens.
	 */
	public Object nullSafeGet(ResultSet resultSet, String[] names, Object object) throws HibernateException, SQLException {
		String value = Hibernate.STRING.nullSafeGet(resultSet, names[0]);
		if (value == null) {
			return null;
		} else {
			return DistanceUnit.getInstance(value);
		}
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index) throws HibernateException, SQLException {
		try {
			Hibernate.STRING.nullSafeSet(
				statement,
				(value == null) ? null : ((DistanceUnit) value).getCode(),
				index
			);
		} catch (Exception exception) {
			throw new HibernateException(exception);
		}
	}

	public Serializable disassemble(Object value) throws HibernateException {
		// The second-level cache stores the unit itself, so the value must be Serializable for
		// this cast to succeed.
		return (Serializable) value;
	}

	public Object assemble(Serializable sourceObject, Object object) throws HibernateException {
		return sourceObject;
	}

	/**
	 * Merging an immutable value just adopts the detached one, and destObject is ignored.
	 */
	public Object replace(Object sourceObject, Object destObject, Object object) throws HibernateException {
		return sourceObject;
	}

}
