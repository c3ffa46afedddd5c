/*
 * Shows the current filter as a label with a small triangle icon. Pressing the label opens a popup
 * of radio items, one per filter. Each item's action calls setFilter, which fires a "filter"
 * property change and then updates the label text and the selected item. itemMap links each filter
 * to its menu item, so setFilter can select the item that matches.
 */
package com.branolio.common.swing;

import com.branolio.common.filter.Filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class FilterPanel extends JPanel {
	private Filter filter;
	private JPopupMenu popupMenu;
	private JXLinkLabel label;
	private ButtonGroup group;
	/**
	 * Keyed by Filter, using Filter's equals and hashCode. If the same filter is added twice, it
	 * keeps the later item.
	 */
	private Map<Filter, JMenuItem> itemMap;

	/**
	 * buildUi must run before addFilters because it creates the popup, the button group and the
	 * map they fill. No filter is selected at first, and the label stays empty until setFilter is
	 * called.
	 */
	public FilterPanel(List<Filter> filters) {
		this.buildUi();
		this.addFilters(filters);

		setOpaque(false);
	}

	/**
	 * Precondition: filter is not null and was added earlier. Otherwise the label call or the map
	 * lookup and cast fails. Listeners are notified before the label and radio item change.
	 */
	public void setFilter(Filter filter) {
		Filter oldFilter = this.filter;
		this.filter = filter;
		this.firePropertyChange("filter", oldFilter, filter);

		label.setText(filter.getLabel());
		((JRadioButtonMenuItem) this.itemMap.get(filter)).setSelected(true);
	}
	
	public Filter getFilter() {
		return filter;
	}

	private void buildUi() {
		itemMap = new HashMap<Filter, JMenuItem>();
		popupMenu = new JPopupMenu();
		group = new ButtonGroup();

		label = new JXLinkLabel();
		label.setIcon(new TriangleIcon(5, 3, Color.BLACK));
		// Puts the text to the left of the triangle icon.
		label.setHorizontalTextPosition(JLabel.LEFT);
		label.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Opens the menu just below the label, one pixel to the left.
				popupMenu.show(label, -1, label.getHeight());
			}
		});

		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	private void addFilters(List<Filter> filters) {
		for (Iterator<Filter> it = filters.iterator(); it.hasNext();) {
			Filter filter = it.next();
			addFilter(filter);
		}
	}
	
	public void addFilter(final Filter filter) {
		addFilterItem(filter, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setFilter(filter);
			}
		});
	}

	/**
	 * The ButtonGroup keeps at most one item selected. A caller-supplied action must call
	 * setFilter itself if the label should follow the choice.
	 */
	public void addFilterItem(Filter filter, Action action) {
		JRadioButtonMenuItem mi = new JRadioButtonMenuItem(filter.getLabel());
		popupMenu.add(mi);
		group.add(mi);
		itemMap.put(filter, mi);

		mi.addActionListener(action);
	}

}
