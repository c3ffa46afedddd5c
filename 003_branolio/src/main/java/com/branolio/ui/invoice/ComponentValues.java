/*
 * Converts the values of supported Swing components to and from plain objects, so a component's
 * state can be read with getValue2 and later written back with setValue2. Both methods test the
 * component type in the same order and use matching formats: booleans for check boxes and radio
 * buttons, text for text components, dot-decimal numbers for spinners, a file property for link
 * labels and a hex color for other labels. A component of any other type gives null on read and is
 * left untouched on write.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.ColorDotIcon;
import com.branolio.common.swing.JXLinkLabel;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

class ComponentValues {
    /** Extracts the value of a supported component. */
    public static Object getValue2(JComponent c) {
        if (c instanceof JCheckBox) {
            return ((JCheckBox) c).isSelected();
        } else if (c instanceof JRadioButton) {
            return ((JRadioButton) c).isSelected();
        } else if (c instanceof JComboBox) {
            return ((JComboBox) c).getSelectedItem().toString();
        } else if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        } else if (c instanceof JSpinner) {
            final JSpinner spinner = (JSpinner) c;
            // Uses the US locale without grouping so the decimal separator is always a dot and
            // 1000 stays "1000", which Float.parseFloat in setValue2 reads back. For example, 12.5
            // gives "12.5".
            NumberFormat format = NumberFormat.getInstance(Locale.US);
            format.setGroupingUsed(false);
            return format.format(spinner.getValue());
        } else if (c instanceof JXLinkLabel) {
            // This test comes before the JLabel one. A JLabel that reaches the next branch must
            // carry a ColorDotIcon, or the cast fails.
            return ((JXLinkLabel) c).getClientProperty("file");
        } else if (c instanceof JLabel) {
            final Icon icon = ((JLabel) c).getIcon();
            return toHex(((ColorDotIcon) icon).getColor());
        }

        return null;
    }

    private static String toHex(Color col) {
        // getRGB packs alpha, red, green and blue, so an opaque color gives eight hex digits and
        // dropping the first two removes the alpha. Example: pure red gives ffff0000, so the
        // result is #ff0000, which Color.decode in setValue2 reads back.
        String hex = Integer.toHexString(col.getRGB());
        return "#" + hex.substring(2, hex.length());
    }

    /** Sets a value for a supported component. */
    public static void setValue2(JComponent c, Object value) {
        if (c instanceof JCheckBox) {
            ((JCheckBox) c).setSelected(Boolean.valueOf(value.toString()));
        } else if (c instanceof JRadioButton) {
            ((JRadioButton) c).setSelected(Boolean.valueOf(value.toString()));
        } else if (c instanceof JComboBox) {
            final JComboBox combo  = (JComboBox) c;
            final Object   oldItem = combo.getSelectedItem();
            // The currently selected item decides how a stored string becomes an item again. For
            // enum-backed combos the name goes through valueOf, for example "Letter" becomes
            // PaperSize.Letter; other combos get the value as passed.
            if (oldItem instanceof PageOrientation) {
                combo.setSelectedItem(PageOrientation.valueOf(value.toString()));
            } else if (oldItem instanceof PaperSize) {
                combo.setSelectedItem(PaperSize.valueOf(value.toString()));
            } else {
                combo.setSelectedItem(value);
            }
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).setText(value.toString());
        } else if (c instanceof JSpinner) {
            JSpinner spinner = (JSpinner) c;
            // Parses the dot-decimal text produced by getValue2, for example "12.5" becomes 12.5f.
            // Text that is not a number throws NumberFormatException.
            float    fValue  = Float.parseFloat(value.toString());
            spinner.setValue(fValue);
        } else if (c instanceof JXLinkLabel) {
            ((JXLinkLabel) c).putClientProperty("file", value.toString());
            ((JXLinkLabel) c).setText(value.toString());
        } else if (c instanceof JLabel) {
            Color color = Color.decode(value.toString());
            ((JLabel) c).setIcon(new ColorDotIcon(color));
        }
    }
}
