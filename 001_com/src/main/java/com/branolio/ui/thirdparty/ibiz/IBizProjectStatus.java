/*
 * Plain int codes for project statuses, numbered zero through three.
 */
package com.branolio.ui.thirdparty.ibiz;

/**
 * Project statuses in iBiz.
 */
public class IBizProjectStatus {
	public static final int OPEN = 0;
	public static final int CLOSED = 1;
	public static final int ON_HOLD = 2;
	public static final int CANCELED = 3;
}
