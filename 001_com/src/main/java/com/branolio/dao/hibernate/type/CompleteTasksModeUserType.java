/*
 * Hibernate UserType that stores a Business.CompleteTasksMode in a single INTEGER column. When
 * writing, it takes the value's getId; when reading, it turns the stored id back into a value with
 * Business.CompleteTasksMode.getValue. The type is declared immutable, so copy, cache and merge
 * methods hand back the same instance, and equality delegates to the value's own equals.
 */
package com.branolio.dao.hibernate.type;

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
     * One INTEGER column, which nullSafeGet reads as names[0].
     */
    private static final int[] SQL_TYPES = {Types.INTEGER};

    @Override
	public int[] sqlTypes() {
        return SQL_TYPES;
    }

    @Override
	public Class returnedClass() {
        return Business.CompleteTasksMode.class;
    }

    @Override
	public boolean isMutable() {
        // Because values are declared immutable, Hibernate can share an instance instead of
        // copying it for dirty checking.
        return false;
    }

    @Override
	public boolean equals(Object x, Object y) throws HibernateException {
        // The identity check also covers both arguments being null, which counts as equal.
        if (x == y) {
            return true;
        } else if ((x == null) || (y == null)) {
            return false;
        } else {
            return x.equals(y);
        }
    }

    @Override
	public int hashCode(Object obj) throws HibernateException {
        return obj.hashCode();
    }

    @Override
	public Object deepCopy(Object value) throws HibernateException {
        return value;
    }

    @Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        // A SQL NULL comes back as null and is not passed to getValue.
        Integer value = Hibernate.INTEGER.nullSafeGet(rs, names[0]);
        if (value == null) {
            return null;
        } else {
            return Business.CompleteTasksMode.getValue(value);
        }
    }

    @Override
	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        try {
            // A null value is written as SQL NULL; otherwise the id is boxed into an Integer.
            Object intValue = (value == null ? null : new Integer(((Business.CompleteTasksMode) value).getId()));
            Hibernate.INTEGER.nullSafeSet(st, (Integer) intValue, index);
        } catch (Exception e) {
            throw new HibernateException(e);
        }
    }

    @Override
	public Serializable disassemble(Object value) throws HibernateException {
        return (Serializable) value;
    }

    @Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    @Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // Merging keeps the original instance, which is enough for an immutable value.
        return original;
    }
}
