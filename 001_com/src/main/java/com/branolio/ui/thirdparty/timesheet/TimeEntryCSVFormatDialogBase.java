/*
 * Builds a modal dialog that maps the columns of one CSV file onto time-entry fields and stores
 * each mapping as an expression string in a TimeEntryCSVFormat. The file's first record supplies
 * the column names, and its second record supplies a sample row; both feed the column combo boxes
 * and the live previews. Choosing a column, plus a format or unit where a row has one, writes an
 * expression into that row's text field. Each edit of a text field re-evaluates the expression
 * against the sample row through TimeEntryCSVParser. load parses saved expressions back into box
 * selections and save copies the text fields into a format, so the text fields hold what is
 * stored, not the boxes.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.export.CsvReader;
import com.branolio.ui.OkCancelDialog;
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

/**
 * Subclasses pass in the CSV file and implement doInputAction, calling save on the format they
 * own; load pre-fills the widgets from an existing format.
 */
@SuppressWarnings("serial")
public abstract class TimeEntryCSVFormatDialogBase extends OkCancelDialog {
  
  private JTextField nameField;
  private JComboBox separatorBox;
  private JComboBox delimiterBox;

  /**
   * Each mapped field has a column box, an editable expression field and a gray preview label;
   * billable, date, start and time also have a second box for a value, format or unit.
   */
  private JComboBox clientBox;
  private JTextField clientField;
  private JLabel clientPreview;
  
  private JComboBox projectBox;
  private JTextField projectField;
  private JLabel projectPreview;

  private JComboBox serviceBox;
  private JTextField serviceField;
  private JLabel servicePreview;

  private JComboBox billableColumnBox;
  private JComboBox billableValueBox;
  private JTextField billableField;
  private JLabel billablePreview;
  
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
   * First CSV record, used as the column names; set to an empty array when reading fails.
   */
  private String[] headers;
  /**
   * Second CSV record, shown in gray beside each column name and passed to every preview
   * evaluation.
   */
  private String[] sampleValues;
  
  private File csvFile;

  /**
   * populateColumns reads separatorBox, delimiterBox and all nine column boxes, so
   * createContentPanel must already have built them when this body runs. The fields have no
   * initializers, because an initializer runs after super() and would overwrite a component
   * assigned earlier.
   */
  public TimeEntryCSVFormatDialogBase(Frame owner, String title, File csvFile) {
    super(owner, title, true);
    
    this.csvFile = csvFile;
    populateColumns();
    
    // Initial default values
    int extension = csvFile.getName().indexOf(".csv");
    nameField.setText(extension >= 0 ? csvFile.getName().substring(0, extension) : csvFile.getName());
  }

  /**
   * Re-reads the file with the selected separator and delimiter and rebuilds every column box from
   * the result. Position 0 of the list is null, the unmapped entry, so header i sits at list index
   * i+1; the renderer relies on this offset to pair a name with its sample value.
   */
  private void populateColumns() {
    Vector<String> columnNames = new Vector<String>();
    columnNames.add(null);
    CsvReader reader = null;
    try {
      reader = new CsvReader(
        new FileReader(this.csvFile), getSeparator(), getDelimiter(), true, true
      );
      this.headers = reader.readRecord();
      this.sampleValues = reader.readRecord();
      columnNames.addAll(Arrays.asList(headers));
      reader.close();   
    } catch (Exception e) { 
      try {
        if (reader != null) reader.close();
      } catch (Exception ignored) {
      }
      this.headers = new String[0]; 
      this.sampleValues = new String[0];
    }
    
    // Every box gets a fresh model over the same name list, so all nine offer the same choices.
    clientBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    projectBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    serviceBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    billableColumnBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    dateColumnBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    startColumnBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    timeColumnBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    descriptionColumnBox.setModel(new DefaultComboBoxModel<String>(columnNames));
    tagsColumnBox.setModel(new DefaultComboBoxModel<String>(columnNames));
  }
  
  /**
   * Restores a saved format into the widgets. For each field the boxes are selected first and the
   * stored text is set last. Selecting a box fires the listeners that rewrite the text field, and
   * the final setText puts back the exact saved expression, including any hand edits.
   */
  protected void load(TimeEntryCSVFormat format) {
    nameField.setText(format.getName());
    
    // Reverses getSeparator: tab and space are selected by name and any other char as itself, so
    // ';' selects ";".
    String separator = format.getSeparator()+"";
    if (format.getSeparator() == '\t') separator = "tab";
    else if (format.getSeparator() == ' ') separator = "space";
    separatorBox.setSelectedItem(separator);
    delimiterBox.setSelectedItem(format.getDelimiter()+"");
    
    // If columnOf returns a name missing from this file's headers, the box stays as it is, because
    // a non-editable JComboBox ignores items that are not in its list.
    clientBox.setSelectedItem(columnOf(format.getClient()));
    clientField.setText(format.getClient());

    projectBox.setSelectedItem(columnOf(format.getProject()));
    projectField.setText(format.getProject());
    
    serviceBox.setSelectedItem(columnOf(format.getService()));
    serviceField.setText(format.getService());
    
    billableColumnBox.setSelectedItem(columnOf(format.getBillable()));
    billableValueBox.setSelectedItem(billableValueOf(format.getBillable()));
    billableField.setText(format.getBillable());
    
    dateColumnBox.setSelectedItem(columnOf(format.getDate()));
    dateFormatBox.setSelectedItem(dateFormatOf(format.getDate()));
    dateField.setText(format.getDate());
    
    startColumnBox.setSelectedItem(columnOf(format.getStart()));
    startFormatBox.setSelectedItem(timeFormatOf(format.getStart()));
    startField.setText(format.getStart());
    
    timeColumnBox.setSelectedItem(columnOf(format.getTime()));
    timeUnitBox.setSelectedItem(timeUnitOf(format.getTime()));
    timeField.setText(format.getTime());
    
    tagsColumnBox.setSelectedItem(columnOf(format.getTags()));
    tagsField.setText(format.getTags());
    
    descriptionColumnBox.setSelectedItem(columnOf(format.getDescription()));
    descriptionField.setText(format.getDescription()); 
  }
  
  /**
   * Copies the text fields as they are. Box selections matter only through the text they wrote, so
   * a hand-edited expression is saved as typed.
   */
  protected void save(TimeEntryCSVFormat format) {
    format.setName(nameField.getText());
    format.setSeparator(getSeparator());
    format.setDelimiter(getDelimiter());
    
    format.setClient(clientField.getText());    
    format.setProject(projectField.getText());
    format.setService(serviceField.getText());
    format.setBillable(billableField.getText());
    format.setDate(dateField.getText());
    format.setStart(startField.getText());
    format.setTime(timeField.getText());
    format.setDescription(descriptionField.getText());
    format.setTags(tagsField.getText());
  }

  /**
   * Reads the unit back from the prefix the time listener writes. "00:00:${column("S")}" holds two
   * "00:" and gives SECONDS, "00:${column("M")}" holds one and gives MINUTES, and none gives
   * HOURS.
   */
  private static DurationUnit timeUnitOf(String time) {
    int level = StringUtils.countMatches(time, "00:");
    if (level == 2) return DurationUnit.SECONDS;
    else if (level == 1) return DurationUnit.MINUTES;
    else return DurationUnit.HOURS;
  }
  
  /**
   * Returns the quoted name inside {column("...")}, so ${column("Client")} gives "Client", or null
   * when there is none. Because the leading .* is greedy, the last such reference wins when there
   * are several.
   */
  private static String columnOf(String text) {
    Pattern expr = Pattern.compile(
      ".*\\{column\\(\"(.*?)\"\\).*"
    );
    Matcher matcher = expr.matcher(text);
    if (matcher.find()) return matcher.group(1);
    else return null;
  }
  
  /**
   * Returns the value tested by ?matches("..."), such as "yes". Without it the expression is the
   * bare column form, which the billable listener writes only for values equal to "true" ignoring
   * case, so "true" is returned to reselect that entry.
   */
  private static String billableValueOf(String text) {
    Pattern expr = Pattern.compile(
      ".*\\?matches\\(\"(.*?)\"\\).*"
    );
    Matcher matcher = expr.matcher(text);
    if (matcher.find()) return matcher.group(1);
    else return "true";    
  }
  
  /**
   * Returns the pattern inside ?date("..."), such as "M/dd/yyyy", or null when the expression has
   * none.
   */
  private static String dateFormatOf(String text) {
    Pattern expr = Pattern.compile(
      ".*\\?date\\(\"(.*?)\"\\).*"
    );
    Matcher matcher = expr.matcher(text);
    if (matcher.find()) return matcher.group(1);
    else return null;    
  }
  
  /**
   * Same extraction for ?time("..."), the form that the start listener writes.
   */
  private static String timeFormatOf(String text) {
    Pattern expr = Pattern.compile(
      ".*\\?time\\(\"(.*?)\"\\).*"
    );
    Matcher matcher = expr.matcher(text);
    if (matcher.find()) return matcher.group(1);
    else return null;    
  }  
  
  /**
   * Keeps one preview label in step with one expression field. It reads headers and sampleValues
   * on every update, so previews follow a re-read of the file.
   */
  class PreviewListener implements DocumentListener {

    private JTextField input;
    private JLabel preview;

    public PreviewListener(JTextField input, JLabel preview) {
      this.input = input;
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

    /**
     * Evaluates the field's expression against the sample row and shows at most 60 characters
     * followed by "...", so a 75-character result shows its first 60. Any evaluation error,
     * including one from a half-typed expression, shows a single space rather than empty text, so
     * the label keeps its row height.
     */
    private void updatePreview() {
      try {
        String value = TimeEntryCSVParser.calculate(
          input.getText(), 
          headers,
          sampleValues
        );
        preview.setText(value.length() <= 60 ? value : value.substring(0, 60) + "...");
      } catch (Exception e) {
        preview.setText(" ");
      }
    }
  }
  
  /**
   * Column chooser used by all nine mapping rows. The prototype value fixes its width whatever the
   * header lengths, and up to 20 rows show before the list scrolls.
   */
  class ColumnComboBox extends JComboBox {
    
    public ColumnComboBox() {
      setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXX");
      setMaximumRowCount(20);
      
      setRenderer(new DefaultListCellRenderer() {

        @Override 
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
          Component result = super.getListCellRendererComponent(list, value, index,
                                                                isSelected, cellHasFocus);
          // Index 0 is the null unmapped entry, so list row i shows its header with sampleValues[i
          // - 1]. The closed box renders with index -1, so it shows the plain name without a
          // sample.
          if (value == null)
            setText(I18nSupport.getString("contact.action.csvimport.mapping.unmapped"));
          else if (value != null && index > 0 && sampleValues != null)
            setText("<html>"+value+" " +
                "<font color='gray'>"+sampleValues[index - 1]+"</font>"+
                "</html>");
          return result;
        }
      });
    }
  }
  
  /**
   * Requires a selection in delimiterBox; the quote character is the first char of the selected
   * item.
   */
  private char getDelimiter() {
    return delimiterBox.getSelectedItem().toString().charAt(0);
  }

  /**
   * Maps the display names back: "tab" to '\t', "space" to ' ', and anything else to its first
   * char, so ";" gives ';'.
   */
  private char getSeparator() {
    String separator = separatorBox.getSelectedItem().toString(); 
    if (separator.equals("tab")) return '\t';
    else if (separator.equals("space")) return ' ';
    else return separator.charAt(0);
  }

  /**
   * Builds every widget, wires the listeners and lays out the form. It assigns the fields that
   * populateColumns, load and save use, so it has to run before them.
   */
  @Override
  protected JComponent createContentPanel() {
    JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.format.name"));
    nameField = new JTextField();

    // A change of separator or delimiter re-reads the file, so the column names follow the new
    // split. A JComboBox fires an item event for the deselected item and another for the selected
    // one, so each change reads the file twice.
    ItemListener refreshListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        populateColumns();
      }
    };
    
    JLabel separatorLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.format.separator"));
    separatorBox = new JComboBox(new String[] {",", ";", "tab", "space"});
    separatorBox.addItemListener(refreshListener);

    JLabel delimiterLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.format.delimiter"));
    delimiterBox = new JComboBox(new String[] {"\"", "'"});
    delimiterBox.addItemListener(refreshListener);

    JLabel clientLabel = new JLabel(I18nSupport.getStringWithColon("client"));
    clientField = new JTextField();
    clientBox = new ColumnComboBox(); 
    clientBox.addItemListener(new ColumnInsertListener(clientField)); 
    clientPreview = new GrayLabel();
    clientField.getDocument().addDocumentListener(new PreviewListener(clientField, clientPreview));
    
    JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
    projectField = new JTextField();
    projectBox = new ColumnComboBox();
    projectBox.addItemListener(new ColumnInsertListener(projectField));
    projectPreview = new GrayLabel();
    projectField.getDocument().addDocumentListener(new PreviewListener(projectField, projectPreview));
    
    JLabel serviceLabel = new JLabel(I18nSupport.getStringWithColon("item.type.service"));
    serviceField = new JTextField();
    serviceBox = new ColumnComboBox();
    serviceBox.addItemListener(new ColumnInsertListener(serviceField));
    servicePreview = new GrayLabel();
    serviceField.getDocument().addDocumentListener(new PreviewListener(serviceField, servicePreview));

    JLabel billableLabel = new JLabel(I18nSupport.getStringWithColon("item.billing.billable"));
    billableField = new JTextField();
    billableValueBox = new JComboBox(new String[] {"True", "true", "Yes", "yes", "Y", "y"});
    billableColumnBox = new ColumnComboBox();
    billablePreview = new GrayLabel();
    billableField.getDocument().addDocumentListener(new PreviewListener(billableField, billablePreview));
    // With "True" or "true" selected, the listener writes the bare column reference. Any other
    // value, such as "Yes" with column Billable, gives
    // ${column("Billable")?matches("Yes")?string}. With no column or no value, the field becomes
    // the literal "false".
    ItemListener billableListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        Object column = billableColumnBox.getSelectedItem();
        Object value = billableValueBox.getSelectedItem();
        if (column == null || value == null) { 
          billableField.setText("false");
        }
        else {
          if (value.toString().toLowerCase().equals("true"))
            billableField.setText(
              "${column(\""+column+"\")}"
            );
          else 
            billableField.setText(
              "${column(\""+column+"\")?matches(\""+value+"\")?string}"
            );
        }
      }
    };
    // Both boxes share one listener, so a change in either rebuilds the text from both current
    // selections.
    billableValueBox.addItemListener(billableListener);
    billableColumnBox.addItemListener(billableListener);

    JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.date"));
    dateField = new JTextField();
    dateFormatBox = new JComboBox(new String[] {"yyyy-MM-dd", "M/dd/yyyy", "d/M/yy"});
    dateColumnBox = new ColumnComboBox();
    datePreview = new GrayLabel();
    dateField.getDocument().addDocumentListener(new PreviewListener(dateField, datePreview));
    // Column Day with format d/M/yy gives ${column("Day")?date("d/M/yy")}, the form that
    // dateFormatOf reads back; a missing column or format clears the field.
    ItemListener dateListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        Object column = dateColumnBox.getSelectedItem();
        Object format = dateFormatBox.getSelectedItem();
        if (column == null || format == null) {
          dateField.setText("");
        } else {
          dateField.setText(
            "${column(\""+column+"\")?date(\""+format+"\")}"
          );
        }
      }
    };
    dateFormatBox.addItemListener(dateListener);
    dateColumnBox.addItemListener(dateListener);

    JLabel startLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.start"));
    startField = new JTextField();
    startFormatBox = new JComboBox(new String[] {"d/M/yy hh:mm a", "hh:mm", "hh:mm:ss"});
    startColumnBox = new ColumnComboBox();
    startPreview = new GrayLabel();
    startField.getDocument().addDocumentListener(new PreviewListener(startField, startPreview));
    // Works like the date row but writes ?time("..."), which timeFormatOf reads back.
    ItemListener startListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        Object column = startColumnBox.getSelectedItem();
        Object format = startFormatBox.getSelectedItem();
        if (column == null || format == null) {
          startField.setText("");
        } else {
          startField.setText(
            "${column(\""+column+"\")?time(\""+format+"\")}"
          );
        }
      }
    };
    startFormatBox.addItemListener(startListener);
    startColumnBox.addItemListener(startListener);

    JLabel timeLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.time"));
    timeField = new JTextField();
    timeUnitBox = new JComboBox(DurationUnit.values());
    // Replaces the default cell text with localized names for the three units.
    timeUnitBox.setRenderer(new DefaultListCellRenderer() {

      @Override
      public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value == DurationUnit.HOURS) setText(I18nSupport.getString("timeentry.timesheet.action.import.csv.format.time.hours"));
        if (value == DurationUnit.MINUTES) setText(I18nSupport.getString("timeentry.timesheet.action.import.csv.format.time.minutes"));
        if (value == DurationUnit.SECONDS) setText(I18nSupport.getString("timeentry.timesheet.action.import.csv.format.time.seconds"));
        return c;
      }
    });
    timeColumnBox = new ColumnComboBox();
    timePreview = new GrayLabel();
    timeField.getDocument().addDocumentListener(new PreviewListener(timeField, timePreview));
    ItemListener timeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        Object column = timeColumnBox.getSelectedItem();
        // The unit box is filled from DurationUnit.values(), so a selection is expected whenever a column is
        // chosen.
        DurationUnit unit = (DurationUnit)timeUnitBox.getSelectedItem();
        if (column == null ) {
          timeField.setText("");
        } else {
          // The prefix pads a smaller unit out to a time string: column Mins with MINUTES gives
          // 00:${column("Mins")}. timeUnitOf counts these "00:" prefixes to restore the unit.
          if (unit.equals(DurationUnit.MINUTES)) 
            timeField.setText("00:${column(\""+column+"\")}");
          else if (unit.equals(DurationUnit.SECONDS))
            timeField.setText("00:00:${column(\""+column+"\")}");
          else
            timeField.setText("${column(\""+column+"\")}");            
        }
      }
    };
    timeUnitBox.addItemListener(timeListener);
    timeColumnBox.addItemListener(timeListener);
    
    JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
    descriptionField = new JTextField();
    descriptionColumnBox = new ColumnComboBox();
    descriptionColumnBox.addItemListener(new ColumnInsertListener(descriptionField));
    descriptionPreview = new GrayLabel();
    descriptionField.getDocument().addDocumentListener(new PreviewListener(descriptionField, descriptionPreview));
    
    JLabel tagsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.tags"));
    tagsField = new JTextField();
    tagsColumnBox = new ColumnComboBox();
    tagsColumnBox.addItemListener(new ColumnInsertListener(tagsField));
    tagsPreview = new GrayLabel();
    tagsField.getDocument().addDocumentListener(new PreviewListener(tagsField, tagsPreview));
    
    LayoutMap layoutMap = new LayoutMap();
    // On Mac OS X the gap variables $rg and $ug used below are remapped to the root map's nlg and
    // lg sizes.
    if (SystemUtils.IS_OS_MAC_OSX) { 
      layoutMap.rowPut("rg", LayoutMap.getRoot().rowGet("nlg"));
      layoutMap.rowPut("ug", LayoutMap.getRoot().rowGet("lg"));
    }
    // The six columns are right-aligned labels, a gap, the boxes, a growing column, a gap and a
    // column for second boxes. The thirty content rows sit on odd rows 1 to 59: name, separator
    // and delimiter, then nine fields of three rows each (box, expression, preview), with $ug
    // between fields and $rg inside them.
    final FormLayout layout = 
      new FormLayout(
      "right:pref, " +
      "$lcg, " +
      "fill:pref, " +
      "pref:grow, " +
      "$rg, " +
      "pref",
      
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$rg, " +      
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$rg, " +      
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$rg, " +      
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$rg, " +      
      "pref, " +
      "$ug, " +
      "pref, " +
      "$rg, " +
      "pref, " +
      "$rg, " +      
      "pref", 
      layoutMap
    );

    JPanel panel = new JPanel(layout);
    CellConstraints cc = new CellConstraints();

    // A span of 4 starting at column 3 reaches column 6. The split rows span only columns 3 and 4
    // and put the second box in column 6.
    panel.add(nameLabel, cc.xy(1, 1));
    panel.add(nameField, cc.xyw(3, 1, 4));
    
    panel.add(separatorLabel, cc.xy(1, 3));
    panel.add(separatorBox, cc.xy(3, 3));
    panel.add(delimiterLabel, cc.xy(1, 5));
    panel.add(delimiterBox, cc.xy(3, 5));

    panel.add(clientLabel, cc.xy(1, 7));
    panel.add(clientBox, cc.xyw(3, 7, 4));
    panel.add(clientField, cc.xyw(3, 9, 4));
    panel.add(clientPreview, cc.xyw(3, 11, 4));

    panel.add(projectLabel, cc.xy(1, 13));
    panel.add(projectBox, cc.xyw(3, 13, 4));
    panel.add(projectField, cc.xyw(3, 15, 4));
    panel.add(projectPreview, cc.xyw(3, 17, 4));

    panel.add(serviceLabel, cc.xy(1, 19));
    panel.add(serviceBox, cc.xyw(3, 19, 4));
    panel.add(serviceField, cc.xyw(3, 21, 4));
    panel.add(servicePreview, cc.xyw(3, 23, 4));
    
    panel.add(billableLabel, cc.xy(1, 25));
    panel.add(billableColumnBox, cc.xyw(3, 25, 2));
    panel.add(billableValueBox, cc.xy(6, 25));
    panel.add(billableField, cc.xyw(3, 27, 4));
    panel.add(billablePreview, cc.xyw(3, 29, 4));

    panel.add(dateLabel, cc.xy(1, 31));
    panel.add(dateColumnBox, cc.xyw(3, 31, 2));
    panel.add(dateFormatBox, cc.xy(6, 31));
    panel.add(dateField, cc.xyw(3, 33, 4));
    panel.add(datePreview, cc.xyw(3, 35, 4));
    
    panel.add(startLabel, cc.xy(1, 37));
    panel.add(startColumnBox, cc.xyw(3, 37, 2));
    panel.add(startFormatBox, cc.xy(6, 37));
    panel.add(startField, cc.xyw(3, 39, 4));
    panel.add(startPreview, cc.xyw(3, 41, 4));
    
    panel.add(timeLabel, cc.xy(1, 43));
    panel.add(timeColumnBox, cc.xyw(3, 43, 2));
    panel.add(timeUnitBox, cc.xy(6, 43));
    panel.add(timeField, cc.xyw(3, 45, 4));
    panel.add(timePreview, cc.xyw(3, 47, 4));
    
    panel.add(descriptionLabel, cc.xy(1, 49));
    panel.add(descriptionColumnBox, cc.xyw(3, 49, 4));
    panel.add(descriptionField, cc.xyw(3, 51, 4));
    panel.add(descriptionPreview, cc.xyw(3, 53, 4));
    
    panel.add(tagsLabel, cc.xy(1, 55));
    panel.add(tagsColumnBox, cc.xyw(3, 55, 4));
    panel.add(tagsField, cc.xyw(3, 57, 4));
    panel.add(tagsPreview, cc.xyw(3, 59, 4));
    
    if (SystemUtils.IS_OS_MAC_OSX)
      markSmall(panel);

    // The form sits in a borderless, transparent scroll pane, and each wheel or arrow step moves
    // 30 pixels through it.
    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.getVerticalScrollBar().setUnitIncrement(30);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    return scrollPane;
  }
  
  /**
   * Sets the sizeVariant client property only on the panel's direct children; nested components
   * are not visited.
   */
  private static void markSmall(JPanel panel) {
    for (Component comp : panel.getComponents()) {
      if (comp instanceof JComponent) {
        JComponent c = (JComponent)comp;
        c.putClientProperty("JComponent.sizeVariant", "small");
      }
    }
  }
}
