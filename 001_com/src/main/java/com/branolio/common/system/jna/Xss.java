package com.branolio.common.system.jna;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The X screen saver extension (libXss), used to read the user's idle time on Linux.
 */
public interface Xss extends Library {

    /**
     * The native XScreenSaverInfo; the field order must match the native layout.
     */
    public static class XScreenSaverInfo extends Structure {
        public X11.Window window;
        public int state;
        public int kind;
        public NativeLong til_or_since;
        /** milliseconds since the last user input */
        public NativeLong idle;
        public NativeLong eventMask;

        protected List getFieldOrder() {
            return Arrays.asList(new String[] {"window", "state", "kind", "til_or_since", "idle", "eventMask"});
        }
    }

    public XScreenSaverInfo XScreenSaverAllocInfo();

    public int XScreenSaverQueryInfo(X11.Display display, X11.Drawable drawable, XScreenSaverInfo saverInfo);
}
