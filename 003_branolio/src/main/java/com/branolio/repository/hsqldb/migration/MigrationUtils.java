/*
 * Works out which schema version an existing database has reached by probing for tables and
 * columns in a fixed order, and returns the label of the deepest step whose markers are all
 * present. getMigrationVersion drives the probing and relies on isColumnDefinedInTable. That
 * method first asks isTableDefined whether the table exists, then reads the column names from the
 * metadata of a query on the table. isTableDefined scans the full table listing from the
 * connection's database metadata. The helpers share no state; every probe issues fresh queries,
 * and the logger is used only for one warning.
 */
package com.branolio.repository.hsqldb.migration;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class MigrationUtils {

  /**
   * Written to only once, by getMigrationVersion, when item.itemtype and the product table exist
   * together.
   */
  private static Logger logger = LoggerFactory.getLogger(MigrationUtils.class.getName());

  /**
   * The checks form a single chain, and each deeper check runs only if every earlier one passed.
   * Any JDBC exception raised by a probe propagates to the caller unchanged.
   */
  public static String getMigrationVersion(final Connection connection) throws Exception {
    // "0" is returned for any database without invoice.date, including one with no tables at all,
    // because isColumnDefinedInTable answers false when the table itself is missing.
    String result = "0";

    if (!isColumnDefinedInTable(connection, "date", "invoice")) {
      return result;
    }

    result = "1.00.0.0";
    // The form A || (!A && B) is logically A || B, so either item.date or a task table is enough.
    // When A is false, A is probed a second time before B.
    if (isColumnDefinedInTable(connection, "date", "item")
        || (!isColumnDefinedInTable(connection, "date", "item") && isTableDefined(connection, "task"))) {
      result = "1.02.0.0";

      if (isTableDefined(connection, "currency")) {
        result = "1.02.0.1";

        if (isColumnDefinedInTable(connection, "attachment", "expense")
            || (!isColumnDefinedInTable(connection, "attachment", "expense")
            && isColumnDefinedInTable(connection, "cancelled", "invoice"))) {
          result = "1.04.0.0";

          if (isColumnDefinedInTable(connection, "taxexempt", "client")) {
            result = "1.04.0.1";

            if (isTableDefined(connection, "timeentry")) {
              result = "1.05.0.0";

              if (isColumnDefinedInTable(connection, "roundingtype", "business")
                  || (!isColumnDefinedInTable(connection, "roundingtype", "business")
                  && isColumnDefinedInTable(connection, "roundingmode", "business"))) {
                result = "1.05.0.1";

                if (isColumnDefinedInTable(connection, "duedays", "invoice")) {
                  result = "1.05.0.2";

                  if (isColumnDefinedInTable(connection, "code", "client")) {
                    result = "1.05.0.3";

                    if (isColumnDefinedInTable(connection, "paid", "invoice")) {
                      result = "1.06.0.0";

                      if (isColumnDefinedInTable(connection, "finished", "project")) {
                        result = "1.06.0.1";

                        if (isColumnDefinedInTable(connection, "totaldiscountenabled", "invoice")) {
                          result = "1.08.0.0";

                          if (isColumnDefinedInTable(connection, "website", "client")) {
                            result = "1.08.0.1";

                            // Passes on business.hash, or on invoice.cancelled when hash is
                            // absent.
                            if (isColumnDefinedInTable(connection, "hash", "business")
                                || (!isColumnDefinedInTable(connection, "hash", "business")
                                && isColumnDefinedInTable(connection, "cancelled", "invoice"))) {
                              result = "1.08.0.2";

                              if (isColumnDefinedInTable(connection, "pausedtime", "timeentry")) {
                                result = "1.08.0.3";

                                if (isColumnDefinedInTable(connection, "locale", "client")) {
                                  result = "1.09.0.0";

                                  if (isColumnDefinedInTable(connection, "attention", "invoice")) {
                                    result = "1.09.0.1";

                                    if (isColumnDefinedInTable(connection, "serviceid", "business")
                                        || (!isColumnDefinedInTable(connection, "serviceid", "business")
                                        && isColumnDefinedInTable(connection, "cancelled", "invoice"))) {
                                      result = "1.10.0.0";

                                      if (isColumnDefinedInTable(connection, "cost", "item")
                                          || (!isColumnDefinedInTable(connection, "cost", "item")
                                          && isTableDefined(connection, "expensecategory"))) {
                                        result = "1.11.0.0";

                                        if (isColumnDefinedInTable(connection, "notes", "invoice")) {
                                          result = "2.00.0.0";

                                          if (isColumnDefinedInTable(connection, "reference", "payment")) {
                                            result = "2.00.0.1";

                                            if (isColumnDefinedInTable(connection, "billable", "item")
                                                || (!isColumnDefinedInTable(connection, "billable", "item")
                                                && isTableDefined(connection, "task"))) {
                                              result = "2.00.0.2";

                                              if (isColumnDefinedInTable(connection, "mobile", "client")) {
                                                result = "2.01.0.0";

                                                if (isColumnDefinedInTable(connection, "servicebillable", "project")
                                                    || isColumnDefinedInTable(connection, "taskbillable", "project")) {
                                                  result = "2.01.0.1";

                                                  if (isColumnDefinedInTable(connection, "active", "client")) {
                                                    result = "2.03.0.0";

                                                    if (isColumnDefinedInTable(connection, "unitofmeasure", "item")) {
                                                      result = "2.03.0.1";

                                                      if (isColumnDefinedInTable(connection, "period", "invoice")) {
                                                        result = "2.03.0.2";

                                                        if (isColumnDefinedInTable(connection, "tags", "timeentry")) {
                                                          result = "2.04.0.0";

                                                          if (isColumnDefinedInTable(connection, "cancelled", "invoice")) {
                                                            result = "2.05.0.0";

                                                            if (isColumnDefinedInTable(connection, "description", "project")) {
                                                              result = "2.05.0.1";

                                                              // Either service.code or catalogitem.code qualifies.
                                                              if (isColumnDefinedInTable(connection, "code", "service")
                                                                  || (!isColumnDefinedInTable(connection, "code", "service")
                                                                  && isColumnDefinedInTable(connection, "code", "catalogitem"))) {
                                                                result = "2.05.0.2";

                                                                if (isColumnDefinedInTable(connection, "minimuminterval", "business")) {
                                                                  result = "2.06.0.0";

                                                                  if (isColumnDefinedInTable(connection, "reference", "project")) {
                                                                    result = "2.06.0.1";

                                                                    if (isColumnDefinedInTable(connection, "enabled", "taxgroup")) {
                                                                      result = "2.06.0.2";

                                                                      if (isColumnDefinedInTable(connection, "invoiceid", "item")) {
                                                                        result = "2.06.0.3";

                                                                        if ((!isTableDefined(connection, "expense")) ||
                                                                            (isTableDefined(connection, "expense")
                                                                                && isTableDefined(connection, "expensecategory"))) {
                                                                          result = "2.07.0.2";

                                                                          if (isTableDefined(connection, "catalogitem")) {
                                                                            result = "2.07.0.3";

                                                                            if (isColumnDefinedInTable(connection, "uuid", "project")) {
                                                                              result = "2.07.0.4";

                                                                              if (isColumnDefinedInTable(connection, "roundingcalculation", "item")) {
                                                                                result = "2.07.0.5";

                                                                                if (isColumnDefinedInTable(connection, "duedays", "client")) {
                                                                                  result = "2.07.0.6";

                                                                                  if (isTableDefined(connection, "expensecategory")) {
                                                                                    result = "3.00.0.0";

                                                                                    if (isTableDefined(connection, "taskcategory")) {
                                                                                      result = "3.00.0.1";

                                                                                      if (isColumnDefinedInTable(connection, "billable", "project")) {
                                                                                        result = "3.00.0.2";

                                                                                        if (isColumnDefinedInTable(connection, "completetasksmode", "business")) {
                                                                                          result = "3.00.0.3";

                                                                                          if (isColumnDefinedInTable(connection, "reference", "task")) {
                                                                                            result = "3.00.0.4";

                                                                                            if (isTableDefined(connection, "trip")) {
                                                                                              result = "3.00.0.5";

                                                                                              if (isColumnDefinedInTable(connection, "defaultdistanceunit", "business")) {
                                                                                                result = "3.00.0.6";

                                                                                                if (isColumnDefinedInTable(connection, "totalamount", "expense")) {
                                                                                                  result = "3.00.0.7";

                                                                                                  // Column names are compared without regard to case,
                                                                                                  // so the camel-case spelling here matches however
                                                                                                  // the database stores the name.
                                                                                                  if (isColumnDefinedInTable(connection, "projectNumberingEnabled", "business")) {
                                                                                                    result = "3.01.0.0";

                                                                                                    if (isColumnDefinedInTable(connection, "tags", "project")) {
                                                                                                      result = "3.01.0.1";

                                                                                                      if (isColumnDefinedInTable(connection, "startdate", "project")) {
                                                                                                        result = "3.01.0.2";

                                                                                                        if (isColumnDefinedInTable(connection, "billable", "client")) {
                                                                                                          result = "3.01.0.3";

                                                                                                          if (isColumnDefinedInTable(connection, "taskBillable", "client")) {
                                                                                                            result = "3.01.0.4";

                                                                                                            if (isColumnDefinedInTable(connection, "invoiceNumberingFormat", "business")) {
                                                                                                              result = "3.01.0.5";

                                                                                                              if (!isColumnDefinedInTable(connection, "itemtype", "item")) {
                                                                                                                result = "3.01.0.6";
                                                                                                              } else {
                                                                                                                if (!isTableDefined(connection, "product")) {
                                                                                                                  return result;
                                                                                                                }
                                                                                                                result = "3.01.0.6";
                                                                                                                logger.warn("The item:itemtype column still exists in the database. A version older than 3.1 was used to open it.");
                                                                                                              }
                                                                                                              if (isTableDefined(connection, "product")) {
                                                                                                                result = "3.01.0.7";

                                                                                                                if (isColumnDefinedInTable(connection, "financialyearstartdate", "business")) {
                                                                                                                  result = "3.01.0.8";

                                                                                                                  if (isTableDefined(connection, "deposit")) {
                                                                                                                    result = "3.01.0.9";

                                                                                                                    if (isColumnDefinedInTable(connection, "reference", "invoice")) {
                                                                                                                      result = "3.01.0.10";

                                                                                                                      if (isColumnDefinedInTable(connection, "tripsEnabled", "business")) {
                                                                                                                        result = "3.01.0.11";

                                                                                                                        if (isColumnDefinedInTable(connection, "billableTimeExactPrecisionEnabled", "business")) {
                                                                                                                          result = "3.01.0.12";

                                                                                                                          if (isColumnDefinedInTable(connection, "externalId", "timeentry")) {
                                                                                                                            result = "3.01.0.13";

                                                                                                                            if (isColumnDefinedInTable(connection, "externalId", "client")) {
                                                                                                                              result = "3.01.0.14";
                                                                                                                            }
                                                                                                                          }
                                                                                                                        }
                                                                                                                      }
                                                                                                                    }
                                                                                                                  }
                                                                                                                }
                                                                                                              }
                                                                                                            }
                                                                                                          }
                                                                                                        }
                                                                                                      }
                                                                                                    }
                                                                                                  }
                                                                                                }
                                                                                              }
                                                                                            }
                                                                                          }
                                                                                        }
                                                                                      }
                                                                                    }
                                                                                  }
                                                                                }
                                                                              }
                                                                            }
                                                                          }
                                                                        }
                                                                      }
                                                                    }
                                                                  }
                                                                }
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns true only if the table exists and one of its result columns matches columnName,
   * ignoring case.
   */
  public static boolean isColumnDefinedInTable(final Connection connection, final String columnName, final String tableName) throws Exception {
    boolean result = false;

    // A missing table gives false without querying it, so the select below is not run against a
    // table the metadata does not list.
    if (!isTableDefined(connection, tableName)) {
      return false;
    }

    final java.sql.Statement statement = connection.createStatement();
    try {
      // The table name goes into the query text as is. Only the result set's metadata is read, and
      // no rows are fetched.
      final java.sql.ResultSet rs = statement.executeQuery("select * from " + tableName);
      final java.sql.ResultSetMetaData metaData = rs.getMetaData();
      // JDBC column indexes start at 1, so the loop runs from 1 up to and including
      // getColumnCount.
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        // The loop does not stop at the first match. Further matches leave the result true, so
        // duplicate names change nothing.
        if (metaData.getColumnName(i).equalsIgnoreCase(columnName)) {
          result = true;
        }
      }
    } finally {
      // The finally block closes the statement even if the query throws, and under JDBC this also
      // closes its result set.
      statement.close();
    }

    return result;
  }

  /**
   * Returns true if any table in the metadata listing has this name, ignoring case.
   */
  public static boolean isTableDefined(final Connection connection, final String tableName) throws Exception {
    // Null catalog, schema pattern, name pattern and types ask for every table of every type in
    // every schema. A table with the same name in any schema therefore counts.
    final java.sql.ResultSet resultSet = connection.getMetaData().getTables(null, null, null, null);
    boolean result = false;
    while (resultSet.next()) {
      // The whole listing is scanned without stopping early, and "invoice" matches a stored name
      // of INVOICE.
      if (resultSet.getString("TABLE_NAME").equalsIgnoreCase(tableName)) {
        result = true;
      }
    }
    resultSet.close();
    return result;
  }
}
