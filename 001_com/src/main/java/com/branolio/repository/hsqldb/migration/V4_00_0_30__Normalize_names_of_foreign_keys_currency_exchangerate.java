/*
 * Reruns the V3_04_0_2 foreign-key renaming unchanged under a version-4 number.
 */
package com.branolio.repository.hsqldb.migration;

public class V4_00_0_30__Normalize_names_of_foreign_keys_currency_exchangerate
		extends
		V3_04_0_2__Normalize_names_of_foreign_keys_currency_exchangerate {

}
