package com.branolio.common.export;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads delimited text one record at a time. A field may be wrapped in the text delimiter; inside
 * it the separator and line breaks are kept and a doubled delimiter stands for one. readRecord
 * throws EOFException once the input is used up.
 */
public class CsvReader {

	private final BufferedReader reader;
	private final char separator;
	private final char textDelimiter;
	private final boolean skipEmptyLines;
	private final boolean trimValues;
	private int lineNumber;

	public CsvReader(Reader reader, char separator, char textDelimiter, boolean skipEmptyLines,
			boolean trimValues) {
		this.reader = new BufferedReader(reader);
		this.separator = separator;
		this.textDelimiter = textDelimiter;
		this.skipEmptyLines = skipEmptyLines;
		this.trimValues = trimValues;
	}

	public String[] readRecord() throws IOException {
		String line = reader.readLine();
		while (line != null && skipEmptyLines && line.trim().isEmpty()) {
			lineNumber++;
			line = reader.readLine();
		}
		if (line == null) {
			throw new EOFException("End of the input at line " + lineNumber);
		}
		lineNumber++;
		List<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		int i = 0;
		while (true) {
			if (i >= line.length()) {
				if (!quoted) {
					break;
				}
				// A delimited value goes on over the line break.
				String next = reader.readLine();
				if (next == null) {
					throw new IOException("Unclosed text delimiter at line " + lineNumber);
				}
				lineNumber++;
				value.append('\n');
				line = next;
				i = 0;
				continue;
			}
			char c = line.charAt(i++);
			if (quoted) {
				if (c == textDelimiter) {
					if (i < line.length() && line.charAt(i) == textDelimiter) {
						value.append(c);
						i++;
					} else {
						quoted = false;
					}
				} else {
					value.append(c);
				}
			} else if (c == textDelimiter) {
				// Blanks before the opening delimiter are not part of the value.
				if (value.toString().trim().isEmpty()) {
					value.setLength(0);
				}
				quoted = true;
				wasQuoted = true;
			} else if (c == separator) {
				values.add(finish(value, wasQuoted));
				value.setLength(0);
				wasQuoted = false;
			} else if (!(wasQuoted && trimValues && Character.isWhitespace(c))) {
				value.append(c);
			}
		}
		values.add(finish(value, wasQuoted));
		return values.toArray(new String[values.size()]);
	}

	public String[] readNext() throws IOException {
		return readRecord();
	}

	private String finish(StringBuilder value, boolean wasQuoted) {
		return trimValues && !wasQuoted ? value.toString().trim() : value.toString();
	}

	/**
	 * The number of the last line read, counted from 1.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	public void close() throws IOException {
		reader.close();
	}
}
