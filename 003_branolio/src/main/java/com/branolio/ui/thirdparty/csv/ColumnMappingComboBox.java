package com.branolio.ui.thirdparty.csv;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Combo box used to select the column that will be mapped to a contact field.
 */
class ColumnMappingComboBox extends JComboBox
{
	public ColumnMappingComboBox(Object[] options)
	{
		super(options);

		// Options lead with null for "not mapped", which the default renderer shows as an empty
		// label, so that label gets the shared unmapped text instead.
		setRenderer(new DefaultListCellRenderer()
		{
			// Override so that null items say "unmapped"
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				Component c = super.getListCellRendererComponent(list, value,
						index, isSelected, cellHasFocus);
				if (c instanceof JLabel)
				{
					JLabel l = (JLabel) c;
					if (value == null)
					{
						l.setText(CsvMappingTable.UNMAPPED_TEXT);
					}
				}
				return c;
			}
		});
	}
}
