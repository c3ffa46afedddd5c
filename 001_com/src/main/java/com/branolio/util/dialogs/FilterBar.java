/*
 * Gear-icon label that opens a popup for saving, resetting and reapplying the state of a list of
 * filter components. A save reads each ChoiceLinkPanel, SearchField and DateRangeSelector by
 * component name into a SearchTemplate stored in the FilterConfiguration, and applying a template
 * writes the values back by the same names. Saving and deleting fire a "filters" property change,
 * which is how listeners learn the configuration changed. Components of other types are skipped in
 * every loop.
 */
package com.branolio.util.dialogs;

import com.explodingpixels.macwidgets.MacIcons;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.filter.SearchTemplate;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.SearchField;
import com.branolio.data.DateRange;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class FilterBar extends JLabel {
	private FilterConfiguration savedFilters;
	/**
	 * Component names are the keys of every template; two components with the same name overwrite
	 * each other's entry, and SearchField and DateRangeSelector values share the parameters map.
	 */
	private List<JComponent> filterComponents;

	public FilterBar(List<JComponent> filterComponents) {
		this(new FilterConfiguration(), filterComponents);
	}
	
	public FilterBar(FilterConfiguration savedFilters, List<JComponent> filterComponents) {
		this.savedFilters = savedFilters;
		this.filterComponents = filterComponents;
		
		setIcon(MacIcons.GEAR);
		// The menu is rebuilt on every press, so templates saved or deleted since the last press
		// appear at once.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				JPopupMenu popupMenu = new JPopupMenu();
				popupMenu.add(new JMenuItem(new AbstractAction(I18nSupport.getString("common.action.save")) {
					public void actionPerformed(ActionEvent e) {
						// The dialog title is the action's own name, the localized save label;
						// cancelling returns null and saves nothing, while an empty name is still
						// saved.
						String filterName = JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(FilterBar.this), "", this.getValue("Name").toString(), JOptionPane.INFORMATION_MESSAGE);
						if (filterName != null) {
							Map<String, Filter2> filters = new HashMap();
							Map<String, String> searchTypes = new HashMap();
							Map<String, String> parameters = new HashMap();
							for (JComponent component : filterComponents) {
								if (component instanceof ChoiceLinkPanel) {
									ChoiceLinkPanel choiceLinkPanel = (ChoiceLinkPanel)component;
									filters.put(component.getName(), (Filter2)choiceLinkPanel.getValue());
								} else if (component instanceof SearchField) {
									SearchField sf = (SearchField)component;
									String searchType = sf.getSelectedItem().getKey();
									String parameter = sf.getText();
									searchTypes.put(component.getName(), searchType);
									parameters.put(component.getName(), parameter);
								} else if (component instanceof DateRangeSelector) {
									DateRange dateRange = ((DateRangeSelector)component).getDateRange();
									// The date range is stored as its toString text and parsed
									// back with DateRange.valueOf in createSavedFilterItem.
									parameters.put(component.getName(), dateRange.toString());
								}
							}
							SearchTemplate searchTemplate = new SearchTemplate(filterName, filters, searchTypes, parameters);
							FilterBar.this.savedFilters.add(searchTemplate);
							FilterBar.this.firePropertyChange("filters", null, searchTemplate);
						}
					}
				}));
				// Resetting leaves each SearchField's selected search type as it is and only
				// clears its text.
				popupMenu.add(new JMenuItem(new AbstractAction(I18nSupport.getString("common.action.restore_defaults")) {
					public void actionPerformed(ActionEvent e) {
						for (JComponent component : filterComponents) {
							if (component instanceof ChoiceLinkPanel) {
								ChoiceLinkPanel choiceLinkPanel = (ChoiceLinkPanel)component;
								choiceLinkPanel.setValue(Filter2.ANY);
							} else if (component instanceof SearchField) {
								((SearchField)component).setText("");
							} else if (component instanceof DateRangeSelector) {
								((DateRangeSelector)component).setDateRange(DateRange.ALL_DATES);
							}
						}
					}
				}));
				if (!FilterBar.this.savedFilters.isEmpty()) {
					popupMenu.addSeparator();
					for (SearchTemplate searchTemplate : FilterBar.this.savedFilters) {
						JMenuItem menuItem = createSavedFilterItem(searchTemplate);
						popupMenu.add(menuItem);
					}
				}
				// Right-aligns the popup with the label: a 20-pixel-wide label and a 150-pixel
				// popup give x = 2 + 20 - 150 = -128, and y sits one pixel above the label's
				// bottom.
				popupMenu.show(FilterBar.this, 2 + getWidth() - popupMenu.getPreferredSize().width, getHeight() - 1);
			}
		});
	}
	
	/**
	 * Replaces the configuration without firing a property change; the next press builds its menu
	 * from the new one.
	 */
	public void setSavedFilters(FilterConfiguration savedFilters) {
		this.savedFilters = savedFilters;
	}
	
	public FilterConfiguration getSavedFilters() {
		return savedFilters;
	}
	
	private JMenuItem createSavedFilterItem(final SearchTemplate template) {
		final JMenuItem filterItem = new JMenuItem(template.getName());
		filterItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (JComponent component : filterComponents) {
					if (component instanceof ChoiceLinkPanel) {
						ChoiceLinkPanel choiceLinkPanel = (ChoiceLinkPanel)component;
						choiceLinkPanel.setValue(template.getFilter(component.getName()));
					} else if (component instanceof SearchField) {
						SearchField sf = (SearchField)component;
						sf.setSelectedKey(template.getSearchType(component.getName()));
						sf.setText(template.getParameter(component.getName()));
					} else if (component instanceof DateRangeSelector) {
						DateRange dateRange = DateRange.valueOf(template.getParameter(component.getName()));
						((DateRangeSelector)component).setDateRange(dateRange);
					}
				}
			}
		});
		
		// The close icon sits inside the menu item at its right edge; pressing it deletes the
		// template instead of applying it.
		JLabel closeIcon = new JLabel(IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-close-16dp.svg", 16, Color.decode("#e11d1d")));
		closeIcon.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				savedFilters.remove(template);
				// The item's parent is the popup, so this hides the whole menu once the template
				// is removed.
				filterItem.getParent().setVisible(false);
				firePropertyChange("filters", template, null);
			}
		});
		
		filterItem.setLayout(new GridBagLayout());
		filterItem.add(closeIcon, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 2), 0, 0));
		
		return filterItem;
	}
}
