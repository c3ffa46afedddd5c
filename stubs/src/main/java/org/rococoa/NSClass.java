// Stand-in for the older Rococoa API names that rococoa-core 0.5 lacks, written from the program's calls.
package org.rococoa;

/** An Objective-C class bound through an interface; its methods are the class methods. */
public interface NSClass extends ObjCClass {
}
