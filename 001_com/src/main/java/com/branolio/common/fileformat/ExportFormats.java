package com.branolio.common.fileformat;

import com.branolio.common.swing.ExtensionFileFilter;
import com.branolio.util.FileTypes;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The formats a template can be exported to. HTML and PDF both take .ftl and .html templates;
 * every other format takes templates of its own file type.
 */
public final class ExportFormats {

	public static final FileFormat HTML = new HtmlTemplateWriter();
	public static final FileFormat PDF = new FtlTemplateFileHandler();
	public static final FileFormat ODT = new OpenDocumentFormat(FileTypes.odtType, "odt");
	public static final FileFormat ODS = new OpenDocumentFormat(FileTypes.odsType, "ods");
	public static final FileFormat DOCX = new StreamFormat();
	public static final FileFormat XML = new StreamFormatHandler();
	public static final FileFormat TEX = new DefaultFormatHandler();
	public static final FileFormat CSV = new TextFormat();
	public static final FileFormat TXT = new StreamExporter(FileTypes.txtType);
	public static final FileFormat IIF = new IifStreamExporter();
	public static final FileFormat QIF = new QifStreamExporter();

	public static final List<FileFormat> ALL = Collections.unmodifiableList(Arrays.asList(
			HTML, PDF, ODT, ODS, DOCX, XML, TEX, CSV, TXT, IIF, QIF));

	private ExportFormats() {
	}

	/**
	 * The format whose file extension is the given name (as stored in the settings), or null.
	 */
	public static FileFormat byName(String extension) {
		for (FileFormat format : ALL) {
			if (format.getDescriptor().getPrimaryExtension().equals(extension)) {
				return format;
			}
		}
		return null;
	}

	/**
	 * Renders the content and styles of an OpenDocument template.
	 */
	private static class OpenDocumentFormat extends FileFormat {
		private final String openDocType;

		OpenDocumentFormat(ExtensionFileFilter type, String openDocType) {
			super(type);
			this.openDocType = openDocType;
		}

		@Override
		public void write(Object obj, File templateFile, Locale locale, OutputStream out, Map<String, Object> params) throws Exception {
			FileTemplateRenderer.renderOpenDocument(obj, templateFile, locale, out, openDocType);
		}
	}
}
