/*
 * Writes delimited text one field at a time. writeField adds the delimiter only when a field
 * already precedes it in the current record, and endRecord ends the line. A value containing the
 * quote character is wrapped, with each inner quote doubled; otherwise it is wrapped when the
 * mode, a space, the delimiter, CR or LF call for it. After close, every write throws
 * IllegalArgumentException.
 */
package com.branolio.common.fileformat;

import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter {
	static final boolean DEBUG = false;

	/**
	 * Records end with CRLF whatever the platform's line separator.
	 */
	private static final String NEWLINE = "\r\n";

	// Quote mode: 2 quotes every field, 1 also quotes fields containing spaces.
	// Fields containing the delimiter are always quoted.
	private int quoteMode;

	// The delimiter is the character that seperates fields.
	private char delimiter;

	// Quote is the character used to wrap values containing the delimiter or the quote
	private char quoteChar;
	private final boolean trimValues;
	private PrintWriter writer;
	/**
	 * True once a field is written in the current record; endRecord resets it so the next record
	 * starts without a leading delimiter.
	 */
	private boolean afterField = false;

	public CsvWriter(Writer writer) {
		this(writer, 1, ',', '"', true);
	}

	public CsvWriter(Writer writer, int mode, char delimiter, char quote, boolean trim) {
		if (writer instanceof PrintWriter) {
			this.writer = (PrintWriter) writer;
		} else {
			this.writer = new PrintWriter(writer);
		}

		if (this.writer == null) {
			throw new IllegalArgumentException("invalid Writer");
		}

		quoteMode = mode;
		this.delimiter = delimiter;
		quoteChar = quote;
		trimValues = trim;
	}

	public void close() {
		if (writer != null) {
			writer.close();
			// Clearing the writer makes a second close do nothing and makes later writes fail.
			writer = null;
		}
	}

	public void endRecord() {
		if (writer == null) {
			throw new IllegalArgumentException("attempt to use a closed CSVWriter");
		}

		writer.write(NEWLINE);
		afterField = false;
	}

	public void writeField(String value) {
		if (writer == null) {
			throw new IllegalArgumentException("attempt to use a closed CSVWriter");
		}

		// A null value ends the record rather than writing an empty field.
		if (value == null) {
			endRecord();
		} else {
			if (afterField) {
				writer.write(delimiter);
			}

			if (trimValues) {
				// Trimming comes before the quoting tests, so in mode 1 the value "  a " is
				// written as a, unquoted.
				value = value.trim();
			}

			// Example: say "hi" is written as "say ""hi""", with the whole value wrapped and each
			// inner quote doubled.
			if (value.indexOf(quoteChar) >= 0) {
				writer.write(quoteChar);
				final int length = value.length();

				for (int i = 0; i < length; i++) {
					final char c = value.charAt(i);

					if (c == quoteChar) {
						writer.write(quoteChar);
						writer.write(quoteChar);
					} else {
						writer.write(c);
					}
				}

				writer.write(quoteChar);
			} else if (((quoteMode == 2) || ((quoteMode == 1) && (value.indexOf(' ') >= 0)) || (value.indexOf(delimiter) >= 0) || (value.indexOf('\n') >= 0) || (value.indexOf('\r') >= 0))) {
				writer.write(quoteChar);
				writer.write(value);
				writer.write(quoteChar);
			} else {
				writer.write(value);
			}

			afterField = true;
		}
	}
}
