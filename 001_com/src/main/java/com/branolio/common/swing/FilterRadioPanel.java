/*
 * Lays out one radio button per filter in a vertical column with 5 px gaps. Clicking a button
 * calls setFilter, which records the filter, fires a "filter" property change and selects the
 * matching button.
 */
package com.branolio.common.swing;

import com.branolio.common.filter.Filter2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FilterRadioPanel extends JPanel {
	private Filter2 selectedFilter;
	private ButtonGroup group;
	private Map<Filter2, JRadioButton> buttons;

	public FilterRadioPanel(List<Filter2> filters) {
		initComponents();
		addFilters(filters);

		setOpaque(false);
	}

	public void setFilter(Filter2 filter) {
		Filter2 oldFilter = selectedFilter;
		selectedFilter = filter;

		firePropertyChange("filter", oldFilter, filter);

		// Works only for filters passed to addFilter; any other filter has no button, so the
		// lookup yields null and this throws NullPointerException.
		buttons.get(filter).setSelected(true);
	}

	public Filter2 getFilter() {
		return selectedFilter;
	}

	private void initComponents() {
		buttons = new HashMap<Filter2, JRadioButton>();
		group = new ButtonGroup();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	private void addFilters(List<Filter2> filters) {
		for (Filter2 filter : filters) {
			addFilter(filter);
		}
	}

	public void addFilter(final Filter2 filter) {
		JRadioButton button = new JRadioButton(filter.getLabel());
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				setFilter(filter);
			}
		});

		// The shared group keeps at most one button selected.
		group.add(button);
		buttons.put(filter, button);

		add(button);
		add(Box.createVerticalStrut(5));
	}
}
