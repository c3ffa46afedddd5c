/*
 * A Hibernate SQL dialect for HSQLDB that switches its SQL between two generations of the
 * database. The constructor reads the installed HSQLDB version into dialectVersion, and most
 * overrides compare it with 20. Below 20 they emit the older forms: longvar column types, top or
 * limit placed after select, global temporary tables and bare HT_ names. Otherwise they emit blob
 * and clob, a trailing offset and limit, and session-local temporary tables. One of two static
 * constraint-name extracters is chosen the same way.
 */
package com.branolio.repository.dao.hibernate;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.dialect.HSQLDialect;
import org.hibernate.dialect.function.NoArgSQLFunction;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.exception.JDBCExceptionHelper;
import org.hibernate.exception.TemplatedViolatedConstraintNameExtracter;
import org.hibernate.exception.ViolatedConstraintNameExtracter;
import org.hibernate.util.ReflectHelper;

public class HSQLDialect313
    extends HSQLDialect
{

  /**
   * The default of 18 stays in force whenever the version lookup below fails.
   */
  private int dialectVersion = 18;

  public HSQLDialect313()
  {
    // Derive the version (e.g. 18, 20) from the HSQLDB version string.
    try
    {
      // The version is found by reflection, and any Throwable, such as a missing class or a
      // non-numeric version, is swallowed, leaving the default.
      Class system = ReflectHelper.classForName("org.hsqldb.persist.HsqlDatabaseProperties");
      Field field = system.getDeclaredField("THIS_VERSION");
      String version = (String) field.get(null);
      // Only the first and third characters are read, so "2.0.0" gives 2*10 + 0 = 20 and "1.8.0"
      // gives 10 + 8 = 18. Each part of the version must therefore be a single digit.
      dialectVersion = Integer.parseInt(version.substring(0, 1)) * 10;
      dialectVersion += Integer.parseInt(version.substring(2, 3));
    }
    catch (Throwable t)
    {
    }

    registerColumnType(Types.BINARY, "binary($l)");
    registerColumnType(Types.BIT, "boolean");
    registerColumnType(Types.CHAR, "char($l)");
    registerColumnType(Types.DECIMAL, "decimal($p,$s)");
    registerColumnType(Types.NUMERIC, "numeric($p,$s)");

    if (dialectVersion < 20)
    {
      registerColumnType(Types.BLOB, "longvarbinary");
      registerColumnType(Types.CLOB, "longvarchar");
    }
    else
    {
      registerColumnType(Types.BLOB, "blob");
      registerColumnType(Types.CLOB, "clob");
    }

    // str casts its argument to varchar(24). sysdate is emitted without parentheses because of the
    // false flag, and quarter passes through as an integer-valued function.
    registerFunction("str", new SQLFunctionTemplate(Hibernate.STRING, "cast(?1 as varchar(24))"));
    registerFunction("sysdate", new NoArgSQLFunction("sysdate", Hibernate.DATE, false));
    registerFunction("quarter", new StandardSQLFunction("quarter", Hibernate.INTEGER));
  }

  public String getIdentityInsertString()
  {
    // This is the value written for an identity column in an insert.
    return (dialectVersion < 20) ? "null" : "default";
  }

  public String getLimitString(String sql, boolean hasOffset)
  {
    if (dialectVersion < 20)
    {
      // The limit placeholders go right after the first "select", found case-insensitively, with 6
      // being that word's length. So "select a from t" becomes "select limit ? ? a from t" with an
      // offset, or "select top ? a from t" without one.
      return new StringBuffer(sql.length() + 10).append(sql)
          .insert(sql.toLowerCase().indexOf("select") + 6, hasOffset ? " limit ? ?" : " top ?")
          .toString();
    }
    else
    {
      // Newer versions append the clause instead, so "select a from t" becomes "select a from t
      // offset ? limit ?".
      return new StringBuffer(sql.length() + 20).append(sql).append(hasOffset ? " offset ? limit ?" : " limit ?")
          .toString();
    }
  }

  public boolean bindLimitParametersFirst()
  {
    // This is true only for the old form, where the placeholders sit before the select list and so
    // must be bound ahead of the query's own parameters.
    return (dialectVersion < 20);
  }

  public boolean supportsColumnCheck()
  {
    return (dialectVersion >= 20);
  }

  protected String getCreateSequenceString(String sequenceName)
  {
    return "create sequence " + sequenceName;
  }

  protected String getDropSequenceString(String sequenceName)
  {
    // "if exists" keeps the drop from failing when the sequence is absent.
    return "drop sequence " + sequenceName + " if exists";
  }

  public String getSequenceNextValString(String sequenceName)
  {
    return "call next value for " + sequenceName;
  }

  public String getQuerySequencesString()
  {
    return "select sequence_name from information_schema.system_sequences";
  }

  public ViolatedConstraintNameExtracter getViolatedConstraintNameExtracter()
  {
    // Both extracters return null for any error code outside the four they check.
    return (dialectVersion < 20) ? oldConstraintNameExtracter : newConstraintNameExtracter;
  }

  /**
   * Old-style messages use a different prefix and suffix for each error code, and
   * extractUsingTemplate takes the text between them as the constraint name.
   */
  private static ViolatedConstraintNameExtracter oldConstraintNameExtracter = new TemplatedViolatedConstraintNameExtracter()
  {
    public String extractConstraintName(SQLException sqle)
    {
      String constraintName = null;
      int errorCode = JDBCExceptionHelper.extractErrorCode(sqle);
      if (errorCode == -8)
      {
        constraintName = extractUsingTemplate("Integrity constraint violation ", " table:", sqle.getMessage());
      }
      else if (errorCode == -9)
      {
        constraintName = extractUsingTemplate("Violation of unique index: ", " in statement [", sqle.getMessage());
      }
      else if (errorCode == -104)
      {
        constraintName = extractUsingTemplate("Unique constraint violation: ", " in statement [", sqle.getMessage());
      }
      else if (errorCode == -177)
      {
        constraintName = extractUsingTemplate("Integrity constraint violation - no parent ", " table:", sqle.getMessage());
      }
      return constraintName;
    }
  };

  /**
   * Newer messages use the same "; " and " table: " bounds for all four codes.
   */
  private static ViolatedConstraintNameExtracter newConstraintNameExtracter = new TemplatedViolatedConstraintNameExtracter()
  {
    public String extractConstraintName(SQLException sqle)
    {
      String constraintName = null;
      int errorCode = JDBCExceptionHelper.extractErrorCode(sqle);
      if (errorCode == -8)
      {
        constraintName = extractUsingTemplate("; ", " table: ", sqle.getMessage());
      }
      else if (errorCode == -9)
      {
        constraintName = extractUsingTemplate("; ", " table: ", sqle.getMessage());
      }
      else if (errorCode == -104)
      {
        constraintName = extractUsingTemplate("; ", " table: ", sqle.getMessage());
      }
      else if (errorCode == -177)
      {
        constraintName = extractUsingTemplate("; ", " table: ", sqle.getMessage());
      }
      return constraintName;
    }
  };

  public String getSelectClauseNullString(int sqlType)
  {
    // Any type not listed falls back to int, giving "cast(null as int)"; VARCHAR and CHAR both map
    // to varchar(100).
    String typeName = "int";
    switch (sqlType)
    {
    case Types.VARCHAR:
    case Types.CHAR:
      typeName = "varchar(100)";
      break;
    case Types.DATE:
      typeName = "date";
      break;
    case Types.TIME:
      typeName = "time";
      break;
    case Types.TIMESTAMP:
      typeName = "timestamp";
      break;
    }

    return "cast(null as " + typeName + ")";
  }

  public boolean supportsUnionAll()
  {
    return true;
  }

  public String generateTemporaryTableName(String baseTableName)
  {
    // Newer versions put temporary tables in the SESSION schema, to match the declared local
    // tables below.
    return (dialectVersion < 20) ? "HT_" + baseTableName : "SESSION.HT_" + baseTableName;
  }

  public String getCreateTemporaryTableString()
  {
    // Old versions create global temporary tables, run their DDL in isolation and drop them after
    // each use; newer ones declare session-local tables and keep them.
    return (dialectVersion < 20) ? "create global temporary table" : "declare local temporary table";
  }

  public Boolean performTemporaryTableDDLInIsolation()
  {
    return (dialectVersion < 20) ? true : false;
  }

  public boolean dropTemporaryTableAfterUse()
  {
    return (dialectVersion < 20) ? true : false;
  }

  public boolean supportsCurrentTimestampSelection()
  {
    return true;
  }

  public boolean isCurrentTimestampSelectStringCallable()
  {
    return false;
  }

  public String getCurrentTimestampSelectString()
  {
    // The current timestamp is read with a call statement, which isCurrentTimestampSelectString
    // marks as not callable.
    return "call current_timestamp";
  }

  public boolean supportsCommentOn()
  {
    return true;
  }

  /**
 * Translates a boolean value to a string.
 * 
 * @param bool used to translate to a string
 * @return a string representation of a boolean
 */
  public String toBooleanValueString(boolean bool)
  {
    return String.valueOf(bool);
  }
}
