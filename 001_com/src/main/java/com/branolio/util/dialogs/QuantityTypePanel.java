/*
 * Two radio buttons choosing between unit and hourly quantity types, starting on UNIT. The buttons
 * hold the real state: getQuantityType reads them, setQuantityType selects a button and fires a
 * "quantityType" property change, and the unit button's item listener feeds user clicks back into
 * setQuantityType.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.data.QuantityType;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class QuantityTypePanel extends JPanel
{
	private JRadioButton hourlyButton;
	private JRadioButton unitButton;
	private QuantityType quantityType;

	public QuantityTypePanel()
	{
		initControls();
		setQuantityType(QuantityType.UNIT);
	}

	private void initControls()
	{
		unitButton = new JRadioButton(I18nSupport.getString("item.pricing.unitbased"));
		hourlyButton = new JRadioButton(I18nSupport.getString("item.pricing.hourly"));

		final ButtonGroup quantityGroup = new ButtonGroup();
		quantityGroup.add(unitButton);
		quantityGroup.add(hourlyButton);

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(unitButton);
		add(Box.createHorizontalStrut(5));
		add(hourlyButton);

		// Only two buttons share the group, so the unit button losing its selection means the
		// hourly one gained it.
		unitButton.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(final ItemEvent event)
			{
				if (unitButton.isSelected())
					setQuantityType(QuantityType.UNIT);
				else
					setQuantityType(QuantityType.HOUR);
			}
		});
	}

	public void setQuantityType(final QuantityType type)
	{
		// type must be non-null. quantityType is assigned before the buttons change, so the nested
		// call from the item listener sees old and new equal and fires nothing; only this call's
		// change is reported.
		final QuantityType oldType = quantityType;

		quantityType = type;

		if (type.equals(QuantityType.HOUR))
			hourlyButton.setSelected(true);
		else
			unitButton.setSelected(true);

		firePropertyChange("quantityType", oldType, type);
	}
	
	public QuantityType getQuantityType()
	{
		return hourlyButton.isSelected() ? QuantityType.HOUR : QuantityType.UNIT;
	}

	public void setQuantityTypeEnabled(final QuantityType type, final boolean enabled)
	{
		if (type.equals(QuantityType.HOUR))
			hourlyButton.setEnabled(enabled);
		else if (type.equals(QuantityType.UNIT))
			unitButton.setEnabled(enabled);
	}
	
	@Override
	public void setEnabled(final boolean enabled)
	{
		hourlyButton.setEnabled(enabled);
		unitButton.setEnabled(enabled);
	}
}
