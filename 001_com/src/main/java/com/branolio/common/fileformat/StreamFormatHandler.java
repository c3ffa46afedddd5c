/*
 * XML file format that hands the object, its template file, locale and stream to
 * FileTemplateRenderer.
 */
package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

class StreamFormatHandler extends FileFormat
{
	public StreamFormatHandler()
	{
		// The xml file type serves as both the file filter and the descriptor.
		super(FileTypes.xmlType);
	}

	@Override
	public void write(Object object, File templateFile, Locale locale, OutputStream out, 
			Map<String, Object> params) throws Exception 
	{
		FileTemplateRenderer.renderXmlFile(object, templateFile, locale, out);
	}
}
