/*
 * Swing label that shows a field's mapping text and marks it in red with an error icon and tooltip
 * when it is invalid. Every setText call re-runs the check, so the marking follows the text.
 */
package com.branolio.common.csvimport;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;

import java.awt.Color;

import javax.swing.JLabel;

class FieldMappingLabel extends JLabel {

  private CSVField field;

  public FieldMappingLabel(CSVField field) {
    setForeground(Color.GRAY);
    this.field = field;
    refreshValidation();
  }

  @Override
  public void setText(String text) {
    super.setText(text);
    refreshValidation();
  }

  private void refreshValidation() {
    // JLabel's own constructor calls setText before this class assigns field, so this guard skips
    // validation during that early call.
    if (field != null) {
      // A mandatory field with empty text gets the "mandatory" tooltip. Otherwise the text itself
      // is checked against the field's type, and a failure shows the text together with the
      // expected pattern.
      if (field.isMandatory() && getText().isEmpty()) {
        setForeground(Color.RED);
        setIcon(IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-error-16dp.svg", 16, Color.decode("#cf5b56")));
        setToolTipText(I18nSupport.getStringWithFormat("common.action.import.csv.format.mapping.mandatorywarning", new Object[]{I18nSupport.getString(field.getName())}));
      } else {
        try {
          field.getType().validate(getText());
          setForeground(Color.GRAY);
          setIcon(null);
          setToolTipText(null);
        } catch (Exception e) {
          setForeground(Color.RED);
          setIcon(IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-error-16dp.svg", 16, Color.decode("#cf5b56")));
          setToolTipText(I18nSupport.getStringWithFormat("common.action.import.csv.format.mapping.validationwarning", new Object[]{getText(), field.getType().getPattern()}));
        }
      }
    }
  }
}
