/*
 * Navigation entry for the trips view that passes a translated title, its ordinal position and the
 * TripPanel class to ViewType.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.ui.ViewType;

import javax.swing.Icon;

@SuppressWarnings("serial")
public class TripsNavItem extends ViewType {
  /**
   * Both icons are loaded once, when the class is initialised, through the system class loader and
   * the shared IconCache.
   */
  private static final Icon smallIcon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-trips-16.png"));
  private static final Icon largeIcon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-trips-24.png"));
  
  public TripsNavItem(int ordinal) {
    super(I18nSupport.getString("trips"), ordinal, TripPanel.class);
  }
}
