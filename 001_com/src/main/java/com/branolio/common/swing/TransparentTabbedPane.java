package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * A very simple extension to the standard JTabbedPane ensuring
 * an opaque value of false is set on all panels, check boxes and
 * radio buttons added to this TabbedPane when the look and feel
 * requests transparent tab content.
 *
 * @see javax.swing.JTabbedPane
 */
public class TransparentTabbedPane extends JTabbedPane
{
	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index)
	{
		// Applies only when the look and feel asks for transparent tab content; otherwise
		// components are added unchanged.
		if (UIManager.getBoolean("TabbedPane.contentTransparent"))
		{
            makeOpaque(component);
		}

		super.insertTab(title, icon, component, tip, index);
	}

	/**
	 * Clears opaque on panels, check boxes and radio buttons across the whole subtree, the
	 * component itself included. Other types keep their opacity.
	 */
	private void makeOpaque(final Component component)
	{
        if (component instanceof JPanel)
        {
        	((JPanel)component).setOpaque(false);
        }

		if (component instanceof JCheckBox)
		{
			((JCheckBox)component).setOpaque(false);
		}

		if (component instanceof JRadioButton)
		{
			((JRadioButton)component).setOpaque(false);
		}

		// Descends into every container, including ones just cleared.
		if (component instanceof Container)
		{
			Container container = (Container)component;

			for (Component c : container.getComponents())
			{
				makeOpaque(c);
			}
		}
	}
}
