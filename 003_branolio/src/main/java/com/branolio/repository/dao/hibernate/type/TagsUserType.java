/*
 * Saves a Tags value as text in one VARCHAR column and rebuilds it on load. nullSafeSet writes the
 * result of toString, and nullSafeGet parses the column with Tags.valueOf, so the two must be
 * inverses for a value to survive a save and reload. A NULL column and a null property correspond.
 * Because the type is declared immutable, Hibernate shares the same instance instead of copying
 * it.
 */
package com.branolio.repository.dao.hibernate.type;

import com.branolio.data.Tags;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class TagsUserType implements UserType {

	private static final int[] sqlTypeCodes = { Types.VARCHAR };

	public int[] sqlTypes() {
		return sqlTypeCodes;
	}

	public Class returnedClass() {
		return Tags.class;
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
		// Hibernate keeps this same reference as its dirty-checking snapshot, so a Tags object
		// changed in place after loading would not be detected as modified.
		return object;
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names, Object object) throws HibernateException, SQLException {
		String value = Hibernate.STRING.nullSafeGet(resultSet, names[0]);
		if (value == null) {
			return null;
		} else {
			return Tags.valueOf(value);
		}
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index) throws HibernateException, SQLException {
		try {
			Hibernate.STRING.nullSafeSet(
				statement,
				(value == null) ? null : ((Tags) value).toString(),
				index
			);
		} catch (Exception exception) {
			// Failures while binding surface as a HibernateException, such as a value that is not
			// a Tags.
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
