/*
 * Shows the selected filter's label as a link with a triangle icon; pressing the link opens a
 * popup with one radio item per filter. Choosing an item calls setFilter, which fires a "filter"
 * property change, updates the link text and selects the matching item. The item map and the
 * button group are filled together, one entry per filter.
 */
package com.branolio.common.swing;

import com.branolio.common.filter.Filter2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

public class FilterMenuPanel extends JPanel {
	private Filter2 selectedFilter;
	private JPopupMenu popupMenu;
	private JXLinkLabel link;
	private ButtonGroup group;
	private Map<Filter2, JMenuItem> items;

	public FilterMenuPanel(List<Filter2> filters) {
		initComponents();
		addFilters(filters);

		setOpaque(false);
	}

	public void setFilter(Filter2 filter) {
		Filter2 oldFilter = selectedFilter;
		selectedFilter = filter;

		// Fires before the link text changes; no event is sent when the new filter equals the old
		// one.
		firePropertyChange("filter", oldFilter, filter);

		link.setText(filter.getLabel());

		// The filter must have been added first, or the lookup yields null and this throws
		// NullPointerException.
		items.get(filter).setSelected(true);
	}

	public Filter2 getFilter() {
		return selectedFilter;
	}

	private void initComponents() {
		items = new HashMap<Filter2, JMenuItem>();
		popupMenu = new JPopupMenu();
		group = new ButtonGroup();

		link = new JXLinkLabel();
		link.setIcon(new TriangleIcon(5, 3));
		link.setHorizontalTextPosition(SwingConstants.LEFT);
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Opens the menu just below the label, one pixel to the left.
				popupMenu.show(link, -1, link.getHeight());
			}
		});

		setLayout(new BorderLayout());
		add(link, BorderLayout.CENTER);
	}

	private void addFilters(List<Filter2> filters) {
		for (Filter2 filter : filters) {
			addFilter(filter);
		}
	}

	public void addFilter(final Filter2 filter) {
		addMenuItem(filter, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				setFilter(filter);
			}
		});
	}

	public void addMenuItem(Filter2 filter, Action action) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(filter.getLabel());

		popupMenu.add(item);
		group.add(item);
		// Filters are map keys by their own equality, so adding an equal filter twice replaces the
		// mapping while both items stay in the menu.
		items.put(filter, item);

		item.addActionListener(action);
	}
}
