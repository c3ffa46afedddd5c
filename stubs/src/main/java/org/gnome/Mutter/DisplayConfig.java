// Stand-in for the unserved GNOME D-Bus interface declarations, written from the program's calls:
// dbus-java 2.7 interfaces of the GNOME host services the program talks to.
package org.gnome.Mutter;

import java.util.List;
import java.util.Map;

import org.freedesktop.dbus.DBusInterface;
import org.freedesktop.dbus.Position;
import org.freedesktop.dbus.Struct;
import org.freedesktop.dbus.UInt32;
import org.freedesktop.dbus.Variant;

/** Mutter's display configuration (org.gnome.Mutter.DisplayConfig). */
public interface DisplayConfig extends DBusInterface {

	/** The serial, the monitors, the logical monitors and the properties of the current display state. */
	Quadruple<UInt32, List<Monitor>, List<LogicalMonitor>, Map<String, Variant>> GetCurrentState();

	/** Connector, vendor, product and serial of a monitor. */
	final class MonitorSpec extends Struct {
		@Position(0)
		public final String connector;
		@Position(1)
		public final String vendor;
		@Position(2)
		public final String product;
		@Position(3)
		public final String serial;

		public MonitorSpec(String connector, String vendor, String product, String serial) {
			this.connector = connector;
			this.vendor = vendor;
			this.product = product;
			this.serial = serial;
		}
	}

	final class Mode extends Struct {
		@Position(0)
		public final String id;
		@Position(1)
		public final int width;
		@Position(2)
		public final int height;
		@Position(3)
		public final double refreshRate;
		@Position(4)
		public final double preferredScale;
		@Position(5)
		public final List<Double> supportedScales;
		@Position(6)
		public final Map<String, Variant> properties;

		public Mode(String id, int width, int height, double refreshRate, double preferredScale, List<Double> supportedScales, Map<String, Variant> properties) {
			this.id = id;
			this.width = width;
			this.height = height;
			this.refreshRate = refreshRate;
			this.preferredScale = preferredScale;
			this.supportedScales = supportedScales;
			this.properties = properties;
		}
	}

	final class Monitor extends Struct {
		@Position(0)
		public final MonitorSpec spec;
		@Position(1)
		public final List<Mode> modes;
		@Position(2)
		public final Map<String, Variant> properties;

		public Monitor(MonitorSpec spec, List<Mode> modes, Map<String, Variant> properties) {
			this.spec = spec;
			this.modes = modes;
			this.properties = properties;
		}
	}

	final class LogicalMonitor extends Struct {
		@Position(0)
		public final int x;
		@Position(1)
		public final int y;
		@Position(2)
		public final double scale;
		@Position(3)
		public final UInt32 transform;
		@Position(4)
		public final boolean primary;
		@Position(5)
		public final List<MonitorSpec> monitors;
		@Position(6)
		public final Map<String, Variant> properties;

		public LogicalMonitor(int x, int y, double scale, UInt32 transform, boolean primary, List<MonitorSpec> monitors, Map<String, Variant> properties) {
			this.x = x;
			this.y = y;
			this.scale = scale;
			this.transform = transform;
			this.primary = primary;
			this.monitors = monitors;
			this.properties = properties;
		}
	}
}
