package com.branolio.common.fileformat;

import freemarker.core.XMLOutputFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * XML output format for the parts of a Word (docx) document. Tabs and newlines become WordprocessingML
 * elements, so values must be written inside an open w:t run.
 */
class DocumentOutputFormat extends ReplacingMarkupOutputFormat<MarkupOutputModel> {
	public static final DocumentOutputFormat INSTANCE = new DocumentOutputFormat();

	/** The format the values written into docx templates report. */
	public static final DocumentOutputFormat MARKUP = INSTANCE;

	private DocumentOutputFormat() {
		super(XMLOutputFormat.INSTANCE, wordEntities());
	}

	private static Map<String, String> wordEntities() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("\t", "</w:t><w:tab/><w:t xml:space=\"preserve\">");
		m.put("\n", "</w:t><w:br/><w:t xml:space=\"preserve\">");
		return m;
	}

	@Override
	public String getName() {
		return "DOCX";
	}

	@Override
	public String getMimeType() {
		return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	}

	@Override
	protected MarkupOutputModel newTemplateMarkupOutputModel(String plainTextContent, String markupContent) {
		return new MarkupOutputModel(plainTextContent, markupContent);
	}
}
