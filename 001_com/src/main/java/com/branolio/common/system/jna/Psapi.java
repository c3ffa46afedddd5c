/*
 * JNA binding to Windows psapi for reading a module's base name.
 */
package com.branolio.common.system.jna;

import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

public interface Psapi extends StdCallLibrary {
    /**
     * Size counts chars; returns chars copied, or zero on failure.
     */
    int GetModuleBaseNameW(Pointer process, Pointer module,
                            char[] baseName, int size);
}
