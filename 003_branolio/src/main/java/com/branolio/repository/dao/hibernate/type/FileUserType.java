/*
 * Stores a java.io.File as one VARCHAR column holding its path. nullSafeSet writes
 * getAbsolutePath, and nullSafeGet rebuilds a File from the stored string. SQL NULL and a null
 * property map to each other in both directions. Files are treated as immutable, so deepCopy,
 * assemble and replace pass the same object through.
 */
package com.branolio.repository.dao.hibernate.type;

import java.io.File;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class FileUserType implements UserType {

	private static final int[] sqlTypeCodes = { Types.VARCHAR };

	public int[] sqlTypes() {
		return sqlTypeCodes;
	}

	public Class returnedClass() {
		return File.class;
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
		String value = Hibernate.STRING.nullSafeGet(resultSet, names[0]);
		if (value == null) {
			return null;
		} else {
			return new File(value);
		}
	}

	/**
	 * Relative paths are resolved when saved. With working directory /srv, new File("a.txt") is
	 * stored as "/srv/a.txt" and loads back as that absolute File, which File.equals does not
	 * treat as equal to the relative original.
	 */
	public void nullSafeSet(PreparedStatement statement, Object value, int index) throws HibernateException, SQLException {
		try {
			Hibernate.STRING.nullSafeSet(
				statement,
				(value == null) ? null : ((File) value).getAbsolutePath(),
				index
			);
		} catch (Exception exception) {
			throw new HibernateException(exception);
		}
	}

	public Serializable disassemble(Object value) throws HibernateException {
		// java.io.File implements Serializable, so this cast holds for any non-null value.
		return (Serializable) value;
	}

	public Object assemble(Serializable sourceObject, Object object) throws HibernateException {
		return sourceObject;
	}

	public Object replace(Object sourceObject, Object destObject, Object object) throws HibernateException {
		return sourceObject;
	}

}
