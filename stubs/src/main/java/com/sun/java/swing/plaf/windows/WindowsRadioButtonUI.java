// Stand-in for the Windows look-and-feel classes of the Windows JDK, which this JDK lacks, written from
// the program's calls: the plain basic UI.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicRadioButtonUI;

public class WindowsRadioButtonUI extends BasicRadioButtonUI {
}
