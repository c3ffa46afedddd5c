/*
 * Renders task categories in a list. A category is shown by its name, extended with price and unit
 * when it is billable and its business has billing enabled, and a null value is shown as the
 * localized "none" text.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaskCategory;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Task category cell renderer.
 * 
 * 
 */
class TaskCategoryCellRenderer extends DefaultListCellRenderer
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean,
	 * boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// A null value stands for no category and gets the localized "none" text below.
		if (value != null)
		{
			TaskCategory category = (TaskCategory) value;
			String text = category.getName();
			// Both conditions must hold. For a billable category priced 50 per hour, the text
			// becomes "Name (50 / hour)", built from the toString of the price and of the unit.
			if ( category.getBillable() && category.getBusiness().isBillingEnabled() )
				text = category.getName() + " (" + category.getPrice() + " / " + category.getUnitOfMeasure() + ")";
			
			renderer.setText(text);
		}
		else
		{
			renderer.setText(I18nSupport.getString("task.category.none")); //$NON-NLS-1$
		}

		return renderer;
	}
}
