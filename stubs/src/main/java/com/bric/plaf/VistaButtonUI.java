// Stand-in for the unserved bric button UI library (com.bric.plaf), written from the program's calls.
package com.bric.plaf;

/** A plain basic button UI in place of the Vista look. */
public class VistaButtonUI extends PlainButtonUI {
}
