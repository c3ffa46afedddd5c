/*
 * JNA mapping of the CoreGraphics call that reports the seconds since the last input event, with
 * the 32-bit integer types and constants it takes.
 */
package com.branolio.common.system.jna;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;

public interface Cocoa extends Library {

    /**
     * super(4, value) makes each of these types a 4-byte integer when it is passed to native code.
     */
    public class CGEventSourceStateID extends IntegerType {
        public CGEventSourceStateID() {
            this(0);
        }
        public CGEventSourceStateID(int value) {
            super(4, value);
        }
    }

    public class CGEventType extends IntegerType {
        public CGEventType() {
            this(0);
        }
        public CGEventType(int value) {
            super(4, value);
        }
    }

    public CGEventSourceStateID kCGEventSourceStatePrivate =
            new CGEventSourceStateID(-1);
    public CGEventSourceStateID kCGEventSourceStateCombinedSessionState =
            new CGEventSourceStateID(0);
    public CGEventSourceStateID kCGEventSourceStateHIDSystemState =
            new CGEventSourceStateID(1);

    /**
     * ~0 sets every bit, which asks about any kind of input event.
     */
    public CGEventType kCGAnyInputEventType =
            new CGEventType(~0);

    public double CGEventSourceSecondsSinceLastEventType( CGEventSourceStateID stateID, CGEventType eventType);

}
