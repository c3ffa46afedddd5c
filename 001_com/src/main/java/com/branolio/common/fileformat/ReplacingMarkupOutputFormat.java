/*
 * Markup output format that takes its name, MIME type and legacy built-in handling from a delegate
 * format. It post-processes the delegate's escaped text with a table of string replacements.
 * Subclasses supply the delegate, the table and the output model.
 */
package com.branolio.common.fileformat;

import freemarker.core.CommonMarkupOutputFormat;
import freemarker.core.CommonTemplateMarkupOutputModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

abstract class ReplacingMarkupOutputFormat<MO extends CommonTemplateMarkupOutputModel> extends CommonMarkupOutputFormat<MO> {
	private CommonMarkupOutputFormat delegate;
	private Map<String, String> replacements;

	public ReplacingMarkupOutputFormat(CommonMarkupOutputFormat delegate, Map<String, String> replacements) {
		this.delegate = delegate;
		this.replacements = replacements;
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public String getMimeType() {
		return delegate.getMimeType();
	}

	/**
	 * Escapes into a buffer first, so the replacements apply to the whole escaped value, the same
	 * as in escapePlainText.
	 */
	@Override
	public void output(String textToEsc, Writer out) throws IOException, TemplateModelException {
		StringWriter sw = new StringWriter();
		delegate.output(textToEsc, sw);
		out.write(applyReplacements(sw.toString()));
	}

	@Override
	public String escapePlainText(String textToEsc) throws TemplateModelException {
		return applyReplacements(delegate.escapePlainText(textToEsc));
	}

	/**
	 * Keys are regular expressions and values are replacement strings for String.replaceAll, so $
	 * and backslash in a value have special meaning.
	 */
	private String applyReplacements(String text) {
		for (Map.Entry<String, String> replacement : replacements.entrySet()) {
			text = text.replaceAll(replacement.getKey(), replacement.getValue());
		}

		return text;
	}

	@Override
	public boolean isLegacyBuiltInBypassed(String builtInDirectiveName) throws TemplateModelException {
		return delegate.isLegacyBuiltInBypassed(builtInDirectiveName);
	}
}
