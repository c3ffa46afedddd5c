package com.branolio.ui.thirdparty.ibiz;

/**
 * Constants for IBiz Project Status.
 */
public class IBizProjectStatus {

    /**
     * Status codes run from 0 to 3 with no gaps.
     */
    public static int OPEN = 0;

    public static int CLOSED = 1;

    public static int ON_HOLD = 2;

    public static int CANCELED = 3;
}
