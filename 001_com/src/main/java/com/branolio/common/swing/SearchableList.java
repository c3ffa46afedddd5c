package com.branolio.common.swing;

import com.jidesoft.swing.ListSearchable;
import com.jidesoft.swing.Searchable;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * JList with searching capability.
 * <p/>
 * You can start searching by typing in the matched string. It supports word completion
 * style searching and wildcards, giving the flexibility to user. A pop up will display
 * the search string (plus the checkbox for case-sensitive) and the text of matched items.
 * It's particularly useful when the cell renderered are not JLabel or subclasses.
 */
public class SearchableList extends JList
{
	public SearchableList()
	{
		super();
		// Rows are 1.5 times the line height of the list font. A fixed height also spares the list
		// from measuring each cell.
		setFixedCellHeight((int) (getFontMetrics(UIManager.getFont("List.font")).getHeight() * 1.5f));
	}

	/**
	 * Call again after the model changes; the width is not updated automatically.
	 */
	public void updateFixedCellWidth()
	{
		// For an empty model the width stays -1, which lets the list compute cell widths itself.
		int w = -1;

		for (int i = 0; i < getModel().getSize(); i++)
		{
			Object element = getModel().getElementAt(i);
			ListCellRenderer renderer = getCellRenderer();
			Component comp = renderer.getListCellRendererComponent(this, element, i, false, false);
			// 5 pixels of padding beyond the widest rendered cell.
			w = Math.max(w, (int) comp.getPreferredSize().getWidth() + 5);
		}

		setFixedCellWidth(w);
	}

	/**
	 * Updates the provided list with searching capability.
	 *
	 * @param	list	list to updated
	 */
	public static void enableSearch(JList list)
	{
		ListSearchable searchable = new ListSearchable(list)
		{
			@Override
	            protected Searchable.SearchPopup createSearchPopup(String searchString)
	            {
	            	return SearchPopupStyler.styleSearchPopup(super.createSearchPopup(searchString));
	            }
		};

		searchable.setCaseSensitive(false);
		searchable.setWildcardEnabled(true);
		searchable.setCountMatch(true);
		searchable.setFromStart(false);
		// Search text comes from the renderer, which suits the non-JLabel renderers mentioned in
		// the class note.
		searchable.setUseRendererAsConverter(true);
	}
}
