/*
 * Stores a CloseMode as one of the digits 0 to 3 and reads it back, with NONE as the fallback in
 * both directions.
 */
package com.branolio.converter;

import com.branolio.common.settings.convert.Converter2;
import com.branolio.common.swing.toolbar.CloseMode;

public class WindowCloseConverter implements Converter2 {

	public WindowCloseConverter() {
		super();
	}

	@Override
	public String format(Object obj) {
		CloseMode cloneableObj = (CloseMode) obj;
        if (cloneableObj.equals(CloseMode.NONE)) {
        	return "0"; 
        } else if (cloneableObj.equals(CloseMode.MINIMIZE)) {
        	return "1"; 
        } else if (cloneableObj.equals(CloseMode.CLOSE)) {
        	return "2"; 
        } else if (cloneableObj.equals(CloseMode.MINIMIZE_OR_CLOSE)) {
        	return "3"; 
        }else  {
            return "0";
        }
	}

    @Override
    public Object parse(String obj) {
        Integer n;
        try {
            n = Integer.valueOf(obj);
        } catch (Exception e) {
            // Non-numeric or null text, such as abc, is treated as 0 and so becomes NONE.
            n = 0;
        }
        switch (n) {
        case 0:
            return CloseMode.NONE;
        case 1:
            return CloseMode.MINIMIZE;
        case 2:
            return CloseMode.CLOSE;
        case 3:
            return CloseMode.MINIMIZE_OR_CLOSE;
        // Numbers outside 0 to 3, such as 7, also map to NONE.
        default:
            return CloseMode.NONE;
        }
    }

}
