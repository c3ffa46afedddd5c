/*
 * Gear icon that opens a menu for saving, resetting and reapplying the values of a fixed list of
 * filter components. Saving reads each choice panel, search field and date range chooser by
 * component name into a SavedSearch in the store; restore defaults resets the same kinds of
 * component; each saved entry writes its values back by name and carries an icon that deletes it.
 * Store changes are announced as a filters property change on this label.
 */
package com.branolio.util.widgets;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.explodingpixels.macwidgets.MacIcons;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.SavedSearch;
import com.branolio.common.filter.SearchList;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.SearchField;
import com.branolio.data.DateRange;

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

@SuppressWarnings("serial")
public class FilterMenuButton extends JLabel
{
  private SearchList filterStore;
  
  /**
   * Components are matched to saved values only by getName(), so two components with the same name
   * share one stored value.
   */
  private List<JComponent> filterComponents;
  
  public FilterMenuButton(List<JComponent> filterComponents)
  {
    this(new SearchList(), filterComponents);
  }
  
  public FilterMenuButton(SearchList filterStore, List<JComponent> filterComponents)
  {
    this.filterStore = filterStore;
    this.filterComponents = filterComponents;
    
    setIcon(MacIcons.GEAR);
  
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        // A fresh menu is built on every press, so it always lists the store's current saved
        // searches.
        JPopupMenu contextMenu = new JPopupMenu();

        
        JMenuItem saveFilterOption = new JMenuItem(
            new AbstractAction(I18nSupport.getString("common.action.save"))
          {
            public void actionPerformed(ActionEvent evt)
            {
              // Inside the action, getValue("Name") is the action's own label, so the prompt
              // starts with the translated save text as the default name; a cancelled prompt
              // returns null and saves nothing.
              String filterName = JOptionPane.showInputDialog(JOptionPane
                  .getFrameForComponent(FilterMenuButton.this), "", getValue("Name").toString(),
                  JOptionPane.INFORMATION_MESSAGE);
              if (filterName != null)
              {
                // save search
                Map<String, Filter2> filters = new HashMap<String, Filter2>();
                Map<String, String> searchTypes = new HashMap<String, String>();
                Map<String, String> searchTerms = new HashMap<String, String>();
                for (JComponent component : filterComponents)
                {
                  if (component instanceof ChoiceLinkPanel)
                  {
                    // ChoiceLinkPanel selections must be Filter instances, or this cast fails.
                    filters.put(component.getName(),(Filter)((ChoiceLinkPanel) component)
                                        .getSelectedObject());
                  } else if (component instanceof SearchField)
                  {
                    // For search fields both the selected option's key and the typed text are
                    // kept, in two maps under the same name.
                    searchTypes.put(component.getName(),((SearchField) component).getSelectedOption().getKey());
                    searchTerms.put(component.getName(),((SearchField) component).getText());
                  } else if (component instanceof DateRangeChooser) {
                    // A date range is saved as its toString form and read back with
                    // DateRange.valueOf when the search is reapplied, so the two must round-trip.
                    searchTerms.put(component.getName(),((DateRangeChooser)component).getSelectedRange().toString());                    
                  }
                }
                SavedSearch savedSearch = new SavedSearch(filterName,filters,searchTypes,searchTerms);
                filterStore.add(savedSearch);
                // Qualified with FilterMenuButton.this because AbstractAction has its own
                // firePropertyChange; the null old value means the event always fires.
                FilterMenuButton.this.firePropertyChange("filters", null, savedSearch);
              }
            }
          });
        contextMenu.add(saveFilterOption);
        
        JMenuItem clearFilterOption = new JMenuItem(
            new AbstractAction(I18nSupport.getString(
                "common.action.restore_defaults")) {
          public void actionPerformed(ActionEvent evt)
          {
            // Resets choice panels to Filter.ANY, search text to empty and date choosers to all
            // dates; the search field's selected option is left as is.
            for (JComponent component : filterComponents)
            {
              if (component instanceof ChoiceLinkPanel)
              {
                ((ChoiceLinkPanel) component)
                                    .setSelectedObject(Filter.ANY);
              } else if (component instanceof SearchField)
              {
                ((SearchField) component).setText("");
              } else if (component instanceof DateRangeChooser) {
                ((DateRangeChooser)component).setSelectedRange(DateRange.ALL_DATES);
              }
            }
          }
        });
        contextMenu.add(clearFilterOption);
        
        if (!filterStore.isEmpty())
        {
          contextMenu.addSeparator();
          // add saved searches
          for (final SavedSearch savedSearch : filterStore)
          {
            contextMenu.add(createFilterMenuItem(savedSearch));
          }
        }
        
        // x = 2 + width − menu width puts the menu's right edge 2 px past the button's right edge,
        // e.g. width 20 and menu 150 give x = −128; y = height − 1 overlaps the button by one
        // pixel.
        contextMenu.show(FilterMenuButton.this,
            2 + getWidth() - contextMenu.getPreferredSize().width,
            getHeight() - 1);
      }
    });
  }
  
  /**
   * The menu reads this field on each press, so a store set here shows up on the next press.
   */
  public void setFilterStore(SearchList filterStore)
  {
    this.filterStore = filterStore;
  }
  
  public SearchList getFilterStore()
  {
    return filterStore;
  }
  
  private JMenuItem createFilterMenuItem(final SavedSearch filter)
  {
    final JMenuItem menuItem = new JMenuItem(filter.getName());
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        for (JComponent component : filterComponents)
        {
          if (component instanceof ChoiceLinkPanel)
          {
            ((ChoiceLinkPanel) component).setSelectedObject(filter
                                .getFilter(component.getName()));
                        
          } else if (component instanceof SearchField)
          {
            ((SearchField) component).setSelectedOption(filter
                                .getSearchType(component.getName()));
            ((SearchField) component).setText(filter.getParameter(component.getName()));
          } else if (component instanceof DateRangeChooser) {
            // Parses the string stored by the save action back into a range.
            DateRange dateRange = DateRange.valueOf(filter.getParameter(component.getName()));
            ((DateRangeChooser)component).setSelectedRange(dateRange);
          }
        }
      }
    });
    
    JLabel cancelIcon = new JLabel(IconCache
        .getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource(
                "com/branolio/ui/images/cross-small.png")));

    cancelIcon.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        // Removes the search from the store, hides the open menu holding this item and announces
        // the removal with the old search and a null new value.
        filterStore.remove(filter);
        menuItem.getParent().setVisible(false);
        firePropertyChange("filters", filter, null);
      }
    });
    
    menuItem.setLayout(new GridBagLayout());
    // Weight 1 with the EAST anchor pushes the delete icon to the item's right edge, with 10 px
    // inset on its left and 2 on its right.
    menuItem.add(cancelIcon, new GridBagConstraints(0, 0, 1, 1, 1, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 2), 0, 0));
    return menuItem;
  }
}
