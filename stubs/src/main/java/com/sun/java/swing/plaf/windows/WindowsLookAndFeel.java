// Stand-in for the Windows look-and-feel classes of the Windows JDK, which this JDK lacks: JIDE's
// LookAndFeelFactory tests the installed look and feel against this class. Never installed here.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public abstract class WindowsLookAndFeel extends BasicLookAndFeel {
}
