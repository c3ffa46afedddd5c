/*
 * Lets the user define how a CSV time-sheet file maps onto time-entry fields. The constructor
 * reads the sample file's first two records as column headers and sample values, and these fill
 * every column choice box. Changing the separator or delimiter rereads the file. For each field,
 * picking a column (and, for date, start and time, a format or unit) writes an expression into a
 * text field. Every edit to that field re-renders a gray preview by evaluating the expression
 * against the sample row. load parses a saved format back into the controls and save copies the
 * controls' text into a format.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.export.CsvReader;
import com.branolio.common.I18nSupport;
import com.branolio.ui.BaseDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.LayoutMap;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class TimeEntryCSVFormatDialogBase extends BaseDialog {

    private JTextField nameField;

    private JComboBox separatorBox;
    private JComboBox delimiterBox;
    private JComboBox clientColumnBox;
    private JTextField clientField;
    private JLabel clientPreview;
    private JComboBox projectColumnBox;
    private JTextField projectField;
    private JLabel projectPreview;
    private JComboBox taskColumnBox;
    private JTextField taskField;
    private JLabel taskPreview;
    private JComboBox dateColumnBox;
    private JComboBox dateFormatBox;
    private JTextField dateField;
    private JLabel datePreview;

    private JComboBox startColumnBox;
    private JComboBox startFormatBox;
    private JTextField startField;
    private JLabel startPreview;

    private JComboBox timeColumnBox;
    private JComboBox timeUnitBox;
    private JTextField timeField;
    private JLabel timePreview;

    private JComboBox descriptionColumnBox;
    private JTextField descriptionField;
    private JLabel descriptionPreview;

    private JComboBox tagsColumnBox;
    private JTextField tagsField;
    private JLabel tagsPreview;

    /**
     * First CSV record, used as column names; empty when the sample file cannot be read.
     */
    private String[] headers;
    /**
     * Second CSV record, aligned with headers by position: sampleValues[i] belongs to headers[i].
     */
    private String[] sampleValues;

    private File inputFile;

    public TimeEntryCSVFormatDialogBase(Frame owner, String title,
            File inputSampleFile) {
        super(owner, title, true);

        this.inputFile = inputSampleFile;
        // Requires the separator, delimiter and column boxes to exist already, since it reads the
        // current separator and delimiter and replaces the column boxes' models.
        populateColumnChoices();

        // When the sample file name contains ".csv", the cut is at the first occurrence, so
        // "hours.csv" becomes "hours". Otherwise the whole name is used.
        int extensionIndex = inputSampleFile.getName().indexOf(".csv");
        this.nameField.setText(extensionIndex < 0 ? inputSampleFile.getName()
                : inputSampleFile.getName().substring(0, extensionIndex));
    }

    /**
     * Keeps one preview label in step with one expression field: every insert, remove or attribute
     * change re-evaluates the field's text with TimeEntryCSVParser.calculate against the current
     * headers and sampleValues.
     */
    class PreviewUpdater implements DocumentListener {

        private JTextField source;
        private JLabel preview;

        public PreviewUpdater(JTextField source, JLabel preview) {
            this.source = source;
            this.preview = preview;
        }

        public void changedUpdate(DocumentEvent e) {
            updatePreview();
        }

        public void insertUpdate(DocumentEvent e) {
            updatePreview();
        }

        public void removeUpdate(DocumentEvent e) {
            updatePreview();
        }

        private void updatePreview() {
            try {
                String preview = TimeEntryCSVParser.calculate(source.getText(), headers,
                        sampleValues);
                // Results longer than 60 characters are cut to their first 60 plus "...", so a
                // 75-character value shows as 63 characters.
                this.preview.setText(preview.length() <= 60 ? preview : preview
                        .substring(0, 60)
                        + "...");
            } catch (Exception e) {
                // Any exception during evaluation blanks the preview to a single space, and no
                // error is shown.
                this.preview.setText(" ");
            }
        }

    }

    /**
     * Column picker whose list entry 0 is the null unmapped choice and whose entries 1..n are
     * header names, each drawn with its sample value in gray.
     */
    class ColumnChoiceBox extends JComboBox {
        public ColumnChoiceBox() {
            // The prototype string fixes the preferred width, so long header names do not widen
            // the box.
            setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXX");
            setMaximumRowCount(20);

            setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list,
                        Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    Component cell = super.getListCellRendererComponent(list,
                            value, index, isSelected, cellHasFocus);

                    // The null entry shows the localized unmapped label.
                    if (value == null) {
                        setText(I18nSupport
                                .getString("contact.action.csvimport.mapping.unmapped"));
                    } else if (value != null && index > 0
                            && sampleValues != null && index - 1 < sampleValues.length) {
                        setText("<html>" + value + " <font color='gray'>"
                                + sampleValues[index - 1] + "</font></html>");
                    }
                    return cell;
                }
            });

        }
    }

    /**
     * Rereads the sample file with the separator and delimiter currently selected and gives all
     * eight column boxes fresh models, so earlier column selections do not carry over.
     */
    private void populateColumnChoices() {
        Vector columns = new Vector();
        // The leading null is the unmapped entry, which load ends up selecting when an expression
        // names no column.
        columns.add(null);

        CsvReader reader = null;
        try {
            reader = new CsvReader(new FileReader(inputFile),
                    getSeparatorChar(), getDelimiterChar(), true, true);

            // Only the first two records are read: the header row and one sample row.
            headers = reader.readRecord();
            sampleValues = reader.readRecord();
            columns.addAll(Arrays.asList(headers));
        } catch (Exception e){
            headers = new String[0];
            sampleValues = new String[0];
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // Nothing more can be done with a reader that fails to close.
                }
            }
        }

        clientColumnBox.setModel(new DefaultComboBoxModel(columns));
        projectColumnBox.setModel(new DefaultComboBoxModel(columns));
        taskColumnBox.setModel(new DefaultComboBoxModel(columns));
        dateColumnBox.setModel(new DefaultComboBoxModel(columns));
        startColumnBox.setModel(new DefaultComboBoxModel(columns));
        timeColumnBox.setModel(new DefaultComboBoxModel(columns));
        descriptionColumnBox.setModel(new DefaultComboBoxModel(columns));
        tagsColumnBox.setModel(new DefaultComboBoxModel(columns));
    }

    /**
     * Separator and delimiter are set first because changing them repopulates the column boxes,
     * which would discard column selections made before.
     */
    protected void load(TimeEntryCSVFormat format) {
        nameField.setText(format.getName());

        // Tab and space are stored as characters but are listed under the words "tab" and "space"
        // in separatorBox, so they are mapped back to those labels.
        String separator = format.getSeparator() + "";
        if (format.getSeparator() == '\t') {
            separator = "tab";
        } else if (format.getSeparator() == ' ') {
            separator = "space";
        }
        separatorBox.setSelectedItem(separator);
        delimiterBox.setSelectedItem(format.getDelimiter() + "");

        // Selecting a column can fire that box's listener, which may rewrite the field. Setting
        // the field's text afterwards restores the saved expression exactly, and the same order is
        // kept for every field below.
        clientColumnBox
                .setSelectedItem(extractColumnName(format.getClient()));
        clientField.setText(format.getClient());

        projectColumnBox.setSelectedItem(extractColumnName(format
                .getProject()));
        projectField.setText(format.getProject());

        taskColumnBox.setSelectedItem(extractColumnName(format.getTask()));
        taskField.setText(format.getTask());

        dateColumnBox.setSelectedItem(extractColumnName(format.getDate()));
        // For ${column("Day")?date("d/M/yy")} this selects "d/M/yy". A pattern that is not in the
        // box's list leaves its selection unchanged.
        dateFormatBox.setSelectedItem(extractDatePattern(format.getDate()));
        dateField.setText(format.getDate());

        startColumnBox.setSelectedItem(extractColumnName(format.getStart()));
        startFormatBox
                .setSelectedItem(extractTimePattern(format.getStart()));
        startField.setText(format.getStart());

        timeColumnBox.setSelectedItem(extractColumnName(format.getTime()));
        timeUnitBox.setSelectedItem(parseTimeUnit(format.getTime()));
        timeField.setText(format.getTime());

        tagsColumnBox.setSelectedItem(extractColumnName(format.getTags()));
        tagsField.setText(format.getTags());

        descriptionColumnBox.setSelectedItem(extractColumnName(format
                .getDescription()));
        descriptionField.setText(format.getDescription());

    }

    /**
     * For the mapped fields only the expression text is stored; the column, format and unit boxes
     * serve just to build those expressions.
     */
    protected void save(TimeEntryCSVFormat format) {
        format.setName(nameField.getText());

        format.setSeparator(getSeparatorChar());
        format.setDelimiter(getDelimiterChar());

        format.setClient(clientField.getText());
        format.setProject(projectField.getText());
        format.setTask(taskField.getText());
        format.setDate(dateField.getText());
        format.setStart(startField.getText());
        format.setTime(timeField.getText());
        format.setDescription(descriptionField.getText());
        format.setTags(tagsField.getText());
    }

    /**
     * Infers the unit from the prefixes that the time listener writes. "00:00:${column("S")}" has
     * two "00:" and gives SECONDS, and "00:${column("M")}" has one and gives MINUTES. Anything
     * else, three or more included, gives HOURS. Any "00:" in the text counts, not just a leading
     * one.
     */
    private static DurationUnit parseTimeUnit(String pattern) {
        int count = StringUtils.countMatches(pattern, "00:");
        if (count == 2) {
            return DurationUnit.SECONDS;
        } else if (count == 1) {
            return DurationUnit.MINUTES;
        } else {
            return DurationUnit.HOURS;
        }

    }

    /**
     * Returns the quoted name in a {column("...") call, or null when there is none. The greedy
     * leading .* makes the last call win: ${column("A")} ${column("B")} gives "B".
     */
    private static String extractColumnName(String text) {
        Pattern pattern = Pattern.compile(".*\\{column\\(\"(.*?)\"\\).*");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Uses the same extraction for a ?matches("...") argument, but returns the string "true"
     * rather than null when there is none.
     */
    private static String extractMatchesPattern(String text) {
        Pattern pattern = Pattern.compile(".*\\?matches\\(\"(.*?)\"\\).*");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        return "true";
    }

    /**
     * Returns the pattern of the last ?date("...") call, or null.
     */
    private static String extractDatePattern(String text) {
        Pattern pattern = Pattern.compile(".*\\?date\\(\"(.*?)\"\\).*");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Returns the pattern of the last ?time("...") call, or null.
     */
    private static String extractTimePattern(String text) {
        Pattern pattern = Pattern.compile(".*\\?time\\(\"(.*?)\"\\).*");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    private char getDelimiterChar() {
        // Uses the first character of the selected entry, either a double or a single quote.
        return delimiterBox.getSelectedItem().toString().charAt(0);
    }

    /**
     * "tab" and "space" become '\t' and ' '; every other entry is its single character.
     */
    private char getSeparatorChar() {
        String separator = separatorBox.getSelectedItem().toString();
        if (separator.equals("tab")) {
            return '\t';
        } else if (separator.equals("space")) {
            return ' ';
        } else {
            return separator.charAt(0);
        }
    }

    /**
     * Builds every control and wires its listeners. Separator and delimiter changes reread the
     * sample file, each column box fills its expression field, and each expression field drives
     * its preview label. The result is a 6-column, 53-row form wrapped in a transparent scroll
     * pane.
     */
    @Override
    protected JComponent createContentPanel() {
        JLabel nameLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.format.name"));
        nameField = new JTextField();

        // Shared by the separator and delimiter boxes. Each item event, deselection as well as
        // selection, rereads the file.
        ItemListener formatChangeListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                populateColumnChoices();
            }
        };

        JLabel separatorLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.format.separator"));
        separatorBox = new JComboBox(new String[] { ",", ":", ";", "|", "tab", "space" });
        separatorBox.addItemListener(formatChangeListener);

        JLabel delimiterLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.format.delimiter"));
        delimiterBox = new JComboBox(new String[] { "\"", "'" });
        delimiterBox.addItemListener(formatChangeListener);

        JLabel clientLabel = new JLabel(
                I18nSupport.getStringWithColon("client"));
        clientField = new JTextField();
        clientColumnBox = new ColumnChoiceBox();
        clientColumnBox.addItemListener(new ColumnInsertListener(clientField));
        clientPreview = new GrayLabel();
        clientField.getDocument().addDocumentListener(
                new PreviewUpdater(clientField, clientPreview));

        JLabel projectLabel = new JLabel(
                I18nSupport.getStringWithColon("project"));
        projectField = new JTextField();
        projectColumnBox = new ColumnChoiceBox();
        projectColumnBox.addItemListener(new ColumnInsertListener(projectField));
        projectPreview = new GrayLabel();
        projectField.getDocument().addDocumentListener(
                new PreviewUpdater(projectField, projectPreview));

        JLabel taskLabel = new JLabel(
                I18nSupport.getStringWithColon("task"));
        taskField = new JTextField();
        taskColumnBox = new ColumnChoiceBox();
        taskColumnBox.addItemListener(new ColumnInsertListener(taskField));
        taskPreview = new GrayLabel();
        taskField.getDocument().addDocumentListener(
                new PreviewUpdater(taskField, taskPreview));

        JLabel dateLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.date"));
        dateField = new JTextField();
        dateFormatBox = new JComboBox(new String[] { "yyyy-MM-dd", "M/dd/yyyy", "d/M/yy" });
        dateColumnBox = new ColumnChoiceBox();
        datePreview = new GrayLabel();
        dateField.getDocument().addDocumentListener(
                new PreviewUpdater(dateField, datePreview));
        // Builds a date expression from the column and the pattern: column "Day" with "yyyy-MM-dd"
        // gives ${column("Day")?date("yyyy-MM-dd")}. If either is missing, the field is cleared.
        ItemListener dateListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                Object column = dateColumnBox.getSelectedItem();
                Object format = dateFormatBox.getSelectedItem();
                if (column != null && format != null) {
                    dateField.setText("${column(\"" + column + "\")?date(\""
                            + format + "\")}");
                } else {
                    dateField.setText("");
                }
            }
        };
        dateFormatBox.addItemListener(dateListener);
        dateColumnBox.addItemListener(dateListener);

        JLabel startLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.start"));
        startField = new JTextField();
        startFormatBox = new JComboBox(new String[] { "d/M/yy hh:mm a", "hh:mm a", "hh:mm:ss a",
                "HH:mm", "HH:mm:ss" });
        startColumnBox = new ColumnChoiceBox();
        startPreview = new GrayLabel();
        startField.getDocument().addDocumentListener(
                new PreviewUpdater(startField, startPreview));
        // Works the same way with ?time: column "Begin" with "HH:mm" gives
        // ${column("Begin")?time("HH:mm")}.
        ItemListener startListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                Object column = startColumnBox.getSelectedItem();
                Object format = startFormatBox.getSelectedItem();
                if (column != null && format != null) {
                    startField.setText("${column(\"" + column + "\")?time(\""
                            + format + "\")}");
                } else {
                    startField.setText("");
                }
            }
        };
        startFormatBox.addItemListener(startListener);
        startColumnBox.addItemListener(startListener);

        JLabel timeLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.time"));
        timeField = new JTextField();
        // The entries are the DurationUnit constants themselves; the renderer below swaps in
        // localized names.
        timeUnitBox = new JComboBox(DurationUnit
                .values());
        timeUnitBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Component cell = super.getListCellRendererComponent(list,
                        value, index, isSelected, cellHasFocus);
                if (value == DurationUnit.HOURS) {
                    setText(I18nSupport
                            .getString("timeentry.timesheet.action.import.csv.format.time.hours"));
                } else if (value == DurationUnit.MINUTES) {
                    setText(I18nSupport
                            .getString("timeentry.timesheet.action.import.csv.format.time.minutes"));
                } else if (value == DurationUnit.SECONDS) {
                    setText(I18nSupport
                            .getString("timeentry.timesheet.action.import.csv.format.time.seconds"));
                }
                return cell;
            }
        });
        timeColumnBox = new ColumnChoiceBox();
        timePreview = new GrayLabel();
        timeField.getDocument().addDocumentListener(
                new PreviewUpdater(timeField, timePreview));
        // Writes the column reference with a prefix for each unit, which parseTimeUnit reads back.
        // For column "Dur", HOURS gives ${column("Dur")}, MINUTES gives 00:${column("Dur")} and
        // SECONDS gives 00:00:${column("Dur")}.
        ItemListener timeListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                Object column = timeColumnBox.getSelectedItem();
                DurationUnit unit = (DurationUnit) timeUnitBox.getSelectedItem();
                if (column == null) {
                    timeField.setText("");
                } else {
                    if (unit.equals(DurationUnit.MINUTES)) {
                        timeField.setText("00:${column(\"" + column + "\")}");
                    } else if (unit.equals(DurationUnit.SECONDS)) {
                        timeField.setText("00:00:${column(\"" + column
                                + "\")}");
                    } else {
                        timeField.setText("${column(\"" + column + "\")}");
                    }
                }
            }
        };
        timeUnitBox.addItemListener(timeListener);
        timeColumnBox.addItemListener(timeListener);

        JLabel descriptionLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.description"));
        descriptionField = new JTextField();
        descriptionColumnBox = new ColumnChoiceBox();
        descriptionColumnBox.addItemListener(new ColumnInsertListener(
                descriptionField));
        descriptionPreview = new GrayLabel();
        descriptionField.getDocument().addDocumentListener(
                new PreviewUpdater(descriptionField, descriptionPreview));

        JLabel tagsLabel = new JLabel(
                I18nSupport.getStringWithColon("timeentry.tags"));
        tagsField = new JTextField();
        tagsColumnBox = new ColumnChoiceBox();
        tagsColumnBox.addItemListener(new ColumnInsertListener(tagsField));
        tagsPreview = new GrayLabel();
        tagsField.getDocument().addDocumentListener(
                new PreviewUpdater(tagsField, tagsPreview));

        // On macOS the gap names $rg and $ug used by the row spec are bound to the root map's nlg
        // and lg sizes.
        LayoutMap math = new LayoutMap();
        if (SystemUtils.IS_OS_MAC_OSX) {
            math.rowPut("rg", LayoutMap.getRoot().rowGet("nlg"));
            math.rowPut("ug", LayoutMap.getRoot().rowGet("lg"));
        }

        // The columns are label, gap, main control area (fill plus growing space), gap, and a
        // column for the format and unit boxes. Components sit on the 27 odd rows from 1 to 53.
        // $ug comes before the separator row and before each field's three-row group, and $rg is
        // used everywhere else.
        FormLayout formLayout = new FormLayout("right:pref, $lcg, fill:pref, pref:grow, $rg, pref",
                "pref, " + "$ug, pref, " + "$rg, pref, " + "$ug, pref, "
                        + "$rg, pref, " + "$rg, pref, " + "$ug, pref, "
                        + "$rg, pref, " + "$rg, pref, "
                        + "$ug, pref, " + "$rg, pref, "
                        + "$rg, pref, " + "$ug, pref, "
                        + "$rg, pref, " + "$rg, pref, "
                        + "$ug, pref, " + "$rg, pref, "
                        + "$rg, pref, " + "$ug, pref, "
                        + "$rg, pref, " + "$rg, pref, "
                        + "$ug, pref, " + "$rg, pref, "
                        + "$rg, pref, " + "$ug, pref, "
                        + "$rg, pref, " + "$rg, pref", math);

        JPanel p = new JPanel(formLayout);
        CellConstraints cc = new CellConstraints();

        p.add(nameLabel, cc.xy(1, 1));
        p.add(nameField, cc.xyw(3, 1, 4));

        p.add(separatorLabel, cc.xy(1, 3));
        p.add(separatorBox, cc.xy(3, 3));

        p.add(delimiterLabel, cc.xy(1, 5));
        p.add(delimiterBox, cc.xy(3, 5));

        p.add(clientLabel, cc.xy(1, 7));
        p.add(clientColumnBox, cc.xyw(3, 7, 4));
        p.add(clientField, cc.xyw(3, 9, 4));
        p.add(clientPreview, cc.xyw(3, 11, 4));

        p.add(projectLabel, cc.xy(1, 13));
        p.add(projectColumnBox, cc.xyw(3, 13, 4));
        p.add(projectField, cc.xyw(3, 15, 4));
        p.add(projectPreview, cc.xyw(3, 17, 4));

        p.add(taskLabel, cc.xy(1, 19));
        p.add(taskColumnBox, cc.xyw(3, 19, 4));
        p.add(taskField, cc.xyw(3, 21, 4));
        p.add(taskPreview, cc.xyw(3, 23, 4));

        p.add(dateLabel, cc.xy(1, 25));
        // The date, start and time column boxes span only columns 3-4, so their format or unit box
        // fits in column 6 of the same row.
        p.add(dateColumnBox, cc.xyw(3, 25, 2));
        p.add(dateFormatBox, cc.xy(6, 25));
        p.add(dateField, cc.xyw(3, 27, 4));
        p.add(datePreview, cc.xyw(3, 29, 4));

        p.add(startLabel, cc.xy(1, 31));
        p.add(startColumnBox, cc.xyw(3, 31, 2));
        p.add(startFormatBox, cc.xy(6, 31));
        p.add(startField, cc.xyw(3, 33, 4));
        p.add(startPreview, cc.xyw(3, 35, 4));

        p.add(timeLabel, cc.xy(1, 37));
        p.add(timeColumnBox, cc.xyw(3, 37, 2));
        p.add(timeUnitBox, cc.xy(6, 37));
        p.add(timeField, cc.xyw(3, 39, 4));
        p.add(timePreview, cc.xyw(3, 41, 4));

        p.add(descriptionLabel, cc.xy(1, 43));
        p.add(descriptionColumnBox, cc.xyw(3, 43, 4));
        p.add(descriptionField, cc.xyw(3, 45, 4));
        p.add(descriptionPreview, cc.xyw(3, 47, 4));

        p.add(tagsLabel, cc.xy(1, 49));
        p.add(tagsColumnBox, cc.xyw(3, 49, 4));
        p.add(tagsField, cc.xyw(3, 51, 4));
        p.add(tagsPreview, cc.xyw(3, 53, 4));

        JScrollPane scroller;
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Runs before the panel is wrapped and covers only the panel's direct children.
            applySmallControlSize(p);
        }

        scroller = new JScrollPane(p);
        // Each unit scroll step moves 30 pixels.
        scroller.getVerticalScrollBar().setUnitIncrement(30);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        // Both the scroll pane and its viewport are non-opaque, so the dialog background shows
        // through.
        scroller.setOpaque(false);
        scroller.getViewport().setOpaque(false);

        return scroller;
    }

    /**
     * Sets the "JComponent.sizeVariant" client property to "small" on each direct JComponent
     * child; nested components are not visited.
     */
    private static void applySmallControlSize(JPanel p) {
        for (Component c : p.getComponents()) {
            if (c instanceof JComponent) {
                ((JComponent) c).putClientProperty("JComponent.sizeVariant",
                        "small");
            }
        }
    }
}
