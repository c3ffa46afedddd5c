package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * Stored as one JSON string holding the five fields joined by "^^"; parse reverses it.
 */
public class PdfAttachment implements JSONAware {
   private String name;
   private String mimeType;
   private String description;
   private String relationship;
   private String data;
   private final static String SEPARATOR = "^^";

   public PdfAttachment(String name, String mimeType, String description, String relationship, String data) {
      this.name = name;
      this.mimeType = mimeType;
      this.description = description;
      this.relationship = relationship;
      this.data = data;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getMimeType() {
      return mimeType;
   }

   public String getDescription() {
      return description;
   }

   /**
    * The PDF/A-3 relationship of the attached file to the document (Source, Data, Alternative,
    * Supplement or Unspecified).
    */
   public String getRelationship() {
      return relationship;
   }

   /**
    * The template text that renders the attached file.
    */
   public String getData() {
      return data;
   }

   @Override
   public String toJSONString() {
      // StringUtils.join writes a null field as empty.
      return "\"" + JSONValue.escape(StringUtils.join(new String[] {
         name,
         mimeType,
         description,
         relationship,
         data
      }, SEPARATOR)) + "\"";
   }

   public static PdfAttachment parse(String value) {
      // Adjacent separators keep the empty field between them, so empty fields still give five parts.
      String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(value, SEPARATOR);
      if (values.length == 5) {
         return new PdfAttachment(
            values[0],
            values[1],
            values[2],
            values[3],
            values[4]
            );
      }
      else {
         // Any other part count gives a placeholder named by the "none" text, with the
         // relationship "Unspecified".
         return new PdfAttachment(
            I18nSupport.getString("template.pdf.attachment.none"),
               "",
               "",
               "Unspecified",
               ""
            );
      }
   }

   /**
    * The name is the text the link label shows.
    */
   @Override
   public String toString() {
      return name;
   }
}
