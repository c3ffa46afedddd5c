package com.branolio.common.swing;

import javax.swing.JPasswordField;

/**
 * A variant of {@link JPasswordField}. <code>CharArrayPasswordField</code> adds
 * {@link #setChars(char[])} to set the contents from a char[].
 */
public class CharArrayPasswordField extends JPasswordField {

  public CharArrayPasswordField() {
  }

  public CharArrayPasswordField(final int columns) {
    super(columns);
  }

  /**
   * Updates the contents of the field with the string conversion from the
   * <code>char[]</code>.
   */
  public void setChars(final char[] newPassword) {
    // A null array throws NullPointerException, because the char[] overload of String.valueOf is
    // the one called here.
    setText(String.valueOf(newPassword));
  }

}
