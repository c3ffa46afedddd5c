// Stand-in for the unserved bric button UI library (com.bric.plaf), written from the program's calls.
package com.bric.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * The basic button look shared by the button UIs here. Subclasses choose the focus painting per
 * button; any value other than FOCUS_PAINTED leaves the focus unpainted.
 */
abstract class PlainButtonUI extends BasicButtonUI {

	static final int FOCUS_PAINTED = 1;

	public int getFocusPainting(AbstractButton b) {
		return FOCUS_PAINTED;
	}

	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
		if (getFocusPainting(b) != FOCUS_PAINTED)
			return;
		Color color = UIManager.getColor("Button.focus");
		g.setColor(color != null ? color : Color.gray);
		BasicGraphicsUtils.drawDashedRect(g, viewRect.x, viewRect.y, viewRect.width, viewRect.height);
	}
}
