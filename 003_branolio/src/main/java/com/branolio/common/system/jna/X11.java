/*
 * JNA mapping of a few Xlib calls that open a display and find its root window. XID and its
 * subclasses carry X resource ids as native longs. They turn a zero id coming back from native
 * code into Java null, so callers test results against None.
 */
package com.branolio.common.system.jna;

import com.sun.jna.FromNativeContext;
import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public interface X11 extends Library {

    public static int None = 0;

    public static class XID extends NativeLong {

        public static final XID None = null;

        public XID() {
            this(0);
        }

        public XID(long value) {
            super(value);
        }

        protected boolean isNone(Object id) {
            return id == null || (id instanceof Number && ((Number)id).longValue() == 0);
        }

        /**
         * Each subclass overrides this so a returned id keeps its declared Java type; for example,
         * XDefaultRootWindow yields a Window rather than a bare XID.
         */
        public Object fromNative(Object nativeValue, FromNativeContext context) {
            if (isNone(nativeValue)) {
                return None;
            }
            return new XID(((Number) nativeValue).longValue());
        }

        /**
         * Prints the id in hex, so 42 shows as 0x2a.
         */
        public String toString() {
            return "0x" + Long.toHexString(longValue());
        }
    }

    public static class Drawable extends XID {

        public static final Drawable None = null;

        public Drawable() {
            super();
        }

        public Drawable(long value) {
            super(value);
        }

        public Object fromNative(Object nativeValue, FromNativeContext context) {
            if (isNone(nativeValue)) {
                return None;
            }
            return new Drawable(((Number) nativeValue).longValue());
        }

    }

    public static class Window extends Drawable {

        public static final Window None = null;

        public Window() {
            super();
        }

        public Window(long value) {
            super(value);
        }

        public Object fromNative(Object nativeValue, FromNativeContext context) {
            if (isNone(nativeValue)) {
                return None;
            }
            return new Window(((Number) nativeValue).longValue());
        }

    }

    /**
     * Opaque pointer to the connection; pass it back to the other calls and close it with
     * XCloseDisplay.
     */
    public static class Display extends PointerType {
    }

    public Display XOpenDisplay( String name );

    public int XCloseDisplay( Display d );

    public Window XDefaultRootWindow( Display d );

    public int XFree( Pointer ptr );

}
