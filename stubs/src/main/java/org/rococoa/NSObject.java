// Stand-in for the older Rococoa API names that rococoa-core 0.5 lacks, written from the program's calls.
package org.rococoa;

/** An Objective-C object bound through an interface, as the macOS address book bindings declare them. */
public interface NSObject extends ObjCObject {
}
