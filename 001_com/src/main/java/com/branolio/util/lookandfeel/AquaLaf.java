/*
 * Adapts the macOS Aqua look and feel after it is installed. applyTheme reads Table.font from the
 * new Aqua defaults and spreads it over menu, internal frame and ordinary control keys. It then
 * sets tab title colours on macOS 11 or later, uses the application logo as the dialog icon,
 * installs a transparent panel UI and sets the table stripe colour. On one Java runtime it also
 * registers a toolkit-wide listener for added viewports. It relies on being called after
 * UIManager.setLookAndFeel, so the values it reads come from Aqua rather than the previous look
 * and feel.
 */
package com.branolio.util.lookandfeel;

import com.branolio.common.swing.TabBorder;
import com.branolio.util.laf.transparentpanel.TransparentPanelUI;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeListener;
import java.net.URLClassLoader;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JViewport;
import javax.swing.UIManager;

public class AquaLaf extends LafDescriptor {

    public AquaLaf() {
        super("Aqua", "com.apple.laf.AquaLookAndFeel", false);
    }

    @Override
    public void applyTheme() {
        // Menus, menu items, their accelerators and internal frame titles all get the table font,
        // so they render at one size.
        Object font1 = UIManager.get("Table.font");
        UIManager.put("CheckBoxMenuItem.font", font1);
        UIManager.put("CheckBoxMenuItem.acceleratorFont", font1);
        UIManager.put("InternalFrame.titleFont", font1);
        UIManager.put("InternalFrame.paletteTitleFont", font1);
        UIManager.put("InternalFrame.optionDialogTitleFont", font1);
        UIManager.put("Menu.font", font1);
        UIManager.put("Menu.acceleratorFont", font1);
        UIManager.put("MenuBar.font", font1);
        UIManager.put("MenuItem.font", font1);
        UIManager.put("MenuItem.acceleratorFont", font1);
        UIManager.put("PopupMenu.font", font1);
        UIManager.put("RadioButtonMenuItem.font", font1);
        UIManager.put("RadioButtonMenuItem.acceleratorFont", font1);

        // Ordinary controls, titled borders and option pane text get the same table font as the
        // menus.
        Object font2 = UIManager.get("Table.font");
        UIManager.put("Button.font", font2);
        UIManager.put("CheckBox.font", font2);
        UIManager.put("ComboBox.font", font2);
        UIManager.put("EditorPane.font", font2);
        UIManager.put("FormattedTextField.font", font2);
        UIManager.put("TitledBorder.font", font2);
        UIManager.put("Label.font", font2);
        UIManager.put("OptionPane.messageFont", font2);
        UIManager.put("OptionPane.buttonFont", font2);
        UIManager.put("Panel.font", font2);
        UIManager.put("PasswordField.font", font2);
        UIManager.put("ProgressBar.font", font2);
        UIManager.put("RadioButton.font", font2);
        UIManager.put("ScrollPane.font", font2);
        UIManager.put("Viewport.font", font2);
        UIManager.put("Spinner.font", font2);
        UIManager.put("TabbedPane.font", font2);
        UIManager.put("TextArea.font", font2);
        UIManager.put("TextField.font", font2);
        UIManager.put("TextPane.font", font2);
        UIManager.put("ToggleButton.font", font2);
        UIManager.put("ToolBar.font", font2);

        // This copies Button.font only after it was set to the table font above; moved earlier, it
        // would give icon buttons the stock Aqua button font.
        UIManager.put("IconButton.font", UIManager.get("Button.font"));
        // On macOS 11 or later, selected tab titles are forced to black text with a white shadow.
        if (isModernMacOs()) {
            UIManager.put("TabbedPane.selectedTabTitleNormalColor", Color.BLACK);
            UIManager.put("TabbedPane.selectedTabTitlePressedColor", Color.BLACK);
            UIManager.put("TabbedPane.selectedTabTitleShadowNormalColor", Color.WHITE);
        }

        // One logo image replaces all four option pane message icons, so error, information,
        // question and warning dialogs show the same picture.
        ImageIcon gIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(URLClassLoader.getSystemResource("com/branolio/ui/images/branolio-logo-64.png")));
        UIManager.put("OptionPane.errorIcon", gIcon);
        UIManager.put("OptionPane.informationIcon", gIcon);
        UIManager.put("OptionPane.questionIcon", gIcon);
        UIManager.put("OptionPane.warningIcon", gIcon);
        UIManager.put("SearchField.border", new TabBorder());

        // Each side of the mini view window button gets a 3-pixel empty border.
        UIManager.put("MiniView.windowButtonBorder", BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // The opaque bottom bar is set only when the Java vendor string begins with Apple.
        if (System.getProperty("java.vendor").startsWith("Apple")) {
            UIManager.put("BottomBar.opaque", Boolean.TRUE);
        }

        // Every panel whose UI is created after this point uses TransparentPanelUI.
        UIManager.put("PanelUI", TransparentPanelUI.class.getName());
        UIManager.put("Table.alternateRowColor", new Color(235, 239, 249));

//		on Java 1.6.0_29, drop the content scale factor listeners whenever a viewport is added to a container
        if (System.getProperty("java.runtime.version").startsWith("1.6.0_29")) {
            // The listener is global to the toolkit and sees container events from the whole
            // application. Each time a JViewport is added anywhere, it removes every listener
            // registered for the apple.awt.contentScaleFactor property.
            Toolkit.getDefaultToolkit().addAWTEventListener(
                new AWTEventListener() {
                    @Override
                    public void eventDispatched(java.awt.AWTEvent event) {
                        if (event.getID() == ContainerEvent.COMPONENT_ADDED) {
                            Component component = ((ContainerEvent) event).getChild();
                            if (component instanceof JViewport) {
                                PropertyChangeListener[] listeners = Toolkit.getDefaultToolkit().getPropertyChangeListeners("apple.awt.contentScaleFactor");
                                for (PropertyChangeListener listener : listeners)
                                    Toolkit.getDefaultToolkit().removePropertyChangeListener("apple.awt.contentScaleFactor", listener);
                            }
                        }
                    }
                }, AWTEvent.CONTAINER_EVENT_MASK);
        }
    }

    /**
     * Takes the major version as the text before the first dot. For example, 11.2 gives 11 and
     * returns true, 10.15.7 gives 10 and returns false, and 10.16 passes through the prefix test.
     * A missing property or a non-numeric major part throws inside the try and yields false.
     */
    private static boolean isModernMacOs() {
        String version = System.getProperty("os.version");
        try {
            // "10.16" is treated like macOS 11 or later
            return version.startsWith("10.16") || Integer.parseInt(version.split("\\.")[0]) >= 11;
        } catch (Exception e) {
            return false;
        }
    }
}
