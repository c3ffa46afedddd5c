package com.branolio.license;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.MutablePeriod;
import org.joda.time.base.BasePeriod;
import org.joda.time.format.PeriodFormatterBuilder;

public class LicenseParser {

	public static License readLicense(String license) throws Exception {
		if (license == null || license.length() == 0) {
			return null;
		}		
		String c = decrypt(license);

		return createLicense(c);
	}

	/**
	 * Creates the license of a trial that started at the given time (milliseconds): its
	 * subscription runs for the trial's 15 days, and it has no plan.
	 */
	public static License createTrial(long trialStart) {
		return new License("", "", new Interval(trialStart, new DateTime(trialStart).plusDays(15).getMillis()), null, "", 1);
	}

	/**
	 * Creates a license object. The input string is the decrypted serial
	 * number.
	 * 
	 * @param content
	 *            Serial number
	 * @return License Generated license instance.
	 */
	private static License createLicense(String content) throws Exception {
		Properties props = parseProperties(content);
		String owner = props.getProperty("i");
		String organization = props.getProperty("o");
		Interval subscriptionInterval = null;
		String subscriptionReferenceDate = props.getProperty("rd");
		String subscriptionPeriod = props.getProperty("rp");
		if (!(subscriptionReferenceDate.length() == 0 || subscriptionPeriod.length() == 0)) {
			subscriptionInterval = new Interval(new DateTime(parseDate(subscriptionReferenceDate)), parsePeriod(subscriptionPeriod));
		}
		Interval validityInterval = null;
		String validityReferenceDate = props.getProperty("sd");
		String validityPeriod = props.getProperty("sp");
		if (!(validityReferenceDate.length() == 0 || validityPeriod.length() == 0)) {
			validityInterval = new Interval(new DateTime(parseDate(validityReferenceDate)), parsePeriod(validityPeriod));
		}
		
		// Plan and seats are absent from older serials: those are single-user standalone licenses.
		String plan = props.getProperty("p", "1");
		int seats = Integer.parseInt(props.getProperty("s", "1"));
		return new License(owner, organization, subscriptionInterval, validityInterval, plan, seats);
	}

	/**
	 * X.509-encoded RSA public key used to decrypt serial numbers
	 * (placeholder).
	 */
	private static final byte[] PUBLIC_KEY_BYTES = { /* public key bytes */ };

	/**
	 * <p>
	 * Decrypts a string using RSA algorithm.
	 * </p>
	 * 
	 * @param serialNumber
	 *            Serial number (RSA encrypted string).
	 * @return Decrypted serial number
	 * @see #createLicense(String)
	 */
	private static String decrypt(String serialNumber) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(PUBLIC_KEY_BYTES));
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		byte[] bytes = Base64.decodeBase64(serialNumber);
		bytes = cipher.doFinal(bytes);
		
		return new String(bytes, "UTF8");
	}

	/**
	 * Parses properties included in the decrypted serial number. Return the
	 * properties.
	 * 
	 * @param content
	 *            Original license string.
	 * @return Parsed properties.
	 */
	private static Properties parseProperties(String content) {
		Properties props = new Properties();
		if (content != null) {
			StringTokenizer tokenizer = new StringTokenizer(content, ";");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				int index = token.indexOf("=");
				if (index > 0) {
					props.put(token.substring(0, index),
							token.substring(index + 1));
				}
			}
		}
		return props;
	}

	/**
	 * Parses serial number date.
	 * 
	 * @param date
	 *            Date string.
	 * @return Parsed date.
	 * @throws Exception
	 *             Exception occurred during parsing date string.
	 */
	private static Date parseDate(String date) throws Exception {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		return dateFormat.parse(date);
	}

	/**
	 * Parses serial number period.
	 * 
	 * @param period
	 *            Period string.
	 * @return Parsed period.
	 * @throws Exception
	 *             Exception occurred during parsing period string.
	 */
	private static BasePeriod parsePeriod(String period) throws Exception {
		PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
		builder.appendDays().appendSuffix("d");
		builder.appendMonths().appendSuffix("m");
		builder.appendYears().appendSuffix("y");
		MutablePeriod periodToParse = new MutablePeriod();
		if (builder.toParser().parseInto(periodToParse, period, 0, Locale.US) > 0) {
			return periodToParse;
		} else {
			throw new Exception("Cannot parse validity period " + period);
		}
	}

}
