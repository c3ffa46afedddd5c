/*
 * CSV branch of the expenses import wizard; it names the settings that remember import formats and
 * the directory. getFields declares the columns, and getRecords turns each imported row, a map
 * keyed by those same field names, into an expense attached to a project that is found or created
 * by name. Each row resolves its client first, then the project with that client, then the
 * category.
 */
package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.CSVImporter;
import com.branolio.common.csvimport.FieldType;
import com.branolio.common.money.Money;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile;
import com.branolio.ui.thirdparty.ImportRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Wizard page where the CSV file with expenses and its format are chosen.
 */
public class WizardPageLocateCSVFile extends AbstractWizardPageLocateCSVFile {

	@Override
	protected Setting getImportCSVFormatsSetting() {
		return AppSettings.expensesImportFormats;
	}

	@Override
	protected Setting getImportDirSetting() {
		return AppSettings.expensesImportDir;
	}

	public static String getDescription() {
		return I18nSupport.getString( "common.action.import.locatefile" );
	}

	@Override
	protected List<CSVField> getFields() {
		List<CSVField> fields = new ArrayList<CSVField>();
		// getRecords reads each row's values by these names, so renaming a field means renaming it
		// there as well.
		fields.add( CSVField.text( "client", true, 255 ) );
		fields.add( CSVField.text( "project", true, 255 ) );
		fields.add( CSVField.date( "expense.date", true ) );
		fields.add( CSVField.text( "expense.category", false, 255 ) );
		fields.add( CSVField.money( "expense.amount", true ) );
		fields.add( CSVField.text( "expense.description", false, 4000 ) );
		fields.add( CSVField.text( "expense.reference", false, 255 ) );
		fields.add( CSVField.text( "expense.tags", false, 255 ) );
		fields.add( CSVField.bool( "expense.billing.billable", true ) );
		return fields;
	}

	/**
	 * @return <code>List&lt;{@link Expense}&gt;</code>, each attached to the project named in its
	 *         row, which is created with its client for the import if missing
	 */
	@Override
	protected List getRecords( File file, CSVFormat format ) throws IOException {
		List<Expense> expenses = new ArrayList<Expense>();
		// One ImportRepository serves every row of the file.
		ImportRepository importRepository = new ImportRepository();
		for ( Object r : CSVImporter.importRows( file, getFields(), format ) ) {
			Map map = (Map) r;
			Project project = importRepository.createProjectIfMissing(
				importRepository.createClientIfMissing( (String) map.get( "client" ) ), (String) map.get( "project" ) );
			ExpenseCategory category = importRepository.createExpenseCategoryIfMissing( (String) map.get( "expense.category" ) );
			// The amount is parsed once and used as both amount and total, since the CSV has no
			// total column.
			Money amount = FieldType.toMoney( (String) map.get( "expense.amount" ) );
			// A non-billable project gives non-billable expenses, as in the XML reader.
			boolean billable = project.isBillable() && FieldType.parseBoolean( (String) map.get( "expense.billing.billable" ) );

			// Notes are empty because the CSV has no notes column.
			Expense expense = new Expense( FieldType.parseDate( (String) map.get( "expense.date" ) ), category, amount,
				(String) map.get( "expense.description" ), "", (String) map.get( "expense.reference" ), billable, amount );
			expense.setTags( Tags.valueOf( (String) map.get( "expense.tags" ) ) );
			// The creation time and creator are set to now and to the current person.
			expense.setCreated( new Date() );
			expense.setCreator( Repository.getInstance().getPerson() );
			project.addExpense( expense );
			expenses.add( expense );
		}
		return expenses;
	}
}
