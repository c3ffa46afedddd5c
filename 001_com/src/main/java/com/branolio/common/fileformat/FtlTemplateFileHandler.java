/*
 * Format handler for files ending in .ftl or .html that renders them to PDF through
 * FileTemplateRenderer.renderToPdf.
 */
package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.filefilter.SuffixFileFilter;

class FtlTemplateFileHandler extends FileFormat {

	public FtlTemplateFileHandler() {
		super(new SuffixFileFilter(new String[]{".ftl", ".html"}), FileTypes.pdfType);
	}

	/**
	 * params must hold a non-null creator entry; its text is passed on as the creator.
	 */
	@Override
	public void write(Object data, File file, Locale locale, OutputStream os, Map<String, Object> params) throws Exception {
		FileTemplateRenderer.renderToPdf(data, file, locale, os, params.get("creator").toString());
	}
}
