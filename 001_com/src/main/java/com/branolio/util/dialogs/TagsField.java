/*
 * Text field that shows Tags as text and appends a new tag after a comma, leaving the text
 * unchanged when the tag is already present.
 */
package com.branolio.util.dialogs;

import com.branolio.common.swing.LimitedTextField;
import com.branolio.data.Tags;

public class TagsField extends LimitedTextField {
  public void setTags(Tags tags) {
    setText(tags.toString());
  }
  
  public Tags getTags() {
    return Tags.valueOf(getText());
  }
  
  public void addTag(String tag) {
    String text = getText();
    Tags tags = getTags();
    if (!tags.contains(tag)) {
      if (!tags.getTags().isEmpty())
        text += ",";
      text += tag;
    }
    setText(text);
  }
}
