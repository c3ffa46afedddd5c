package com.branolio.common.svg;

import java.util.StringTokenizer;

/**
 * A tokenizer that understands how to read SVG path syntax from a string, one
 * token at a time.
 *
 * <p>
 * This implementations focuses on the path subset of commands, only.
 */
class PathTokenizer {

	private StringTokenizer tokens;

	/**
	 * Constructs a new tokenizer instance starting at the beginning of the
	 * specified path string.
	 *
	 * @param path Path data string.
	 */
	public PathTokenizer(final String path) {
		// Command letters are delimiters that are returned as tokens, so "M10 20" splits into "M",
		// "10", "20". A minus sign is not a delimiter, so numbers must be separated by a space or
		// comma.
		tokens = new StringTokenizer(path.trim(), " ,MmLlHhVvCcSsQqTtAaZz", true);
	}

	/**
	 * Extracts the next token, ignoring space and comma separators, and returns
	 * it.
	 *
	 * @return Read token.
	 */
	private String readToken() {
		String token;

		// Throws NoSuchElementException when only separators remain.
		do {
			token = tokens.nextToken();
		} while (token.equals(" ") || token.equals(","));
		return token;
	}

	/**
	 * Extracts the next token and returns it.
	 *
	 * @return The next token in the stream.
	 */
	public String nextToken() {
		return readToken();
	}

	/**
	 * Reads the next token as a floating point number and returns it.
	 *
	 * @return Read number.
	 */
	public float nextFloat() {
		return Float.parseFloat(readToken());
	}

	/**
	 * Reads the next token as a boolean number (flag) and returns it.
	 *
	 * @return Read flag.
	 */
	public boolean nextFlag() {
		// Any token other than "1" reads as false.
		return readToken().equals("1");
	}

	/**
	 * Tests if there are more tokens available from this tokenizer's string.
	 *
	 * @return True if there are more tokens; false otherwise.
	 */
	public boolean hasMore() {
		return tokens.hasMoreTokens();
	}

}
