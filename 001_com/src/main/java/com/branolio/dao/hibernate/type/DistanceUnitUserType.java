/*
 * Hibernate UserType that stores a DistanceUnit as a string code in one VARCHAR column. When
 * writing, it uses getCode; when reading, it gets the instance from
 * DistanceUnit.getInstance(code). The type is declared immutable, so copy, cache and merge pass
 * the same instance through, and equality uses the value's equals.
 */
package com.branolio.dao.hibernate.type;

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

    /**
     * A single VARCHAR column, which nullSafeGet reads as names[0].
     */
    private static final int[] SQL_TYPES = {Types.VARCHAR};

    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    @Override
	public Class returnedClass() {
        return DistanceUnit.class;
    }

    @Override
	public boolean isMutable() {
        return false;
    }

    @Override
	public boolean equals(Object x, Object y) throws HibernateException {
        // Identical references, including two nulls, count as equal before any null check.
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
        // No copy is made, because the type reports itself as immutable.
        return value;
    }

    @Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        String code = Hibernate.STRING.nullSafeGet(rs, names[0]);
        // A NULL column stays null; any other code is looked up through getInstance.
        return code == null ? null : DistanceUnit.getInstance(code);
    }

    @Override
	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        try {
            // Null is written as SQL NULL; otherwise the unit's code is stored.
            Object code = (value == null ? null : ((DistanceUnit) value).getCode());
            Hibernate.STRING.nullSafeSet(st, (String) code, index);
        } catch (Exception e) {
            // Wrapping keeps the contract of throwing HibernateException, for example when the
            // value is not a DistanceUnit.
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
        // For an immutable value, the merge result is simply the original.
        return original;
    }
}
