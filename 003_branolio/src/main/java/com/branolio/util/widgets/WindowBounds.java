/*
 * Saves a window's bounds into a setting when it is closed or hidden and restores them later,
 * falling back to the setting's default size centred on the owner.
 */
package com.branolio.util.widgets;

import com.branolio.common.settings.Setting;
import com.branolio.common.settings.Settings;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowBounds
{
  public static void bindBounds(final Window window, final Setting s)
  {
    // Closing by dispose and hiding with setVisible(false) raise different events, so both save.
    window.addWindowListener(new WindowAdapter(){
      @Override
      public void windowClosed(WindowEvent e)
      {        
        saveBounds(window, s);
      }      
    });
    window.addComponentListener(new ComponentAdapter(){
     @Override
     public void componentHidden(ComponentEvent e)
     {
       saveBounds(window, s);
     }
     
    });
  }
  
  public static void saveBounds(Window window, Setting s)
  {
    Settings.getInstance().setValue(s,window.getBounds());      
  }
  
  public static void restoreBounds(Window window, Setting s)
  {
    Rectangle bounds = Settings.getInstance().getRectangle(s);
    Rectangle defaultBounds = (Rectangle)s.getValue();
    // Stored bounds equal to the default count as never saved: the window then gets only the
    // default size and is centred on its owner, or on the screen when it has none.
    if (bounds!=null && !bounds.equals(defaultBounds))
    {
      window.setBounds(bounds);      
    } else {
      window.setSize(defaultBounds.getSize());
      window.setLocationRelativeTo(window.getOwner());
    }    
  }
}
