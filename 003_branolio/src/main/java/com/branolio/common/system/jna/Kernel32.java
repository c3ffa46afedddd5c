/*
 * JNA mapping of GetTickCount, the milliseconds since the system started, as a 32-bit int.
 */
package com.branolio.common.system.jna;

import com.sun.jna.win32.StdCallLibrary;

public interface Kernel32 extends StdCallLibrary {
    int GetTickCount();
}
