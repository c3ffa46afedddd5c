/*
 * Text field that edits tags as comma-separated text, parsed with Tags.valueOf.
 */
package com.branolio.util.widgets;

import com.branolio.data.Tags;

import javax.swing.JTextField;

public class TagsField extends JTextField 
{  
  public TagsField() 
  {
    super();
  }

  public void setTags(Tags tags) 
  {
    setText(tags.toString());
  }
  
  public Tags getTags()
  {
    return Tags.valueOf(getText());
  }
  
  public void addTag(String tag) 
  {
    String text = getText();
    Tags currentTags = getTags();
    // A tag already present is not added again; e.g. "a,b" plus "c" gives "a,b,c", and an empty
    // field gives "c".
    if (!currentTags.contains(tag))
    {
      if (!currentTags.getTags().isEmpty())
      {
        text += ",";
      }
      text += tag;
    }
    setText(text);
  }
}
