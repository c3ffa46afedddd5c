/*
 * JNA mapping of Windows user functions that read the time of the last input and replace a
 * window's procedure, plus the message ids sent when a session ends.
 */
package com.branolio.common.system.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;

import java.util.Arrays;
import java.util.List;

public interface User32 extends StdCallLibrary {

    public static class LASTINPUTINFO extends Structure {
        /**
         * GetLastInputInfo needs cbSize set to the structure's size, 8 bytes for two 4-byte ints;
         * dwTime then receives the tick count of the last input.
         */
        public int cbSize = 8;
        public int dwTime;
        protected List getFieldOrder(){
            return Arrays.asList(new String[] {"cbSize","dwTime"});
        }
    }

    public static int WM_QUERYENDSESSION = 0x0011;
    public static int WM_ENDSESSION = 0x0016;
    public static int GWL_WNDPROC = -4;

    boolean GetLastInputInfo(LASTINPUTINFO plii);
    WinDef.LRESULT CallWindowProc(int proc, WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);
    int GetWindowLong(WinDef.HWND hwnd, int index);
    int SetWindowLong(WinDef.HWND hwnd, int index, int value);
    /**
     * These overloads let the new value be an int, a raw pointer, or a Java callback that JNA
     * turns into a native function pointer; the Ptr versions below take pointer-sized values.
     */
    int SetWindowLong(WinDef.HWND hwnd, int index, Pointer value);
    int SetWindowLong(WinDef.HWND hwnd, int index, WindowProc windowProc);

    public interface WindowProc extends com.sun.jna.win32.StdCallLibrary.StdCallCallback {
        WinDef.LRESULT callback(WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);
    }

    WinDef.LRESULT CallWindowProc(long proc, WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);

    BaseTSD.LONG_PTR GetWindowLongPtr(WinDef.HWND hwnd, int index);
    BaseTSD.LONG_PTR SetWindowLongPtr(WinDef.HWND hwnd, int index, BaseTSD.LONG_PTR value);
    Pointer SetWindowLongPtr(WinDef.HWND hwnd, int index, Pointer value);
    Pointer SetWindowLongPtr(WinDef.HWND hwnd, int index, WindowProc windowProc);

}
