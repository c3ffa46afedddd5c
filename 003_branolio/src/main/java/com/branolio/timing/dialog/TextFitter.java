package com.branolio.timing.dialog;

import java.awt.FontMetrics;

import javax.swing.SwingUtilities;

public class TextFitter {
	
	/**
	 * Well, the name is quite self explanatory. The fit method makes sure the three strings fit
	 * within a specified width. If not, it shrinks the strings proportionally.
	 * 
	 * @param part1 first part
	 * @param part2 second part
	 * @param part3 third part
	 * @param fm font metrics used to measure the text
	 * @param max_width maximum width in pixels
	 * @return the three parts joined by separators, shrunk if needed
	 */
	public static String fitThreeParts(String part1, String part2, String part3, FontMetrics fm, int max_width) {
		
		String separator = " > ";
		String whole = part1 + separator + part2 + separator + part3;
		
		int whole_width = SwingUtilities.computeStringWidth(fm, whole);
		int separator_width = SwingUtilities.computeStringWidth(fm, separator);
		
		// Free space for each part if it is evenly distributed
		int free_width = (max_width - 2 * separator_width) / 3;
		
		// If the whole size is bigger than the max width, proportionally shrink the parts 
		if( whole_width > max_width ) {
			// Example: max_width 100 and separator 10 give free_width 26. Parts of 20, 50 and 40
			// make 130, so 30 must go. Part2 shrinks to 33 and part3 gets what is left, about 27.
			int part1_width = SwingUtilities.computeStringWidth(fm, part1);
			int part2_width = SwingUtilities.computeStringWidth(fm, part2);
			int part3_width = SwingUtilities.computeStringWidth(fm, part3);

			// Calculate the space to be discarded
			int discard_width = whole_width - max_width;
			
			// Calculate the total width of parts that are bigger than their free space
			double parts_width = 0;
			// Only parts wider than their even share split the cut, in proportion to their width.
			// Parts that fit keep their full text.
			if( part1_width > free_width ) parts_width += part1_width; 
			if( part2_width > free_width ) parts_width += part2_width;
			if( part3_width > free_width ) parts_width += part3_width;

			// Start with the strings equal to the original ones and then override the ones that are bigger than the free width
			String result_prefix = part1;
			String result_name = part2;
			String result_suffix = part3;
			
			// Shrink proportionally the strings that are bigger
			if( part1_width > free_width ) {
				// Never shrinks below free_width, so one long part cannot take another's even
				// share.
				int new_prefix_width = (int) Math.max(part1_width * ( 1.0 - discard_width / parts_width ), free_width);
				result_prefix = truncateToWidth(fm, part1, new_prefix_width);
				// In case the space wasn't enough, re-adjust the variables
				parts_width -= part1_width;
				// Subtracts what part1 actually gave up, so part2 covers the rest. parts_width is
				// a double, which keeps the ratio fractional.
				discard_width -= (part1_width - new_prefix_width);
			}
			
			if( part2_width > free_width ) {
				int new_name_width = (int) Math.max(part2_width * ( 1.0 - discard_width / parts_width ), free_width);
				result_name = truncateToWidth(fm, part2, new_name_width);
			}
			
			if( part3_width > free_width ) {
				// The third part takes all the width left after the actual truncated strings,
				// which absorbs rounding and ellipsis width.
				int new_suffix_width = max_width - SwingUtilities.computeStringWidth(fm, result_prefix + separator + result_name + separator);
				result_suffix = truncateToWidth(fm, part3, new_suffix_width);
			}
			
			whole = result_prefix + separator + result_name + separator + result_suffix;
		}
		
		return whole;
	}

	/**
	 * Removes characters from the end of a String and appends "..." until its width is at most maxWidth
	 * @param fm the corresponding FontMetrics to the Graphics being used to draw the text
	 * @param original string to be trimmed
	 * @param maxWidth maximum number of pixels the string is allowed to take
	 * @return the truncated string, or the original one if it fits or no truncation fits
	 */
	private static String truncateToWidth(FontMetrics fm, String original, int maxWidth) {
		
		if( SwingUtilities.computeStringWidth(fm, original) <= maxWidth ) {
			return original;
		}

		// Truncate the original string until the string goes within the maxWidth restriction
		for( int length = original.length(); length > 0; length-- ) {
			// The ellipsis counts toward the width, so the kept prefix is narrower than maxWidth.
			String truncated = original.substring(0, length) + "...";
			if( SwingUtilities.computeStringWidth(fm, truncated) <= maxWidth ) {
				return truncated;
			}
		}

		return original;
	}
	
}
