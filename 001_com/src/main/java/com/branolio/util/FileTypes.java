/*
 * Provides shared file-type descriptors for file choosers and filters. Each ExtensionFileFilter
 * constant is built from an extension, a display label and a MIME type string. supportedFileFilter
 * is a commons-io wildcard filter for listing matching files.
 */
package com.branolio.util;

import java.io.FileFilter;

import org.apache.commons.io.filefilter.WildcardFileFilter;

import com.branolio.common.swing.ExtensionFileFilter;

public class FileTypes
{
  /**
   * Private so the class serves only as a holder of constants.
   */
  private FileTypes()
  {
  }

  public static final ExtensionFileFilter ftlType = new ExtensionFileFilter("ftl", "FTL", "text/ftl");
  public static final ExtensionFileFilter htmlType = new ExtensionFileFilter("html", "HTML", "text/html");
  public static final ExtensionFileFilter txtType = new ExtensionFileFilter("txt", "Text", "text/plain");
  public static final ExtensionFileFilter qifType = new ExtensionFileFilter("qif", "Quicken", "text/qif");
  public static final ExtensionFileFilter iifType = new ExtensionFileFilter("iif", "QuickBooks", "text/iif");
  public static final ExtensionFileFilter csvType = new ExtensionFileFilter("csv", "Text CSV", "text/csv");
  public static final ExtensionFileFilter jsonType = new ExtensionFileFilter("json", "Text JSON", "application/json");
  public static final ExtensionFileFilter xlsType = new ExtensionFileFilter("xls", "Microsoft Excel 97-2003", "application/vnd.ms-excel");
  public static final ExtensionFileFilter xlsxType = new ExtensionFileFilter("xlsx", "Microsoft Excel 2007-2013", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
  public static final ExtensionFileFilter pdfType = new ExtensionFileFilter("pdf", "Adobe PDF", "application/pdf");
  /**
   * The license descriptor uses the generic dat extension and a binary octet-stream type.
   */
  public static final ExtensionFileFilter licenseType = new ExtensionFileFilter("dat", "License", "application/octet-stream");
  public static final ExtensionFileFilter xmlType = new ExtensionFileFilter("xml", "XML", "text/xml");
  public static final ExtensionFileFilter odtType = new ExtensionFileFilter("odt", "OpenDocument Text", "application/vnd.oasis.opendocument.text");
  public static final ExtensionFileFilter odsType = new ExtensionFileFilter("ods", "OpenDocument Spreadsheet", "application/vnd.oasis.opendocument.spreadsheet");
  public static final ExtensionFileFilter docxType = new ExtensionFileFilter("docx", "Microsoft Word 2007-2013", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
  public static final ExtensionFileFilter texType = new ExtensionFileFilter("tex", "TeX Document", "application/x-tex");
  public static final ExtensionFileFilter icsType = new ExtensionFileFilter("ics", "iCalendar", "text/calendar");
  public static final ExtensionFileFilter jksType = new ExtensionFileFilter("jks", "Java KeyStore", "application/x-java-keystore");
  /**
   * froType and zipType share the same label and MIME type and differ only in their extension.
   */
  public static final ExtensionFileFilter froType = new ExtensionFileFilter("fro", "Tallyworks Backup", "application/zip");
  public static final ExtensionFileFilter zipType = new ExtensionFileFilter("zip", "Tallyworks Backup", "application/zip");

  /**
   * Covers only html, ftl, txt, iif, qif, xml, csv, odt, ods, docx and tex; pdf, json, xls, xlsx,
   * dat, ics, jks, fro and zip do not match. A WildcardFileFilter built from patterns alone
   * matches case-sensitively, so report.html passes but REPORT.HTML does not. As a
   * java.io.FileFilter it can be passed straight to File.listFiles.
   */
  public static final FileFilter supportedFileFilter = new WildcardFileFilter(new String[]{"*.html", "*.ftl",
                                                                                          "*.txt", "*.iif",
                                                                                          "*.qif", "*.xml",
                                                                                          "*.csv", "*.odt",
                                                                                          "*.ods", "*.docx", "*.tex"});
}
