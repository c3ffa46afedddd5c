package com.branolio.common.swing;

import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Custom list to fit its width to its contents.
 *
 */
@SuppressWarnings("serial")
public class AutoWidthList extends JList {

	public AutoWidthList() {
		// The row height is 1.5 times the line height of the look-and-feel "List.font", not the
		// list's own font.
		setFixedCellHeight((int) (1.5f * getFontMetrics(UIManager.getFont("List.font")).getHeight()));
	}
	
	/**
	 * Calculate and set the width of this list so it fits right to its contents.
	 */
	public void fitWidthToContent() {
		// An empty model leaves -1, which JList treats as no fixed width. Call this again after
		// the model changes.
		int cellwidth = -1;
		for (int i = 0; i < getModel().getSize(); i++) {
			// Each row adds a 5 px margin to its rendered preferred width.
			cellwidth = Math.max(
					cellwidth, 
					(int) getCellRenderer().getListCellRendererComponent(this, getModel().getElementAt(i), i, false, false).getPreferredSize().getWidth() + 5);
		}
		setFixedCellWidth(cellwidth);
	}
	
}
