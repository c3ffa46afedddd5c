/*
 * Panel delegate that installs panels as non-opaque; createUI lazily builds one instance in a
 * static field and returns it for every panel.
 */
package com.branolio.util.laf.transparentpanel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class TransparentPanelUI extends BasicPanelUI {
	private static PanelUI panelUi;

	public static ComponentUI createUI(JComponent c) {
		if (panelUi == null) {
			panelUi = new TransparentPanelUI();
		}
		return panelUi;
	}

	@Override
	protected void installDefaults(JPanel p) {
		super.installDefaults(p);
		// installProperty leaves opaque unchanged when the client has already set it explicitly.
		LookAndFeel.installProperty(p, "opaque", Boolean.FALSE);
	}

}
