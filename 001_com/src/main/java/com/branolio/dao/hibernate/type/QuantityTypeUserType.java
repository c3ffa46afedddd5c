/*
 * Persists a QuantityType property as an integer id in one INTEGER column. nullSafeSet writes the
 * value's getId(), nullSafeGet hands the stored id to QuantityType.getValue, and a NULL column and
 * a null property map to each other. The remaining methods treat values as immutable: deepCopy,
 * assemble and replace pass the same object through, and disassemble returns it unchanged as its
 * cached form.
 */
package com.branolio.dao.hibernate.type;

import com.branolio.data.QuantityType;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class QuantityTypeUserType implements UserType {
	
	/**
	 * the SQL types for the columns
	 * mapped by this type.
	 */
	private static final int[] SQL_TYPES = { java.sql.Types.INTEGER };
	
	/**
	 * @see org.hibernate.usertype.UserType#sqlTypes()
	 */
	public int[] sqlTypes() {
		return SQL_TYPES;
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#returnedClass()
	 */
	public Class returnedClass() {
		return QuantityType.class;
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#isMutable()
	 */
	public boolean isMutable() {
		return false;
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#equals(java.lang.Object, java.lang.Object)
	 */
	public boolean equals(Object x, Object y) throws HibernateException {
		// Two nulls or the same instance compare equal, a single null never does, and other pairs
		// defer to QuantityType.equals.
		if (x == y) return true;
		else if (x == null || y == null) return false;
		else return x.equals(y);
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#hashCode(java.lang.Object)
	 */
	public int hashCode(Object x) throws HibernateException {
		return x.hashCode();
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#deepCopy(java.lang.Object)
	 */
	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#nullSafeGet(java.sql.ResultSet, java.lang.String[], java.lang.Object)
	 */
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {
		// NULL comes back as a null Integer, not zero, so it can be told apart from a real id.
		Integer id = Hibernate.INTEGER.nullSafeGet(rs, names[0]);
		if(id == null) return null;
		else return QuantityType.getValue(id.intValue());
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#nullSafeSet(java.sql.PreparedStatement, java.lang.Object, int)
	 */
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		try {
			// Any exception while binding, including a ClassCastException for a value that is not
			// a QuantityType, is wrapped in HibernateException. Stored rows hold getId() values,
			// so those ids have to stay stable.
			Hibernate.INTEGER.nullSafeSet(st, (value == null ? null : new Integer(((QuantityType)value).getId())), index);
		} catch(Exception e) {
			throw new HibernateException(e);
		}
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#disassemble(java.lang.Object)
	 */
	public Serializable disassemble(Object value) throws HibernateException {
		// The cached form is the value itself, so a QuantityType has to be Serializable for this
		// cast to succeed.
		return (Serializable)value;
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#assemble(java.io.Serializable, java.lang.Object)
	 */
	public Object assemble(Serializable cached, Object owner)
			throws HibernateException {
		return cached;
	}
	
	/**
	 * @see org.hibernate.usertype.UserType#replace(java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	public Object replace(Object original, Object target, Object owner)
			throws HibernateException {
		return original;
	}
	
}
