/*
 * Exports the rows of a Swing JTable to a one-sheet Excel workbook through the jxl library.
 * exportTable creates the workbook file, rebuilds the shared static cell formats from the given
 * date and date-time formats, writes the sheet and closes the workbook even when writing fails.
 * writeTable reads these static formats, so initFormats has to run first, and the currency format
 * cache is emptied on every export. Column headers fill sheet row 0, and table row r lands in
 * sheet row r+1.
 */
package com.branolio.common.fileformat;

import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelExporter {

	private static WritableCellFormat floatFormat;
	private static WritableCellFormat integerFormat;
	private static WritableCellFormat dateFormat;
	private static WritableCellFormat timeFormat;
	/**
	 * Keyed by currency code, so each currency builds its jxl format once per export.
	 */
	private static Map<String, WritableCellFormat> currencyFormats;
	
	private ExcelExporter() {
	}

	public static void exportTable(File fileToExport, JTable table, String sheetName, DateFormat dateTimeFormatSource, DateFormat dateFormatSource) throws IOException, WriteException {

		WritableWorkbook workbook = Workbook.createWorkbook(fileToExport);
		try {
			initFormats(dateTimeFormatSource, dateFormatSource);
			WritableSheet sheet1 = workbook.createSheet(sheetName, 0);
			// Whether the date-time pattern has a seconds field decides how Duration columns are
			// printed.
			writeTable(sheet1, table, TimeFormats.hasSecondsField(dateTimeFormatSource));
			workbook.write();
		} finally {
			workbook.close();
		}
	}
	
	private static void initFormats(DateFormat dateTimeFormatSource, DateFormat dateFormatSource) {
		ExcelExporter.floatFormat = new WritableCellFormat(NumberFormats.FLOAT);
		ExcelExporter.integerFormat = new WritableCellFormat(NumberFormats.INTEGER);
		// A SimpleDateFormat source lends its pattern to Excel, e.g. dd.MM.yyyy; any other
		// DateFormat falls back to yyyy/MM/dd, or to HH:mm for the date-time source.
		if (dateFormatSource instanceof SimpleDateFormat) dateFormat = new WritableCellFormat(new jxl.write.DateFormat(((SimpleDateFormat)dateFormatSource).toPattern()));
		else dateFormat = new WritableCellFormat(new jxl.write.DateFormat("yyyy/MM/dd"));
		if (dateTimeFormatSource instanceof SimpleDateFormat) timeFormat = new WritableCellFormat(new jxl.write.DateFormat(((SimpleDateFormat)dateTimeFormatSource).toPattern()));
		else timeFormat = new WritableCellFormat(new jxl.write.DateFormat("HH:mm"));
		currencyFormats = new HashMap<String, WritableCellFormat>();
	}
	
	/**
	 * Write the content of the table to the provided WritableSheet.
	 * 
	 * @param sheet1 the sheet to write to
	 * @param table the table whose columns and rows are written
	 * @param isTimeDuration passed on when formatting duration values
	 * @throws IOException
	 * @throws WriteException
	 */
	public static void writeTable(WritableSheet sheet1, JTable table, boolean isTimeDuration) throws IOException, WriteException {

		// write column names
		for (int col = 0; col < table.getColumnCount(); col++) {
			Label label = new Label(col, 0, table.getColumnName(col));
			sheet1.addCell(label);
		}

		// write content
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int col = 0; col < table.getColumnCount(); col++) {

				Object obj = table.getValueAt(row, col);
				// The branch is chosen by the declared column class, not the runtime class of the
				// value, so a Long in an Object column is written as text via toString.
				Class<?> cls = table.getColumnClass(col);

				// Null cells become empty labels whatever the column class.
				if (obj == null) {
					Label label = new Label(col, row+1, "");
					sheet1.addCell(label);
				}
				// The cell type is chosen by the column class
				else if (cls.equals(BigDecimal.class)) {
					BigDecimal bd = (BigDecimal) obj;
					// doubleValue keeps about 15 significant digits, so 12345678.9 is written as
					// 12345678.9.
					jxl.write.Number number = new jxl.write.Number(col, row+1, bd.doubleValue(), floatFormat);
					sheet1.addCell(number);
				}
				else if (cls.equals(Integer.class) || cls.equals(Long.class) || cls.equals(Short.class) || cls.equals(Byte.class)) {
					Number number = (Number) obj;
					// longValue keeps Long values above 2147483647 intact.
					jxl.write.Number num = new jxl.write.Number(col, row+1, number.longValue(), integerFormat);
					sheet1.addCell(num);
				}
				else if (cls.equals(Money.class)) {
					Money m = (Money)obj;
					Currency currency = m.getCurrency();

					jxl.write.Number n = new jxl.write.Number(col, row+1, m.getAmount().doubleValue(), currencyFormat(currency));
					sheet1.addCell(n);
				}
				else if (cls.equals(MoneyBag.class)) {
					MoneyBag mb = (MoneyBag)obj;
					// Only a bag holding exactly one currency becomes a numeric cell; a bag with
					// zero or several currencies is written as the bag's text.
					if (mb.getCurrencies().size() == 1) {
						Money[] array = mb.contents().toArray(new Money[0]);
						Money m = array[0];
						Currency currency = m.getCurrency();
						jxl.write.Number n = new jxl.write.Number(col, row+1, m.getAmount().doubleValue(), currencyFormat(currency));
						sheet1.addCell(n);
					} else {
						String s = mb.toString();
						Label l = new Label(col, row+1, s);
						sheet1.addCell(l);
					}
				}
				else if (cls.equals(Date.class)) {
					Date date = (Date) obj;
					DateTime dt = new DateTime(col, row+1, date, dateFormat);
					sheet1.addCell(dt);
				}
				else if (cls.equals(DateCopy.class)) {
					Date date = (Date) obj;
					DateTime dt = new DateTime(col, row + 1, date, timeFormat);
					sheet1.addCell(dt);
				}
				else if (cls.equals(Duration.class)) {
					// Durations go in as text from TimeFormats.formatClock, not as numeric cells.
					Duration duration = (Duration) obj;
					Label dt = new Label(col, row+1, TimeFormats.formatClock(duration.getSeconds(), isTimeDuration));
					sheet1.addCell(dt);
				}
				else if (cls.equals(File.class)) {
					// File values become hyperlinks to the file rather than cells.
					File file = (File) obj;
					WritableHyperlink hl = new WritableHyperlink(col, row+1, file);
					sheet1.addHyperlink(hl);
				}
				else if (cls.equals(Boolean.class)) {					
					Boolean bool = (Boolean) obj;
					jxl.write.Boolean jxlBool = new jxl.write.Boolean(col, row + 1, bool);
					sheet1.addCell(jxlBool);
				}
				else {
					String s = obj.toString();
					Label l = new Label(col, row+1, s);
					sheet1.addCell(l);
				}
			}
		}
	}

	/**
	 * Returns the cached format for the currency or builds one from CurrencyFormatPattern's
	 * pattern as a complex number format; two EUR cells in one export share one format object.
	 */
	private static WritableCellFormat currencyFormat(Currency currency) {
		
		WritableCellFormat format = currencyFormats.get(currency.getCurrencyCode());
		if (format == null) {
			String pattern = CurrencyFormatPattern.getCurrencyPattern(currency);
			NumberFormat currencyNumberFormat = new NumberFormat(pattern, NumberFormat.COMPLEX_FORMAT);
			format = new WritableCellFormat(currencyNumberFormat);
			currencyFormats.put(currency.getCurrencyCode(), format);
		}
		
		return format;
	}
}
