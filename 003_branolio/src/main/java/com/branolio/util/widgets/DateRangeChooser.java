/*
 * Link-style label with a dropdown arrow that shows the current date range and, when pressed, pops
 * up a menu of preset ranges followed by custom day and custom range entries. setRanges rebuilds
 * that menu, and setSelectedRange stores the choice, fires a dateRange property change and
 * relabels. The custom day dialog calls back into setSelectedRange.
 */
package com.branolio.util.widgets;

import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.DateRange;
import com.branolio.util.dialogs.DateRangeSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class DateRangeChooser extends JPanel
{
  private DateRange selectedRange;

  /**
   * A null entry stands for a separator in the popup menu.
   */
  private List<DateRange> ranges;

  private JXLinkLabel label;

  private JPopupMenu popupMenu;

  public DateRangeChooser()
  {
    // buildUi must come first: setSelectedRange needs the label and setRanges needs the popup
    // menu.
    buildUi();
    setSelectedRange(DateRange.ALL_DATES);
    setRanges(new ArrayList<DateRange>());
    setOpaque(false);
  }
  
  public DateRange getSelectedRange()
  {
    return selectedRange;
  }
  
  public void setSelectedRange(DateRange range)
  {
    DateRange oldRange = selectedRange;
    this.selectedRange = range;
    
    // Fired before the label text changes; Swing sends no event when old and new ranges are equal
    // and non-null.
    firePropertyChange("dateRange", oldRange, range);
    
    updateLabel();
  }
  
  public void setRanges(List<DateRange> ranges)
  {
    this.ranges = ranges;
    rebuildPopupMenu();
  }
  
  public List<DateRange> getRanges()
  {
    return this.ranges;
  }

  private void buildUi()
  {
    setLayout(new BorderLayout());

    label = new JXLinkLabel();
    label.setIcon(new TriangleIcon(5, 3, Color.BLACK));
    label.setHorizontalTextPosition(SwingConstants.LEFT);
    label.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        popupMenu.show(label, 0, label.getHeight());
      }
    });

    popupMenu = new JPopupMenu();

    add(label, BorderLayout.CENTER);
  }
  
  private void updateLabel()
  {
    label.setText(DateRangeSelector.formatRange(selectedRange));
  }
  
  /**
   * Example: ranges [A, null, B] give A, separator, B, then always a separator plus the custom day
   * and custom range items, so an empty list still leaves those two.
   */
  private void rebuildPopupMenu()
  {
    popupMenu.removeAll();    
    Iterator<DateRange> iterator = ranges.iterator();
    while (iterator.hasNext())
    {
      DateRange range = iterator.next();
      if (range != null)
      {
        popupMenu.add(new DateRangeMenuItem(this, range));
      } else
      {
        popupMenu.add(new JSeparator());
      }
    }
    popupMenu.add(new JSeparator());
    popupMenu.add(new CustomDateMenuItem(this));
    popupMenu.add(new CustomDateRangeMenuItem(this));
  }
}
