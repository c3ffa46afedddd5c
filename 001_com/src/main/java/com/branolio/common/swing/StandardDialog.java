/*
 * JDialog base that routes every way of closing (the window close button, Escape, and on macOS the
 * menu shortcut plus W) through the overridable closeHandler, which by default disposes the
 * dialog. Both constructors call initDialog, which installs the key bindings and the window
 * listener. Before showing, setVisible centers the dialog unless its location already lies on a
 * raster screen.
 */
package com.branolio.common.swing;

import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

public class StandardDialog extends JDialog
{
	/**
	 * Computed once at class load by looking for the substring OpenJDK in the runtime name; pack
	 * consults it.
	 */
	private static final boolean OPENJDK_RUNTIME = System.getProperty("java.runtime.name").indexOf("OpenJDK") != -1;

	public StandardDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
		initDialog();
	}

	public StandardDialog(Window owner, String title, boolean modal)
	{
		super(owner, title, modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
		initDialog();
	}

	protected void initDialog()
	{
		installKeyboardActions();
		// The default close is disabled so that only the window listener below decides, letting
		// subclasses veto or extend closing in closeHandler.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				closeHandler();
			}
		});
	}
    
    /**
     * Packs the dialog a second time when running on OpenJDK.
     */
    @Override
    public void pack()
    {
        super.pack();
        if (OPENJDK_RUNTIME) 
        {
            super.pack();
        }        
    }	

	protected void installKeyboardActions()
	{
		// WHEN_IN_FOCUSED_WINDOW makes the bindings fire whichever child component of the dialog
		// has focus.
		InputMap keymap = getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();

		if (SystemUtils.IS_OS_MAC_OSX)
		{
			keymap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "CANCEL_ACTION_KEY");
		}

		keymap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL_ACTION_KEY");
		actionMap.put("CANCEL_ACTION_KEY", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				closeHandler();
			}
		});
	}

	/**
	 * Subclasses override this to change what closing does; if an override never calls dispose,
	 * the dialog stays open.
	 */
	protected void closeHandler()
	{
		dispose();
	}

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
					// Only the top-left corner is checked against each screen's bounds.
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
