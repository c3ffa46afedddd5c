/*
 * The native Windows look and feel, marked light. Its theme installs JIDE extension defaults and a
 * popup menu UI, makes text areas use the text field font, and picks the row stripe from the
 * Windows high-contrast setting.
 */
package com.branolio.util.lookandfeel;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.basic.BasicJidePopupMenuUI;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.UIManager;

public class WindowsLaf extends LafDescriptor {

    public WindowsLaf() {
        super("Windows", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", false);
    }

    @Override
    public void applyTheme() {
        LookAndFeelFactory.installJideExtension(0);
        UIManager.put("JidePopupMenuUI", BasicJidePopupMenuUI.class.getCanonicalName());

        // TextArea.font follows whatever TextField.font the Windows defaults define.
        UIManager.put("TextArea.font", UIManager.get("TextField.font"));
        UIManager.put("TabbedPane.contentTransparent", Boolean.TRUE);
        UIManager.put("MiniView.windowButtonInsets", new Insets(2, 2, 2, 2));

        // in high contrast mode the alternate rows keep the table background
        Boolean highContrast = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on");
        // The desktop property can be absent and give null; in that case the fixed stripe colour
        // is used.
        if (highContrast != null && highContrast)
            UIManager.put("Table.alternateRowColor", UIManager.getColor("Table.background"));
        else
            UIManager.put("Table.alternateRowColor", new Color(235, 239, 249));

        UIManager.put("SearchField.border", null);
    }
}
