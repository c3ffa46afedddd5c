/*
 * Runtime-visible field annotation giving a maximum, as Tax applies to its name with
 * NAME_SIZE_MAX.
 */
package com.branolio.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Size {

	public int max();
}
