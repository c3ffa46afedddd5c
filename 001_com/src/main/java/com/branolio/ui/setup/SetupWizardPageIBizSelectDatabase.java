/*
 * Defines a setup wizard page that collects the location of another application's data folder plus
 * import settings: currency, distance unit, two tax names, compound taxes, invoice due days,
 * fiscal year start and time rounding. The constructor builds the widgets in createContentPanel,
 * then loadDefaults fills them from hard-coded values, overridden on macOS by the application's
 * preferences plist when it parses. validateContents reads every widget and publishes the values
 * as wizard data under fixed keys for later wizard steps. It never reports an error, so the page
 * never blocks the wizard.
 */
package com.branolio.ui.setup;

import com.branolio.util.dialogs.SwingUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.data.TimeRoundingRule;
import com.branolio.ui.thirdparty.ibiz.IBizConverter;
import com.branolio.ui.thirdparty.ibiz.PListUtils;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.lang.SystemUtils;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard page for selecting the iBiz database folder and import settings.
 */
public class SetupWizardPageIBizSelectDatabase extends WizardPage {
	private static Logger logger = LoggerFactory.getLogger(SetupWizardPageIBizSelectDatabase.class.getName());

	/**
	 * Disabled in createContentPanel, so its text changes only through loadDefaults or the browse
	 * button's validated choice.
	 */
	private JTextField folderField;
	private JComboBox currencyBox;
	private JRadioButton kilometerButton;
	private JRadioButton mileButton;
	/**
	 * Shows whether loadDefaults read the preferences file; it keeps the "not found" text unless
	 * parsing reaches its last step.
	 */
	private ReadOnlyTextArea preferencesStatus;
	private JTextField tax1Field;
	private JTextField tax2Field;
	private JCheckBox compoundTaxesCheckBox;
	private JXSpinner dueDaysSpinner;
	protected LocalizedDatePicker fiscalYearStartDatePicker;
	private JCheckBox timeRoundingCheckBox;
	private JComboBox timeRoundingBox;

	/**
	 * Set only after loadDefaults, so validateContents ignores calls made while widgets are still
	 * null or being filled.
	 */
	private boolean initialized = false;

	/**
	 * Used as the page title and also as the title of the invalid-folder warning dialog.
	 */
	public static String getDescription() {
		return I18nSupport.getString("application.action.setup.repository.ibiz.database");
	}

	public SetupWizardPageIBizSelectDatabase() {
		buildLayout();
		loadDefaults();

		initialized = true;
	}

	/**
	 * Always returns null, meaning the page is always valid; its real job is copying every widget
	 * value into wizard data on each validation pass.
	 */
	@Override
	protected String validateContents(Component component, Object event) {

		// Calls made before the constructor finishes would read null fields or half-loaded
		// defaults.
		if (!initialized) {
			return null;
		}

		File folder = new File(folderField.getText().trim());
		Currency currency = (Currency) currencyBox.getSelectedItem();
		DistanceUnit distanceUnit = mileButton.isSelected() ? DistanceUnit.MILE : DistanceUnit.KILOMETER;
		String tax1 = tax1Field.getText();
		String tax2 = tax2Field.getText();
		boolean compoundTaxes = compoundTaxesCheckBox.isSelected();
		// The spinner model holds Integer values between 0 and 365, so the cast and unboxing hold
		// for values set through the spinner.
		int dueDays = (Integer) dueDaysSpinner.getValue();
		Date financialYearStartDate = fiscalYearStartDatePicker.getSelectedDate();
		boolean timeRoundingEnabled = timeRoundingCheckBox.isSelected();
		int timeRoundingMinutes = (Integer) timeRoundingBox.getSelectedItem();
		// The combo box stores minutes, while the rule takes seconds: choosing 15 gives 15 * 60 =
		// 900. The rule is built even when rounding is off, with the enabled flag carrying that
		// state.
		TimeRoundingRule timeRounding = TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
				TimeRoundingRule.RoundingCalculation.EACH, timeRoundingMinutes * 60, 0, timeRoundingEnabled);

		// Later wizard steps read these keys, so renaming one breaks the consumer silently.
		putWizardData("ibiz.folder", folder);
		putWizardData("ibiz.currency", currency);
		putWizardData("ibiz.distanceUnit", distanceUnit);
		putWizardData("ibiz.tax1", tax1);
		putWizardData("ibiz.tax2", tax2);
		putWizardData("ibiz.compoundTaxes", compoundTaxes);
		putWizardData("ibiz.dueDays", dueDays);
		putWizardData("ibiz.timeRoundingRule", timeRounding);
		putWizardData("ibiz.financialYearStartDate", financialYearStartDate);

		return null;

	}

	/**
	 * The single content panel sits at grid row 1 with full weight, so it takes all of the page's
	 * space.
	 */
	private void buildLayout() {
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		setLayout(new GridBagLayout());

		add(createContentPanel(),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

	}

	/**
	 * Builds all widgets and stores the ones validateContents and loadDefaults need in fields;
	 * grid rows run from the folder row (0) through the settings (2 to 10) to a filler (11).
	 */
	private JPanel createContentPanel() {

		ReadOnlyTextArea lblExplanation = new ReadOnlyTextArea();
		lblExplanation.setText(I18nSupport.getString(
				"application.action.setup.repository.ibiz.database.implicit_settings_description"));

		preferencesStatus = new ReadOnlyTextArea();
		preferencesStatus.setText(I18nSupport.getString(
				"application.action.setup.repository.ibiz.database.preferences_settings_notfound_description"));

		folderField = new JTextField(40);
		folderField.setEnabled(false);
		JLabel lblFolder = new JLabel(I18nSupport
				.getStringWithColon("application.action.setup.repository.ibiz.database.folder"));
		JButton btnFolder = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
		// Opens the chooser at the folder currently shown, and only a folder that passes the
		// validity check replaces the field text.
		btnFolder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				File currentFolder = new File(folderField.getText().trim());
				File folder = FileChooser.getInputDirectory(SetupWizardPageIBizSelectDatabase.this,
						I18nSupport.getString("dialog.folder.title"),
						I18nSupport.getString("common.action.select"), currentFolder);
				// A null result means the chooser was cancelled, so the field is left unchanged.
				if (folder == null) {
					return;
				}

				if (IBizConverter.isValidIBizFolder(folder)) {
					folderField.setText(folder.getAbsolutePath());
				} else {
					JOptionPane.showMessageDialog(SetupWizardPageIBizSelectDatabase.this, I18nSupport
							.getString("application.action.setup.repository.ibiz.database.folder.invalid"),
							getDescription(), JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		JLabel lblCurrency = new JLabel(I18nSupport.getStringWithColon("currency"));
		// Sorted by ISO code so the list has a stable order, for example CHF before EUR before
		// USD.
		List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
		currencies.sort(Comparator.comparing(Currency::getCurrencyCode));
		currencyBox = new JComboBox(currencies.toArray());
		JLabel lblDistanceUnit = new JLabel(I18nSupport.getStringWithColon("trip.distance.unit"));
		kilometerButton = new JRadioButton(I18nSupport.getString("trip.distance.unit.kilometer") + " ("
				+ DistanceUnit.KILOMETER + ")");
		mileButton = new JRadioButton(I18nSupport.getString("trip.distance.unit.mile") + " ("
				+ DistanceUnit.MILE + ")");
		ButtonGroup distanceUnitGroup = new ButtonGroup();
		distanceUnitGroup.add(kilometerButton);
		distanceUnitGroup.add(mileButton);
		// Only an initial choice; loadDefaults later selects the unit matching the default locale.
		kilometerButton.setSelected(true);
		JPanel distanceUnitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		distanceUnitPanel.add(mileButton);
		distanceUnitPanel.add(Box.createHorizontalStrut(5));
		distanceUnitPanel.add(kilometerButton);

		JLabel lblTax1Name = new JLabel(
				I18nSupport.getStringWithColon("application.action.setup.repository.ibiz.database.tax1"));
		tax1Field = new JTextField(10);

		JLabel lblTax2 = new JLabel(
				I18nSupport.getStringWithColon("application.action.setup.repository.ibiz.database.tax2"));
		tax2Field = new JTextField(10);

		compoundTaxesCheckBox = new JCheckBox(
				I18nSupport.getString("application.action.setup.repository.ibiz.database.compoundTaxes"));

		// Initial value 0, range 0 to 365 in steps of 1; loadDefaults replaces the value (30
		// unless the plist supplies another).
		dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 365, 1));
		dueDaysSpinner.setColumns(4);
		JLabel lblDueDays = new JLabel(
				I18nSupport.getStringWithColon("application.action.setup.repository.ibiz.database.dueDays"));
		JPanel dueDaysPanel = SwingUtils.createLabeledField(null, dueDaysSpinner, I18nSupport.getString("measure.days"));

		JLabel lblFiscalYearStart = new JLabel(I18nSupport
				.getStringWithColon("application.action.setup.repository.ibiz.database.fiscalYearStart"));

		// The "MMMM dd" pattern shows month name and day only, since only the start day of the
		// fiscal year matters.
		fiscalYearStartDatePicker = new LocalizedDatePicker();
		fiscalYearStartDatePicker.setDateFormat("MMMM dd");
		try {
			fiscalYearStartDatePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
		}

		timeRoundingCheckBox = new JCheckBox(I18nSupport
				.getStringWithColon("application.action.setup.repository.ibiz.database.timeRounding"));
		// Keeps the interval box enabled exactly when rounding is on; the listener runs only on
		// later state changes, after timeRoundingBox exists.
		timeRoundingCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				timeRoundingBox.setEnabled(timeRoundingCheckBox.isSelected());
			}
		});
		// Interval choices in minutes; validateContents multiplies the chosen one by 60.
		timeRoundingBox = new JComboBox(new Integer[] { 5, 6, 10, 12, 15, 30 });
		timeRoundingBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {

				Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				// A null value (for example when nothing is selected) keeps the default rendering
				// instead of formatting a null minute count.
				if (value != null) {
					setText(I18nSupport.getStringWithFormat("time.minutes", new Object[] { value }));
				}

				return comp;
			}
		});
		// Starts disabled to match the unchecked box; loadDefaults checking the box fires the
		// listener, which enables it.
		timeRoundingBox.setEnabled(false);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		contentPanel.add(lblFolder,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(folderField,
				new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(btnFolder,
				new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 0), 0, 0));

		contentPanel.add(lblExplanation,
				new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(20, 5, 5, 0), 0, 0));

		contentPanel.add(lblCurrency,
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(currencyBox,
				new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(lblDistanceUnit,
				new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(distanceUnitPanel,
				new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		contentPanel.add(preferencesStatus,
				new GridBagConstraints(1, 4, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(20, 5, 5, 0), 0, 0));

		contentPanel.add(lblTax1Name,
				new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(tax1Field,
				new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(lblTax2,
				new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(tax2Field,
				new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(compoundTaxesCheckBox,
				new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(lblDueDays,
				new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(dueDaysPanel,
				new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(lblFiscalYearStart,
				new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(fiscalYearStartDatePicker,
				new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(timeRoundingCheckBox,
				new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(timeRoundingBox,
				new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		// An empty label with full weight in both directions takes the leftover space, keeping the
		// rows pinned to the top left.
		contentPanel.add(new JLabel(),
				new GridBagConstraints(0, 11, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		return contentPanel;
	}

	/**
	 * Starts from built-in defaults and, on macOS, tries to replace them with values from the
	 * preferences plist before writing all of them into the widgets. Called once by the
	 * constructor, after createContentPanel has created the widgets.
	 */
	private void loadDefaults() {

		String tax1Name = "Tax 1";
		String tax2Name = "Tax 2";
		boolean compoundTaxes = false;
		Integer dueDays = 30;
		TimeRoundingRule timeRounding = TimeRoundingRule.DEFAULT_TIME_ROUNDING;
		// Default fiscal year start is 1 January of the current year at midnight in the system
		// time zone.
		Date financialYearStartDate = Date.from(
				ZonedDateTime.now().withDayOfYear(1).truncatedTo(ChronoUnit.DAYS).toInstant());
		File folder = new File(System.getProperty("user.home") + "/Library/Application Support/IGG Software/iBiz");

		// The preferences file is read only on macOS; elsewhere the hard-coded defaults are used
		// unchanged.
		if (SystemUtils.IS_OS_MAC_OSX) {
			File preferencesFile = new File(
					System.getProperty("user.home") + "/Library/Preferences/com.iggsoftware.iBiz.plist");
			if (preferencesFile.exists()) {
				try {
					NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(preferencesFile);
					// A leading tilde is expanded to the user's home, so "~/Documents" becomes
					// "<home>/Documents"; a tilde elsewhere in the path is left alone.
					String rootDir = PListUtils.getString(rootDict, "RootDirectory").replaceFirst("^~",
							System.getProperty("user.home"));
					folder = new File(rootDir, "iBiz");
					tax1Name = PListUtils.getString(rootDict, "TaxRateFieldName");
					tax2Name = PListUtils.getString(rootDict, "TaxRateFieldName2");
					compoundTaxes = PListUtils.getBoolean(rootDict, "compoundTaxes");
					dueDays = PListUtils.getInteger(rootDict, "daysUntilInvoiceIsDue");
					// A nonzero autoRound turns rounding on, and roundTimeSelection is in minutes,
					// converted to seconds as in validateContents.
					int autoRound = PListUtils.getInteger(rootDict, "autoRound");
					int roundTimeSelection = PListUtils.getInteger(rootDict, "roundTimeSelection");
					timeRounding = TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
							TimeRoundingRule.RoundingCalculation.EACH, roundTimeSelection * 60, 0, autoRound != 0);
					int begFiscalYearDay = PListUtils.getInteger(rootDict, "begFiscalYearDay");
					int begFiscalYearMonth = PListUtils.getInteger(rootDict, "begFiscalYearMonth");
					// Keeps the current year and sets month, then day: month 4 and day 6 give 6
					// April at midnight. A day not valid for the month, such as 31 for month 4,
					// throws and lands in the catch below.
					financialYearStartDate = Date.from(ZonedDateTime.now().withMonth(begFiscalYearMonth)
							.withDayOfMonth(begFiscalYearDay).truncatedTo(ChronoUnit.DAYS).toInstant());
					// Reached only if every read above succeeded, so a partial read keeps the "not
					// found" text.
					preferencesStatus
							.setText(
									I18nSupport.getString(
											"application.action.setup.repository.ibiz.database.preferences_settings_found_description"));
				} catch (Exception e) {
					// Values assigned before the failing read, such as the folder or tax names,
					// stay in the locals and are still written to the widgets below.
					logger.warn("Can't parse iBiz settings file " + preferencesFile, e);
				}
			}
		}

		// Written even when the folder was never checked with the browse button's validity test.
		folderField.setText(folder.getAbsolutePath());

		// Currency and distance unit come from the default locale and not the plist. A
		// non-editable combo box keeps its current selection when given an item it does not
		// contain.
		currencyBox.setSelectedItem(Currency.getInstance(Locale.getDefault()));

		(DistanceUnit.getInstance(Locale.getDefault()).equals(DistanceUnit.KILOMETER) ? kilometerButton : mileButton)
				.setSelected(true);

		tax1Field.setText(tax1Name);
		tax2Field.setText(tax2Name);
		compoundTaxesCheckBox.setSelected(compoundTaxes);

		// Either the default of 30 or the plist's value, whichever the code above last assigned.
		dueDaysSpinner.setValue(dueDays);
		fiscalYearStartDatePicker.setSelectedDate(financialYearStartDate);

		timeRoundingCheckBox.setSelected(timeRounding.isEnabled());
		// Converts the rule's seconds back to minutes (900 becomes 15); a value not among the
		// listed intervals leaves the box's current selection unchanged.
		timeRoundingBox.setSelectedItem(timeRounding.getRoundingInterval() / 60);

	}
}
