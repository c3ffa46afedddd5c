/*
 * Creates ids as the string form of a random UUID.
 */
package com.branolio.data;

import java.util.UUID;

public class IdGenerator {
	public static String createId() {
		return UUID.randomUUID().toString();
	}
}
