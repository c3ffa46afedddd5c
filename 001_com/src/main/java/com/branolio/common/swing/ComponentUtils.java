package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ComponentUtils
{
	/**
	 * Utility method to set the
	 * size variant on all components in a form.
	 * @param mainPanel	parent component
	 * @param 	variant		variant size
	 */
	public static void setSizeVariant(JComponent mainPanel, String variant)
	{
		// Only leaf components get the property. A container with children passes it down instead
		// of setting it on itself.
		if (mainPanel.getComponentCount() == 0)
		{
			mainPanel.putClientProperty("JComponent.sizeVariant", variant);
		}
		else
		{
			for (int i = 0; i < mainPanel.getComponentCount(); i++)
			{
				Component component = mainPanel.getComponent(i);

				// Non-Swing children are skipped together with their subtrees.
				if (component instanceof JComponent)
				{
					setSizeVariant((JComponent) component, variant);
				}
			}
		}
	}

	/**
	 * Captures an image of the component indicated in the parameters. The image
	 * is created in the specified location.
	 *
	 * @param	component	    Component to capture.
	 * @param	outputFile	    Destination file for the image.
	 */
	public static void captureScreenshot(Component component, File outputFile) throws Exception
	{
		// The component must be showing on screen. Pixels are read from the screen, so anything
		// covering it is captured too.
		Rectangle screenRectangle = new Rectangle(component.getLocationOnScreen(), component.getSize());
		BufferedImage image = new Robot().createScreenCapture(screenRectangle);
		// Always written as PNG, whatever the file's extension.
		ImageIO.write(image, "png", outputFile);
	}	
}
