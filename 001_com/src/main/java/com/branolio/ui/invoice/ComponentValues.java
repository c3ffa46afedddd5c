/*
 * Converts between Swing input components and plain values so that form settings can be read out
 * and written back. getValue picks a branch by the component's runtime type and returns a Boolean,
 * a String or a stored client-property object. setValue takes a value and uses its string form to
 * restore the same kind of component. JXLinkLabel is tested before JLabel, so a link label takes
 * its own branch even if it is also a JLabel.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.ColorDotIcon;
import com.branolio.common.swing.JXLinkLabel;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

class ComponentValues {

   public static Object getValue(JComponent component) {
      if (component instanceof JCheckBox) {
         return ((JCheckBox)component).isSelected();
      }
      if (component instanceof JRadioButton) {
         return ((JRadioButton)component).isSelected();
      }
      if (component instanceof JComboBox) {
         return ((JComboBox)component).getSelectedItem().toString();
      }
      if (component instanceof JTextComponent) {
         return ((JTextComponent)component).getText();
      }
      if (component instanceof JSpinner) {
         // The US locale without grouping gives a form that Float.parseFloat in setValue reads
         // back, e.g. 1234.5 becomes "1234.5", not "1,234.5".
         NumberFormat format = NumberFormat.getInstance(Locale.US);
         format.setGroupingUsed(false);
         return format.format(((JSpinner)component).getValue());
      }
      if (component instanceof JXLinkLabel) {
         return component.getClientProperty("object");
      }
      if (component instanceof JLabel) {
         // Any other JLabel is expected to carry a ColorDotIcon; its colour is returned as a hex
         // string, which setValue turns back into a colour with Color.decode.
         ColorDotIcon icon = (ColorDotIcon)((JLabel)component).getIcon();
         String hexColor = toHex(icon.getColor());
         return hexColor;
      }

      return null;
   }

   private static String toHex(Color color) {
      // getRGB packs alpha into the top byte, so opaque red gives "ffff0000", and dropping the
      // first two characters leaves "#ff0000".
      String hexColor = Integer.toHexString(color.getRGB());
      return "#" + hexColor.substring(2, hexColor.length());
   }

   public static void setValue(JComponent component, Object value) {
      if (component instanceof JCheckBox) {
         ((JCheckBox)component).setSelected(Boolean.valueOf(value.toString()));
      }
      else if (component instanceof JRadioButton) {
         ((JRadioButton)component).setSelected(Boolean.valueOf(value.toString()));
      }
      else if (component instanceof JComboBox) {
         JComboBox combo = (JComboBox)component;
         Object comboValue = combo.getSelectedItem();
         // The type of the current selection decides how the string is converted: enum items are
         // looked up by name, e.g. "Letter" becomes PageSize.Letter, and other items are selected
         // as given.
         if (comboValue instanceof PageOrientation) {
            combo.setSelectedItem(PageOrientation.valueOf(value.toString()));
         }
         else if (comboValue instanceof PageSize) {
            combo.setSelectedItem(PageSize.valueOf(value.toString()));
         }
         else {
            combo.setSelectedItem(value);
         }
      }
      else if (component instanceof JTextComponent) {
         ((JTextComponent)component).setText(value.toString());
      }
      else if (component instanceof JSpinner) {
         ((JSpinner)component).setValue(Float.parseFloat(value.toString()));
      }
      else if (component instanceof JXLinkLabel) {
         Object componentClass = component.getClientProperty("class");
         // Only when the label's "class" property equals this exact string is the value parsed as
         // a PdfAttachment; the parsed object is stored and its name is shown.
         if (componentClass != null &&
             componentClass.equals("com.branolio.ui.invoice.F")) {
            PdfAttachment newValue = PdfAttachment.parse(value.toString());
            component.putClientProperty("object", newValue);
            ((JXLinkLabel)component).setText(newValue.toString());
         }
         else {
            // Other link labels store the value unchanged and display its string form.
            component.putClientProperty("object", value);
            ((JXLinkLabel)component).setText(value.toString());
         }
      }
      else if (component instanceof JLabel) {
         ((JLabel)component).setIcon(new ColorDotIcon(Color.decode(value.toString())));
      }
   }

}
