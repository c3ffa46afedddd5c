/*
 * Shows the current value as link text with a small downward triangle beside it. Pressing the
 * mouse on the label opens a popup with one radio item per choice. The item equal to the current
 * value is preselected. Picking an item calls setValue, which fires an "object" property change
 * and relabels the link. The same formatter produces the label text and every menu item's text.
 */
package com.branolio.common.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

public class ChoiceLinkPanel extends JPanel
{
	public interface LabelFormatter
	{
		String format(Object value);
	}
	
	private Object value;
	private List<?> choices;
	private LabelFormatter formatter;
	
	private JXLinkLabel label;

	public ChoiceLinkPanel(List<?> choices, LabelFormatter formatter)
	{
		this.formatter = formatter;
		this.choices = choices;
		buildUI();
		setOpaque(false);
	}
	
	public void setValue(Object value)
	{
		Object oldVal = this.value;
		this.value = value;
		// The property change goes out before the label text is updated. The standard change
		// support sends nothing when the old and new values are equal and non-null.
		firePropertyChange("object", oldVal, value);
		// The formatter also receives null when the value is cleared, so it has to handle it.
		label.setText(formatter.format(value));
	}

	public Object getValue()
	{
		return value;
	}

	public void setSelectedObject(Object value)
	{
		setValue(value);
	}

	public Object getSelectedObject()
	{
		return getValue();
	}
	
	private void buildUI()
	{
		label = new JXLinkLabel();
		label.setIcon(new TriangleIcon(5, 3));
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// The menu is rebuilt on every press, so its selection and items always match the
				// current value and the choices list. It opens just below the label, one pixel to
				// the left.
				createMenu().show(label, -1, label.getHeight());
			}
		});

		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}
	
	private JPopupMenu createMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		final ButtonGroup buttons = new ButtonGroup();
		for (final Object choice : choices)
		{
			JRadioButtonMenuItem button = new JRadioButtonMenuItem(formatter.format(choice));
			button.addActionListener(new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setValue(choice);
				}
			});
			menu.add(button);
			buttons.add(button);
			// When the value is null or not among the choices, no item is selected.
			if ((value != null) && choice.equals(value))
			{
				button.setSelected(true);
			}
		}
		return menu;
	}
}
