/*
 * Stores a CloseMode as a numeric code: "0" NONE, "1" MINIMIZE, "2" CLOSE, "3" MINIMIZE_OR_CLOSE.
 * fromText reverses the mapping, so a changed code must be changed in both methods.
 */
package com.branolio.shortcut.converter;

import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.settings.converter.Converter2;

public class WindowActionConverter implements Converter2 {

    @Override
    public String toText(Object o) {
        CloseMode wa = (CloseMode) o;
        if (wa.equals(CloseMode.NONE)) {
            return "0";
        }
        if (wa.equals(CloseMode.MINIMIZE)) {
            return "1";
        }
        if (wa.equals(CloseMode.CLOSE)) {
            return "2";
        }
        if (wa.equals(CloseMode.MINIMIZE_OR_CLOSE)) {
            return "3";
        }
        // Any CloseMode not listed above is written as "0", which reads back as NONE.
        return "0";
    }

    @Override
    public Object fromText(String text) {
        Integer num;
        try {
            num = Integer.valueOf(text);
        } catch (Exception ex) {
            // Non-numeric text such as "" or "abc" is treated as code 0.
            num = 0;
        }
        CloseMode wa = null;
        switch (num) {
            case 0:
                wa = CloseMode.NONE;
                break;
            case 1:
                wa = CloseMode.MINIMIZE;
                break;
            case 2:
                wa = CloseMode.CLOSE;
                break;
            case 3:
                wa = CloseMode.MINIMIZE_OR_CLOSE;
                break;
            // Codes outside 0 to 3, e.g. "7" or "-1", also fall back to NONE, so fromText never
            // returns null.
            default:
                wa = CloseMode.NONE;
                break;
        }
        return wa;
    }
}
