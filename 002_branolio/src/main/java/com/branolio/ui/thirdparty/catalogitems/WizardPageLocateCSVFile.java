/*
 * Wizard page for importing catalog items from a CSV file. getFields declares five columns with
 * required flags and length limits. getRecords hands them to J.A, which returns one map per row,
 * keyed by the field keys, and turns each map into a CatalogItem. The two setting methods give the
 * base page constants from com.branolio.C.A_2 to use.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.E.A_2;
import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.F;
import com.branolio.common.csvimport.J;
import com.branolio.common.money.Money;
import com.branolio.data.CatalogItem;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WizardPageLocateCSVFile extends AbstractWizardPageLocateCSVFile {

	protected A_2 getImportCSVFormatsSetting() {
		return com.branolio.C.A_2.P;		
	}

	protected A_2 getImportDirSetting() {
		return com.branolio.C.A_2.ň;		
	}

	public static String getDescription() {
		return I18nSupport.getString("common.action.import.locatefile");
	}

	/**
	 * Name, unit of measure and price are required, and code and description are optional. The
	 * keys here are the same strings getRecords looks up and the table model uses as header keys,
	 * so renaming one means changing the others too.
	 */
	protected List<CSVField> getFields() {
		List<CSVField> fields = new ArrayList<CSVField>();
		fields.add(CSVField.text("item.name", true, 255));
		fields.add(CSVField.text("item.code", false, 100));
		fields.add(CSVField.text("item.description", false, 4000));
		fields.add(CSVField.text("item.unitofmeasure", true, 50));
		fields.add(CSVField.money("item.price", true));
		return fields;
	}

	protected List getRecords(File file, CSVFormat format) throws IOException {
		// Each element comes back as a raw Map, so values are cast to String by key; the price
		// text is then passed to F.C to build the Money.
		List terms = J.A(file, getFields(), format);
		
		List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();
		for (Object obj: terms) {
			Map termData = (Map)obj;
			String code = (String)termData.get("item.code");
			String name = (String)termData.get("item.name");
			String description = (String)termData.get("item.description");
			String unitOfMeasure = (String)termData.get("item.unitofmeasure");
			Money price = F.C((String)termData.get("item.price"));
			catalogItems.add(new CatalogItem(code, name, description, unitOfMeasure, price, true));
		}
		return catalogItems;
	}
	
}
