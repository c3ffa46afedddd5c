/*
 * Restyles a JIDE search popup in place and returns the same popup for chaining.
 */
package com.branolio.common.swing;

import com.jidesoft.swing.Searchable;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;

public class SearchPopupStyler {

	public static Searchable.SearchPopup styleSearchPopup(Searchable.SearchPopup popup) {
		Container rootContainer = popup.getRootPane().getContentPane();
		
		// Assumes the content pane holds the search label at index 0 and the close label at index
		// 2; any other layout throws ClassCastException or an index error.
		JLabel searchLabel = (JLabel) rootContainer.getComponent(0);
		searchLabel.setIcon(IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-search-16dp.svg", 16));
		Dimension preferredSize = searchLabel.getPreferredSize();
		preferredSize.width = 16;
		searchLabel.setPreferredSize(preferredSize);
		
		JLabel closeLabel = (JLabel) rootContainer.getComponent(2);
		closeLabel.setVisible(false);
		// A zero preferred size leaves the hidden close label no room in the layout.
		closeLabel.setPreferredSize(new Dimension(0, 0));
		
		return popup;
	}
}
