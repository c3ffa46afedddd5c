// Stand-in for the unserved GNOME D-Bus interface declarations, written from the program's calls:
// dbus-java 2.7 interfaces of the GNOME host services the program talks to.
package org.gnome.Mutter;

import org.freedesktop.dbus.Position;
import org.freedesktop.dbus.Tuple;

/** Four values returned by one D-Bus call. */
public final class Quadruple<A, B, C, D> extends Tuple {

	@Position(0)
	public final A a;
	@Position(1)
	public final B b;
	@Position(2)
	public final C c;
	@Position(3)
	public final D d;

	public Quadruple(A a, B b, C c, D d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}
}
