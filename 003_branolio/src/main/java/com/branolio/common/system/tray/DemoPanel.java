/*
 * A runnable demo of `TrayManager`. `main` hands `showDemo` to the Swing event thread. `showDemo`
 * opens a small frame, then builds an AWT popup menu whose items wrap Swing actions. It attaches
 * that menu with a drawn icon, shows the tray icon and a balloon message, and registers listeners
 * that print every tray event they receive. The Install and Uninstall items call `show` and `hide`
 * on the same singleton, so the icon can be added and removed while the demo runs.
 */
package com.branolio.common.system.tray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Demo of {@link TrayManager}.
 */
public class DemoPanel extends JPanel {
    
	public DemoPanel() {
        JLabel label = new JLabel("Test");
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }
	
    private static void showDemo() {
    	
    	// Show basic panel
        JFrame frame = new JFrame("Default Test UI Demo");
        // Closing the frame ends the JVM, so the tray demo lasts only as long as the window.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel demo = new DemoPanel();
        demo.setOpaque(true);
        frame.setContentPane(demo);
        frame.pack();
        frame.setVisible(true);
        
        // Create some dummy actions 
        AbstractAction exitAction = new AbstractAction("Exit") {  
			public void actionPerformed(ActionEvent ev) {
	        	System.out.println("Exiting...");
	        	System.exit(0);
	        }
        };
        AbstractAction installAction = new AbstractAction("Install") {  
			public void actionPerformed(ActionEvent ev) {
				// The tray is reached through the singleton, so this acts on the icon attached
				// below.
				TrayManager.getInstance().show();
        	}
        };
        AbstractAction uninstallAction = new AbstractAction("Uninstall") {  
			public void actionPerformed(ActionEvent ev) {
				// After `hide` clears the popup, a later Install re-adds the icon without its
				// menu.
				TrayManager.getInstance().hide();
        	}
        };
        
        // Prepare a test image to attach in the tray
        Image image = createIcon();
        
        // Create a popup menu to attach in the tray
        PopupMenu menu = new PopupMenu();
        // "File" is enabled but does nothing, since `NoOpAction` ignores its events.
        menu.add(createMenuItem(new NoOpAction("File")));
        menu.addSeparator();
        menu.add(createMenuItem(installAction));
        menu.add(createMenuItem(uninstallAction));
        menu.addSeparator();
        menu.add(createMenuItem(exitAction));
        
        // Setup the tray
        TrayManager tray = TrayManager.getInstance();
        // This must come before `show` and the listener calls: the listener methods skip silently
        // when no icon is attached, and `show` would print an exception.
        tray.attachToTray(menu, image);
        tray.show();
        // Level NONE maps to `TrayIcon.MessageType.NONE`, a message without an icon.
        tray.showMessage("Reminder", "Don't forget to start the timer.", TrayManager.MessageLevel.NONE);
        tray.addActionListener(new ActionListener() {  
            public void actionPerformed(ActionEvent ev) {
            	System.out.println(ev);
            }
        });
        tray.addMouseMotionListener(new MouseMotionListener() {

			public void mouseDragged(MouseEvent e) {
				System.out.println(e);
			}

			public void mouseMoved(MouseEvent e) {
				System.out.println(e);
			}
        });
        tray.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				System.out.println(e);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				System.out.println(e);
			}
        });
    }
    
    /**
     * Bridges a Swing `Action` to an AWT `MenuItem`: the label and enabled flag are copied once,
     * so later changes to the action are not seen. The action itself is added as the listener,
     * because `Action` extends `ActionListener`.
     */
    private static MenuItem createMenuItem(Action action) {
    	MenuItem item = new MenuItem();
    	String label = (String)action.getValue(Action.NAME);
    	// An action with no NAME gets a placeholder label rather than a null one.
    	item.setLabel(label != null ? label : "no name!?");
    	item.setEnabled(action.isEnabled());
    	item.addActionListener(action);
		return item;
	}

	private static Image createIcon() {
    	// A 16x16 RGB image starts black, so the corners outside the circle stay black.
    	BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    	Graphics2D graphics = image.createGraphics();
    	graphics.setColor(Color.RED);
    	graphics.fill(new Ellipse2D.Float(0, 0, 15, 15));
    	// The graphics context is released once the circle is drawn.
    	graphics.dispose();
    	return image;
    }

    public static void main(String[] args) {
        // Runs the UI setup on the event thread, where Swing and AWT components are meant to be
        // built.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showDemo();
            }
        });
    }
    
    /**
     * Placeholder action whose events are ignored, used for menu entries with no behaviour.
     */
    static class NoOpAction extends AbstractAction {
		public NoOpAction(String name) {
    		super(name);
    	}
		public void actionPerformed(ActionEvent ev) {}
    }
}
