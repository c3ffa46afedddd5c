/*
 * Maps RunMode values to the codes "0" for STANDALONE, "1" for SERVER and "2" for CLIENT, and maps
 * the codes back.
 */
package com.branolio.shortcut.converter;

import com.branolio.common.settings.converter.Converter2;
import com.branolio.ui.RunMode;

public class RunModeConverter implements Converter2 {

	@Override
	public String toText(Object o) {
		RunMode rm = (RunMode) o;
		if (rm.equals(RunMode.STANDALONE)) {
			return "0";
		}
		if (rm.equals(RunMode.SERVER)) {
			return "1";
		}
		if (rm.equals(RunMode.CLIENT)) {
			return "2";
		}
		// Any other RunMode is written as "0".
		return "0";
	}

	@Override
	public Object fromText(String text) {
		Integer num;
		try {
			num = Integer.valueOf(text);
		} catch (Exception ex) {
			// Unparseable text such as "" or "x" becomes 0 and reads as STANDALONE, as does any
			// number outside 0 to 2.
			num = 0;
		}
		RunMode rm = null;
		switch (num) {
			case 0:
				rm = RunMode.STANDALONE;
				break;
			case 1:
				rm = RunMode.SERVER;
				break;
			case 2:
				rm = RunMode.CLIENT;
				break;
			default:
				rm = RunMode.STANDALONE;
				break;
		}
		return rm;
	}
}
