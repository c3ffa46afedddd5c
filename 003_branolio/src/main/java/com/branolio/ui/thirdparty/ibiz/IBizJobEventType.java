package com.branolio.ui.thirdparty.ibiz;

/**
 * Constants for IBiz Job Event Type
 * 
 */
public class IBizJobEventType {
    
    /**
     * Codes are not contiguous; 3 and 4 are not assigned here.
     */
    public static int TIMED = 0;
    public static int FLAT = 1;
    public static int QUANTITY = 2;
    public static int GROUP = 5;
    public static int MILEAGE = 6;
}
