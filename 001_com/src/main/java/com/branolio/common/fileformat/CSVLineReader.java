package com.branolio.common.fileformat;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records that {@link CsvWriter} writes: fields split by the delimiter, a field wrapped
 * in the quote character may hold delimiters, line breaks and doubled quotes.
 */
public class CSVLineReader {
	private final BufferedReader reader;
	private final char delimiter;
	private final char quoteChar;
	private final boolean trimValues;
	private final boolean skipBlankLines;
	private int lineNumber = 0;

	public CSVLineReader(Reader reader, char delimiter, char quote, boolean trim, boolean skipBlankLines) {
		this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
		this.delimiter = delimiter;
		this.quoteChar = quote;
		this.trimValues = trim;
		this.skipBlankLines = skipBlankLines;
	}

	/**
	 * @return the fields of the next record
	 * @throws EOFException when no record is left
	 */
	public String[] readRecord() throws IOException {
		String line = reader.readLine();
		lineNumber++;
		while (line != null && skipBlankLines && line.trim().isEmpty()) {
			line = reader.readLine();
			lineNumber++;
		}
		if (line == null) {
			throw new EOFException();
		}
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		int i = 0;
		while (true) {
			if (i >= line.length()) {
				if (!quoted) {
					break;
				}
				// A quoted field goes on over the line break.
				String next = reader.readLine();
				if (next == null) {
					break;
				}
				lineNumber++;
				field.append('\n');
				line = next;
				i = 0;
				continue;
			}
			char c = line.charAt(i++);
			if (quoted) {
				if (c == quoteChar) {
					if (i < line.length() && line.charAt(i) == quoteChar) {
						field.append(quoteChar);
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == quoteChar && field.toString().trim().isEmpty()) {
				field.setLength(0);
				quoted = true;
				wasQuoted = true;
			} else if (c == delimiter) {
				fields.add(value(field, wasQuoted));
				field.setLength(0);
				wasQuoted = false;
			} else {
				field.append(c);
			}
		}
		fields.add(value(field, wasQuoted));
		return fields.toArray(new String[fields.size()]);
	}

	private String value(StringBuilder field, boolean wasQuoted) {
		String value = field.toString();
		return trimValues && !wasQuoted ? value.trim() : value;
	}

	/**
	 * @return the line on which the last record read ends, counted from 1
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	public void close() throws IOException {
		reader.close();
	}
}
