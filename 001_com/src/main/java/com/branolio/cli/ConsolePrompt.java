/*
 * Reads answers to command-line prompts from standard input. Each ask method prints a prompt that
 * shows its default, reads whole lines, returns the default on an empty line, and prints the
 * prompt again for input it cannot accept. The looping methods return the default when input ends
 * instead of failing. askPassword reads from the system console without echo when a console
 * exists, and otherwise falls back to askText.
 */
package com.branolio.cli;

import java.io.Console;
import java.io.File;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

/**
 * Blocking console prompts on System.in. All calls read through one Scanner, so lines that a
 * Scanner has already buffered, as from piped input, are not lost between prompts.
 */
public class ConsolePrompt {
	/**
	 * Created on the first prompt by keyboard() and reused by every later prompt.
	 */
	private static Scanner scanner;

	private static Scanner keyboard() {
		if (scanner == null) {
			scanner = new Scanner(System.in);
		}
		return scanner;
	}
	
	/**
	 * Each constant holds the letter that is shown in the prompt and accepted as the typed answer.
	 */
	public static enum YesNo {
		YES("y"),
		NO("n");
		
		private String value;
		
		YesNo(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
		
		/**
		 * Matches the letters without regard to case; any other text throws, and askYesNo catches
		 * that and prompts again.
		 */
		static YesNo parse(String input) throws IllegalArgumentException {
			if (input.equalsIgnoreCase(YES.getValue())) {
				return YES;
			} else if (input.equalsIgnoreCase(NO.getValue())) {
				return NO;
			} else {
				throw new IllegalArgumentException("Illegal option: " + input);
			}
		}
	}
	
	public static YesNo askYesNo(String message, List<YesNo> values, YesNo def) {
		// Joins the offered letters with the default in upper case; for example values [YES, NO]
		// with def NO give " [y/N]: ".
		String prompt = message + values.stream()
				.map(v -> v.equals(def) ? v.getValue().toUpperCase() : v.getValue())
				.collect(Collectors.joining("/", " [", "]: "));
		System.out.print(prompt);
		Scanner keyboard = keyboard();
		while (keyboard.hasNextLine()) {
			String term = keyboard.nextLine();
			if (term.isEmpty()) {
				return def;
			}
			
			try {
				YesNo option = YesNo.parse(term);
				// An answer that parses but is not offered, such as "n" when values holds only
				// YES, is rejected and the prompt is shown again.
				if (values.contains(option)) {
					return option;
				}
			} catch (IllegalArgumentException e) {
				
			}
			
			System.out.print(prompt);
		}
		
		// Reached only when standard input has no more lines.
		return def;
	}
	
	public static int askChoice(String message, List<String> values, int defaultIdx) {
		String prompt = message + ":\n";
		for (int i = 0; i < values.size(); i++) {
			// Marks the default line with "*"; values ["a", "b"] with defaultIdx 1 give "  0. a"
			// and "* 1. b". defaultIdx is not range-checked, so an out-of-range value marks no
			// line but is still returned on Enter.
			prompt += (i == defaultIdx ? "* " : "  ") + i + ". " +values.get(i) + "\n";
		}
		prompt += "Press <Enter> to use the default option [*], or type selection number [0.." + (values.size() - 1) + "]: ";
		System.out.print(prompt);
		Scanner keyboard = keyboard();
		while (keyboard.hasNextLine()) {
			String term = keyboard.nextLine();
			if (term.isEmpty()) {
				return defaultIdx;
			}
			
			try {
				// NumberFormatException is a subclass of IllegalArgumentException, so non-numeric
				// text falls through to the prompt again, as does a number outside 0..size-1.
				int option = Integer.parseInt(term);
				if (option >= 0 && option < values.size()) {
					return option;
				}
			} catch (IllegalArgumentException e) {
				
			}
			
			System.out.print(prompt);
		}
		
		return defaultIdx;
	}
	
	public static String askText(String message, String defaultValue) {
		// The bracketed default appears only when it is non-empty; an empty line returns
		// defaultValue as given, so null or "" is passed through.
		String prompt = message + ((defaultValue != null && !defaultValue.isEmpty()) ? " [" + defaultValue + "]" :  "");
		prompt += ": ";
		System.out.print(prompt);
		// Reads exactly one line, with no retry loop.
		String term = keyboard().nextLine();

		if (term.isEmpty()) {
			return defaultValue;
		} else {
			return term;
		}
	}
	
	public static int askInt(String message, int defaultValue) {
		String prompt = message + " [" + defaultValue + "]: ";
		System.out.print(prompt);
		Scanner keyboard = keyboard();
		while (keyboard.hasNextLine()) {
			String term = keyboard.nextLine();
			if (term.isEmpty()) {
				return defaultValue;
			}
			
			try {
				return Integer.parseInt(term);
			} catch (IllegalArgumentException e) {
				
			}
			
			System.out.print(prompt);
		}

		return defaultValue;
	}
	
	public static char[] askPassword(String message) {
		Console console = System.console();
		if (console != null) {
			return console.readPassword(message + ": ");
		} else { // no console available, e.g. inside an IDE
			// Input is echoed here. With an empty default, pressing Enter gives an empty array.
			return ConsolePrompt.askText(message, "").toCharArray();
		}
	}
	
	public static File askDirectory(String message, File defaultValue) {
		String prompt = message + " [" + defaultValue.getAbsolutePath() + "]: ";
		System.out.print(prompt);
		Scanner keyboard = keyboard();
		while (keyboard.hasNextLine()) {
			String term = keyboard.nextLine();
			if (term.isEmpty()) {
				return defaultValue;
			}
			
			File directory = new File(term);
			// Only existence is checked, so a path to a regular file is also returned.
			if (directory.exists()) {
				return directory;
			} else {
				System.out.println("The directory '" + directory.getAbsolutePath() + "' doesn't exist.");
				System.out.println();
			}
			
			System.out.print(prompt);
		}

		return defaultValue;
	}
}
