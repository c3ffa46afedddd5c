/*
 * Applies a client property through a component tree and saves a component's on-screen pixels as a
 * PNG file, both as stateless static helpers.
 */
package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ComponentUtils {

	/**
	 * Set the size variant property in the given component and in all its
	 * subcomponents.
	 */
	public static void setSizeVariant(JComponent component, String sizeVariant) {
		// Only leaf components get the "JComponent.sizeVariant" property; a container with
		// children passes it on to each JComponent child and never sets it on itself.
		if (component.getComponentCount() == 0) {
			component.putClientProperty("JComponent.sizeVariant", sizeVariant);
		} else {
			for (int i = 0; i < component.getComponentCount(); i++) {
				Component child = component.getComponent(i);
				if (child instanceof JComponent) {
					setSizeVariant((JComponent) child, sizeVariant);
				}
			}
		}
	}

	public static void saveScreenshot(Component component, File file)
			throws Exception {
		Rectangle rectangle = new Rectangle(component.getLocationOnScreen(),
				component.getSize());
		BufferedImage image = new Robot().createScreenCapture(rectangle);
		ImageIO.write(image, "png", file);
	}
	
}
