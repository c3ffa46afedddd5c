/*
 * Defines shared file filter constants. Each ExtensionFileFilter pairs one file extension with a
 * display description. The two Commons IO WildcardFileFilter constants accept a file whose name
 * matches any of their glob patterns. All constants are built once, when the class is loaded, and
 * other code reads them directly.
 */
package com.branolio.util;

import java.io.FileFilter;

import com.branolio.common.swing.ExtensionFileFilter;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * File formats.
 */
public class FileFormats {

  /**
   * The constructor is private, so the class is never instantiated and only holds its constants.
   */
  private FileFormats() {
  }

  public static final ExtensionFileFilter FTL_FORMAT = new ExtensionFileFilter("ftl", "FTL");
  public static final ExtensionFileFilter HTML_FORMAT = new ExtensionFileFilter("html", "HTML");
  public static final ExtensionFileFilter TXT_FORMAT = new ExtensionFileFilter("txt", "Text");
  public static final ExtensionFileFilter QIF_FORMAT = new ExtensionFileFilter("qif", "Quicken");
  public static final ExtensionFileFilter IIF_FORMAT = new ExtensionFileFilter("iif", "QuickBooks");
  public static final ExtensionFileFilter CSV_FORMAT = new ExtensionFileFilter("csv", "Text CSV");
  public static final ExtensionFileFilter JSON_FORMAT = new ExtensionFileFilter("json", "Text JSON");
  public static final ExtensionFileFilter XLS_FORMAT = new ExtensionFileFilter("xls", "Microsoft Excel");
  public static final ExtensionFileFilter PDF_FORMAT = new ExtensionFileFilter("pdf", "Adobe PDF");
  public static final ExtensionFileFilter DAT_FORMAT = new ExtensionFileFilter("dat", "License");
  public static final ExtensionFileFilter XML_FORMAT = new ExtensionFileFilter("xml", "XML");
  public static final ExtensionFileFilter ODT_FORMAT = new ExtensionFileFilter("odt", "OpenDocument Text");
  public static final ExtensionFileFilter ODS_FORMAT = new ExtensionFileFilter("ods", "OpenDocument Spreadsheet");
  public static final ExtensionFileFilter DOCX_FORMAT = new ExtensionFileFilter("docx", "Microsoft Word 2007");
  public static final ExtensionFileFilter TEX_FORMAT = new ExtensionFileFilter("tex", "TeX Document");
  public static final ExtensionFileFilter ICS_FORMAT = new ExtensionFileFilter("ics", "iCalendar");
  /**
   * The two backup formats share the same description text, so only the extension tells them
   * apart.
   */
  public static final ExtensionFileFilter FRO_FORMAT = new ExtensionFileFilter("fro", "Timesheet Backup");
  public static final ExtensionFileFilter ZIP_FORMAT = new ExtensionFileFilter("zip", "Timesheet Backup");
  
  /**
   * WildcardFileFilter compares names case-sensitively by default, so "index.html" is accepted but
   * "index.HTML" is not. A name matching any one pattern is enough.
   */
  public static final FileFilter HTML_OR_FTL_FILTER = new WildcardFileFilter(new String[] { "*.html", "*.ftl" } );
  /**
   * This list covers the HTML and FTL patterns plus other document extensions. It leaves out csv,
   * json, xls, pdf, dat, ics, fro and zip even though those formats are defined above.
   */
  public static final FileFilter TEXT_FORMATS_FILTER = new WildcardFileFilter(new String[] { "*.html", "*.ftl", "*.txt", "*.iif", "*.qif", "*.xml", "*.odt", "*.ods", "*.docx", "*.tex"} );

}
