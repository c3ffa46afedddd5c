/*
 * Rewrites the .ftl (and, for the 2.6 step, .html) template files directly inside one folder by
 * replacing old property names with new ones through plain text substitution. Each public migrate
 * method lists the matching files and hands each one to its per-file method. That method copies
 * the file to a timestamped backup, reads it whole, applies every pair from the matching static
 * map through replaceOccurrences, and writes the result back over the original. A failure on one
 * file is logged and the loop moves on to the next.
 */
package com.branolio.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateMigration {

	private static Logger logger = LoggerFactory.getLogger(TemplateMigration.class.getName());

	// Property renames applied to templates when migrating them to version 1.11
	static Map<String, String> templateRenames111 = new HashMap<String, String>();

	static {
		// Keys are matched as literal text, not as template syntax, so both the ${...} form and
		// the bare form of a property appear as separate entries.
		templateRenames111.put("invoice.items", "invoice.services");
		templateRenames111.put("project.items", "project.services");
		templateRenames111.put("${item.rate}", "${item.price}");
		templateRenames111.put("${item.regularRate}", "${item.regularPrice}");
		templateRenames111.put("item.rate", "item.price");
		templateRenames111.put("item.rateDiscounted", "item.priceDiscounted");
		templateRenames111.put("${item.units}", "${item.quantity}");
		templateRenames111.put("item.units", "item.quantity");
		templateRenames111.put("${item.regularUnits}", "${item.regularQuantity}");
		templateRenames111.put("item.unitsDiscounted", "item.quantityDiscounted");
		templateRenames111.put("${item.amount}", "${item.total}");
		templateRenames111.put("item.amount", "item.total");
		templateRenames111.put("item.regularAmount", "item.regularTotal");
		templateRenames111.put("${item.service.name}", "${item.itemCategory.name}");
		templateRenames111.put("item.service", "item.itemCategory");
		templateRenames111.put("${expense.amount}", "${expense.total}");
		templateRenames111.put("expense.amount", "expense.total");
		// Whole comparison expressions are rewritten, so item.billing == 1 becomes
		// item.quantityType.id == 0, and the single = spelling for 2 maps to the same == result.
		templateRenames111.put("item.billing == 1", "item.quantityType.id == 0");
		templateRenames111.put("item.billing == 2", "item.quantityType.id == 1");
		templateRenames111.put("item.billing = 2", "item.quantityType.id == 1");
		templateRenames111.put("item.billing == 0", "item.quantityType.id == 100");

	}

	// Property renames applied to templates when migrating them to version 2.6
	static Map<String, String> templateRenames26 = new HashMap<String, String>();
	static {
		templateRenames26.put("invoice.servicesSubtotal", "invoice.serviceItemsSubtotal");
		templateRenames26.put("invoice.productsSubtotal", "invoice.productItemsSubtotal");
		templateRenames26.put("invoice.expensesSubtotal", "invoice.expenseItemsSubtotal");
		templateRenames26.put("invoice.services", "invoice.serviceItems");
		templateRenames26.put("invoice.products", "invoice.productItems");
		templateRenames26.put("invoice.expenses", "invoice.expenseItems");
		templateRenames26.put("project.servicesSubtotal", "project.serviceItemsSubtotal");
		templateRenames26.put("project.productsSubtotal", "project.productItemsSubtotal");
		templateRenames26.put("project.expensesSubtotal", "project.expenseItemsSubtotal");
		templateRenames26.put("project.services", "project.serviceItems");
		templateRenames26.put("project.products", "project.productItems");
		templateRenames26.put("project.expenses", "project.expenseItems");
		templateRenames26.put("item.service", "item.serviceItem");
		templateRenames26.put("item.product", "item.productItem");
		templateRenames26.put("item.expense", "item.expenseItem");

	}

	public static void migrateTemplates111(File templatesFolder) {
		// The .ftl suffix check skips backups, because their names end in .old, so they are not
		// migrated again on a later run.
		File[] files = templatesFolder.listFiles((java.io.FileFilter) new SuffixFileFilter(".ftl"));
		for (File file : files) {
			try {
				migrateFile111(file);
			} catch (Exception e1) {
				// Catching per file lets the remaining templates still be migrated after one
				// fails.
				logger.warn("Failed to migrate template compatible with version 1.11", e1);
			}
		}
	}

	private static void migrateFile111(File file) throws Exception {
		// The backup is written before the file is read or changed, so if the rewrite fails, the
		// untouched copy already exists.
		FileUtils.copyFile(file, backupFile(file)); // Making a backup
		String content = FileUtils.readFileToString(file);

		// Replacing properties
		for (String key : templateRenames111.keySet()) {
			// Keys are applied in HashMap iteration order, which is not defined, and each pass
			// works on the text left by the pass before.
			content = replaceOccurrences(content, key, templateRenames111.get(key));
		}
		FileUtils.writeStringToFile(file, content);
	}

	public static void migrateTemplates26(File templatesFolder) {
		// Unlike the 1.11 step, this one also accepts .html files.
		File[] files = templatesFolder.listFiles((java.io.FileFilter)
				new OrFileFilter(new SuffixFileFilter(".ftl"), new SuffixFileFilter(".html")));
		for (File file : files) {
			try {
				migrateFile26(file);
			} catch (Exception e1) {
				logger.warn("Failed to migrate template compatible with version 2.6", e1);
			}
		}
	}

	private static void migrateFile26(File file) throws Exception {
		FileUtils.copyFile(file, backupFile(file)); // Making a backup
		String content = FileUtils.readFileToString(file);

		// Replacing properties
		for (String key : templateRenames26.keySet()) {
			content = replaceOccurrences(content, key, templateRenames26.get(key));
		}
		FileUtils.writeStringToFile(file, content);
	}

	private static File backupFile(File file) {
		// A name such as invoice.ftl gets a backup named invoice.ftl.<yyyy-MM-dd-HH-mm-ss>.old,
		// placed in the same folder.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		String newName = file.getName() + "." + timestamp + ".old";
		File backup = new File(file.getParentFile(), newName);
		return backup;
	}

	/**
	 * Replaces every non-overlapping occurrence of find, from left to right, by copying the text
	 * between matches and then the replacement. Each search resumes after the end of the previous
	 * match, so inserted text is never searched again.
	 */
	private static String replaceOccurrences(String source, String find, String replace) {
		int start = source.indexOf(find);

		if (start == -1) {
			// When there is no match, the source string is returned as it is.
			return source;
		}

		int length = find.length();
		char[] s = source.toCharArray();
		StringBuffer sb = new StringBuffer();
		int old = 0;

		// For source "a.item.rate b" with find "item.rate": start=2, so "a." and then the
		// replacement are appended, old becomes 11, the next search returns -1, and the loop ends.
		while (start != -1) {
			sb.append(s, old, start - old);
			sb.append(replace);
			old = start + length;
			start = source.indexOf(find, old);
		}

		// Appends the tail after the last match (" b" in the example).
		sb.append(s, old, s.length - old);

		return sb.toString();
	}

}
