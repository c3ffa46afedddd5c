package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONAware;

/**
 * Stored as one JSON string holding the five fields joined by "^^"; parse reverses it.
 */
public class PdfAttachment implements JSONAware {
   private String name;
   private String fileName;
   private String mimeType;
   private String path;
   private String description;
   private final static String SEPARATOR = "^^";

   public PdfAttachment(String name, String fileName, String mimeType, String path, String description) {
      this.name = name;
      this.fileName = fileName;
      this.mimeType = mimeType;
      this.path = path;
      this.description = description;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getFileName() {
      return fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public String getMimeType() {
      return mimeType;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public String toJSONString() {
      // StringUtils.join writes a null field as empty.
      return "\"" + StringUtils.join(new String[] {
         name,
         fileName,
         mimeType,
         path,
         description
      }, SEPARATOR) + "\"";
   }

   public static PdfAttachment parse(String value) {
      // Adjacent separators count as one, so an empty field leaves fewer than five parts.
      String[] values = StringUtils.splitByWholeSeparator(value, SEPARATOR);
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
         // Any other part count gives a placeholder named by the "none" text, with path
         // "Unspecified".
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
