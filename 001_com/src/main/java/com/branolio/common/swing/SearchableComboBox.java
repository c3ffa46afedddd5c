package com.branolio.common.swing;

import com.jidesoft.swing.ComboBoxSearchable;
import com.jidesoft.swing.Searchable;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * JComboBox with searching capability.
 * <p/>
 * You can start searching by type-in the matched string. It supports word completion
 * style searching and wildcards, giving the flexibility to user. A pop up will display
 * the search string (plus the checkbox for case-sensitive) and the text of matched items.
 * What is matched item depends on what is displayed in the UI. Therefore it will work out
 * of box for ComboboxModel of any type.
 */
public class SearchableComboBox<E> extends JComboBox
{
	public SearchableComboBox()
	{
		super();
		// Up to 25 rows show before the popup scrolls.
		setMaximumRowCount(25);
	}

	public SearchableComboBox(Object items[])
	{
	  super(items);
	  setMaximumRowCount(25);
	}

	/**
	 * Sets characters limit to the editable
	 * combo editor. If combo is not editable
	 * nothing occurs
	 *
	 * @param maxTextLength
	 */
	public void setEditorCaretPosition(int maxTextLength)
	{
		// The limit is stored on the editor component, not on the combo. It applies only when the
		// combo is editable and the editor is a text component; otherwise nothing happens.
		if (isEditable())
		{
			Component ec = getEditor().getEditorComponent();
			if(ec instanceof JTextComponent)
			{
				TextComponentSupport.setCharactersLimit(((JTextComponent)ec), maxTextLength);
			}
		}
	}

	/**
	 * Returns the maximum characters
	 * for the editor. If the combo is not
	 * editable returns -1
	 *
	 * @return maximum characters
	 */
	public int getEditorCaretPosition()
	{
		if (isEditable())
		{
			Component ec = getEditor().getEditorComponent();
			if(ec instanceof JTextComponent)
			{
				return TextComponentSupport.getCharactersLimit(((JTextComponent)ec));
			}
		}

		// -1 covers both cases: a non-editable combo and an editor that is not a text component.
		return -1;
	}

	/**
	 * Updates the provided comboBox with searching capability.
	 *
	 * @param	comboBox	combobox to updated
	 */
	public static void enableSearch(JComboBox comboBox)
	{
		// The searchable is only configured here; no reference to it is kept or returned.
		ComboBoxSearchable searchable = new ComboBoxSearchable(comboBox)
		{
			@Override
			protected Searchable.SearchPopup createSearchPopup(String searchString)
			{
				return SearchPopupStyler.styleSearchPopup(super.createSearchPopup(searchString));
			}

			@Override
			protected String convertElementToString(Object element)
			{
				//	Ensure the text contained in each cell is used to
				//	search an item. Use custom renderer if it exists.

				ListCellRenderer rendered = comboBox.getRenderer();

				if (rendered != null)
				{
					// Renders the element through the combo's renderer on a throwaway list, so the
					// search matches the text the user sees rather than toString().
					Component comp = rendered.getListCellRendererComponent(new JList(), element, 0, false, false);

					// Renderers that return something other than a JLabel fall back to toString().
					if(comp != null && comp instanceof JLabel)
					{
						return ((JLabel)comp).getText();
					}
				}

				// Null elements search as empty text.
				return element != null ? element.toString() : "";
			}
		};

		searchable.setCaseSensitive(false);
		searchable.setWildcardEnabled(true);
		searchable.setCountMatch(true);
		// Matches anywhere in the item text, not only at its start.
		searchable.setFromStart(false);
		searchable.setShowPopupDuringSearching(true);
		searchable.setRefreshPopupDuringSearching(true);
	}
}
