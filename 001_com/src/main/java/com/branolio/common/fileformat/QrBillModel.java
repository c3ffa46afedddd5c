package com.branolio.common.fileformat;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;
import freemarker.template.utility.DeepUnwrap;

import java.math.BigDecimal;
import java.util.List;

/**
 * Template method "qrbill" that builds the text of a Swiss QR-bill (version 0200, combined
 * addresses), to be drawn with the qrcode directive:
 * qrbill(iban, name, street, postalCodeAndTown, country, amount, currency[, reference[, message]]).
 * An empty amount leaves the amount open.
 */
public class QrBillModel implements TemplateMethodModelEx {

	@Override
	public Object exec(List arguments) throws TemplateModelException {
		if (arguments.size() < 7) {
			throw new TemplateModelException("qrbill: expects iban, name, street, postal code and town, country, amount and currency.");
		}
		String[] args = new String[9];
		for (int i = 0; i < args.length; i++) {
			Object value = i < arguments.size() ? DeepUnwrap.unwrap((freemarker.template.TemplateModel) arguments.get(i)) : null;
			if (value instanceof BigDecimal) {
				args[i] = ((BigDecimal) value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
			} else if (value instanceof Number) {
				args[i] = new BigDecimal(value.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
			} else {
				args[i] = value == null ? "" : value.toString().trim();
			}
		}
		String reference = args[7];
		String referenceType = reference.isEmpty() ? "NON" : reference.startsWith("RF") ? "SCOR" : "QRR";
		String[] lines = {
			"SPC", "0200", "1",
			args[0].replace(" ", ""),
			"K", args[1], args[2], args[3], "", "", args[4],
			"", "", "", "", "", "", "",
			args[5], args[6],
			"", "", "", "", "", "", "",
			referenceType, reference.replace(" ", ""),
			args[8], "EPD"
		};
		return String.join("\r\n", lines);
	}
}
