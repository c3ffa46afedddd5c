/*
 * JFrame whose setVisible, when showing, keeps the current location only if it lies within some
 * raster screen's bounds, and otherwise centers the frame on the screen before showing it.
 */
package com.branolio.common.swing;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

public class CenteredFrame extends JFrame
{
	@Override
	public void setVisible(boolean b)
	{
		if (b)
		{
			boolean displayed = false;
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice gda[] = ge.getScreenDevices();

			for (int i = 0; i < gda.length && !displayed; i++)
			{
				GraphicsDevice gd = gda[i];
				GraphicsConfiguration gc = gd.getDefaultConfiguration();

				if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
				{
					// Only the top-left corner is tested, so a frame hanging partly off a screen
					// still counts as displayed.
					if (gc.getBounds().contains(getLocation()))
					{
						displayed = true;
					}
				}
			}

			if (!displayed)
			{
				setLocationRelativeTo(null);
			}
		}

		super.setVisible(b);
	}
}
