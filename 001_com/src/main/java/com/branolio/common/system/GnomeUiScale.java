/*
 * Asks GNOME Mutter over the D-Bus session bus for its current display state and returns the
 * legacy UI scaling factor found in the state's property map. If the key is missing, 0 is
 * returned. Checked failures are wrapped in RuntimeException, and the connection is always
 * disconnected in the finally block.
 */
package com.branolio.common.system;

import java.util.Map;

import org.freedesktop.dbus.DBusConnection;
import org.freedesktop.dbus.Variant;
import org.gnome.Mutter.DisplayConfig;
import org.gnome.Mutter.Quadruple;

public class GnomeUiScale {

    public static final String BUS_NAME = "org.gnome.Mutter.DisplayConfig";
    public static final String OBJECT_PATH ="/org/gnome/Mutter/DisplayConfig";
    public static final String SCALING_KEY = "legacy-ui-scaling-factor";

    public static int getUiScalingFactor() {
        DBusConnection connection = null;
        try {
            // Get the bus connection.
            connection = DBusConnection.getConnection(DBusConnection.SESSION);

            // Connect to Mutter DBus. Retrieve our current state.
            DisplayConfig displayConfig = connection.getRemoteObject(BUS_NAME, OBJECT_PATH, DisplayConfig.class);
            Quadruple displayConfigState = displayConfig.GetCurrentState();
            // The d component of the GetCurrentState result holds the global properties keyed by
            // name.
            Map<String, Variant> properties = (Map<String, Variant>) displayConfigState.d;

            // Look for the scaling factor among the display properties.
            for (String property : properties.keySet()) {
                Variant propertyValue = properties.get(property);
                if (property.equals(SCALING_KEY)) {
                    // The cast unboxes through Integer, so a value of another type throws
                    // ClassCastException, which is rethrown unchanged by the clause below.
                    return (int) propertyValue.getValue();
                }
            }
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unwrapped; only checked ones are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // did not find the scaling factor
        return 0;
    }

}
