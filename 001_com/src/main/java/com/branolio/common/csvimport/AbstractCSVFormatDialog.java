/*
 * Builds a scrollable form that describes how a CSV file maps onto a list of CSVField entries, and
 * previews each mapping against the file's first data row. The constructor builds the form first.
 * It then reads the header and first data row with the selected separator and text delimiter, and
 * changing either box rereads them. Each field gets a column box, a pattern box if its type has a
 * pattern, an expression field and a preview label, all kept in maps keyed by field name. Choosing
 * a column or pattern rewrites the expression, and editing the expression refreshes the preview.
 * Subclasses load a CSVFormat into the widgets with populateFrom and write the widgets back with
 * applyTo.
 */
package com.branolio.common.csvimport;

import com.branolio.common.I18nSupport;
import com.branolio.common.export.CsvReader;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.LayoutMap;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class AbstractCSVFormatDialog extends OkCancelDialog {
    private JPanel panel;
    protected JTextField nameField;
    protected JComboBox separatorBox;
    protected JComboBox delimiterBox;

    /**
     * Widgets per field, keyed by CSVField name. valueBoxes only holds fields whose type has a
     * pattern, while the other three maps get an entry for every field.
     */
    private Map<String, JComboBox> mappingBoxes;
    private Map<String, JComboBox> valueBoxes;
    private Map<String, JTextField> mappingFields;
    private Map<String, JLabel> previewLabels;

    /**
     * Header row and first data row as read by loadColumnSamples. The previews and the mapping box
     * renderer read them, and both become empty arrays when reading fails.
     */
    private String[] headers;
    private String[] sampleRow;

    private File file;
    private List<CSVField> fields;
    private JScrollPane scrollPane;

    public AbstractCSVFormatDialog(Dialog owner, String title, File file, List<CSVField> fields) {
        super(owner, title, true);

        this.file = file;
        this.fields = fields;

        mappingBoxes = new HashMap<String, JComboBox>();
        valueBoxes = new HashMap<String, JComboBox>();
        mappingFields = new HashMap<String, JTextField>();
        previewLabels = new HashMap<String, JLabel>();

        // buildForm must run first, because loadColumnSamples reads the separator and delimiter
        // boxes it creates and fills the mapping boxes it registers.
        buildForm(fields);

        loadColumnSamples();
    }

    private void loadColumnSamples() {
        Vector columns = new Vector();
        columns.add(null); // first item will be custom mapping

        CsvReader reader = null;
        try {
            // The reader splits with the separator and delimiter currently selected. The first
            // record is taken as the header and the second as the sample row.
            reader = new CsvReader(new FileReader(file), ((Character) separatorBox.getSelectedItem()).charValue(), selectedTextDelimiter(), true, true);
            headers = reader.readRecord();
            sampleRow = reader.readRecord();

            columns.addAll(Arrays.asList(headers));

            reader.close();
        } catch (Exception e) {
            headers = new String[0];
            sampleRow = new String[0];
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Each mapping box gets a new model over the column list, which replaces its earlier
        // entries.
        for (JComboBox box : mappingBoxes.values()) {
            box.setModel(new DefaultComboBoxModel(columns));
        }
    }

    /**
     * The column and pattern are recovered from the stored expression through ImportExpressions.
     * Selecting them fires the listeners that rebuild the expression text, so the stored
     * expression is written into the text field last and wins over the rebuilt one.
     */
    protected void populateFrom(CSVFormat format) {
        nameField.setText(format.getName());
        // The char is autoboxed to a Character to match the separator box's items. A separator
        // that is not in the list leaves the current selection unchanged.
        separatorBox.setSelectedItem(format.getSeparator());
        // The char arrives as a Character while the list holds Strings. The box is editable, so it
        // is still taken as the selection, and selectedTextDelimiter reads it through toString.
        delimiterBox.setSelectedItem(format.getTextDelimiter());

        for (CSVField field : fields) {
            String mapping = format.getMapping(field.getName());

            if (mappingBoxes.get(field.getName()) != null) {
                mappingBoxes.get(field.getName()).setSelectedItem(ImportExpressions.extractColumn(mapping));
            }
            if (valueBoxes.get(field.getName()) != null) {
                valueBoxes.get(field.getName()).setSelectedItem(ImportExpressions.extractFormat(field.getType(), mapping));
            }
            if (mappingFields.get(field.getName()) != null) {
                mappingFields.get(field.getName()).setText(mapping);
            }
        }
    }

    /**
     * Replaces every mapping with one entry per field, in field order, each holding the expression
     * text exactly as it stands, which may be empty.
     */
    protected void applyTo(CSVFormat format) {
        format.setName(nameField.getText());
        format.setSeparator((Character) separatorBox.getSelectedItem());
        format.setTextDelimiter(selectedTextDelimiter());

        format.removeAllMappings();
        for (CSVField field : fields) {
            JTextField field1 = mappingFields.get(field.getName());

            format.addMapping(field.getName(), field1.getText());
        }
    }

    /**
     * Uses only the first character of the editable box: typing "ab" gives 'a', and an empty entry
     * yields a space.
     */
    private char selectedTextDelimiter() {
        String text = delimiterBox.getSelectedItem().toString();

        if (text.length() > 0) {
            return text.charAt(0);
        }

        return ' ';
    }

    /**
     * Lays the whole form out on panel, which createContentPanel must already have created.
     * removeAll clears anything left from an earlier build.
     */
    private void buildForm(List<CSVField> fields) {
        panel.removeAll();

        LayoutMap layoutMap = new LayoutMap();
        // On Mac OS X, the $rg and $ug row gaps used below are looked up as the root map's nlg and
        // lg sizes instead.
        if (SystemUtils.IS_OS_MAC_OSX) {
            layoutMap.rowPut("rg", LayoutMap.getRoot().rowGet("nlg"));
            layoutMap.rowPut("ug", LayoutMap.getRoot().rowGet("lg"));
        }

        // Six columns: labels, a gap, the column box, a growing filler, a gap and the pattern box.
        // Rows 1, 3 and 5 hold the name, separator and delimiter. Each field then takes six rows
        // counting the gap before the next field, so field i starts at row 7 + i * 6; the second
        // field (i = 1) uses rows 13, 15 and 17.
        FormLayout layout = new FormLayout("right:pref, $lcg, fill:pref, pref:grow, $rg, pref",
                "pref, $ug, pref, $rg, pref, $ug, " + StringUtils.repeat("pref, $rg, pref, $rg, pref", ", $ug, ", fields.size()), layoutMap);

        panel.setLayout(layout);

        CellConstraints cc = new CellConstraints();
        JLabel label = new JLabel(I18nSupport.getStringWithColon("common.action.import.csv.format.name"));
        nameField = new JTextField();
        panel.add(label, cc.xy(1, 1));
        panel.add(nameField, cc.xyw(3, 1, 4));

        // Shared by the separator and delimiter boxes, so changing either one rereads the header
        // and sample row with the new setting.
        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                loadColumnSamples();
            }
        };

        label = new JLabel(I18nSupport.getStringWithColon("common.action.import.csv.format.separator"));
        separatorBox = new JComboBox(new Character[] {',', ':', ';', '|', '\t', ' '});
        separatorBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Space and tab are shown by name because they would otherwise render as blank
                // entries.
                if (((Character) value).charValue() == ' ') {
                    setText("space");
                } else if (((Character) value).charValue() == '\t') {
                    setText("tab");
                } else {
                    setText(value.toString());
                }

                return comp;
            }
        });
        separatorBox.addItemListener(itemListener);
        panel.add(label, cc.xy(1, 3));
        panel.add(separatorBox, cc.xy(3, 3));

        label = new JLabel(I18nSupport.getStringWithColon("common.action.import.csv.format.textdelimiter"));
        delimiterBox = new JComboBox(new String[] {"\"", "'"});
        delimiterBox.setEditable(true);
        delimiterBox.addItemListener(itemListener);
        panel.add(label, cc.xy(1, 5));
        panel.add(delimiterBox, cc.xy(3, 5));

        for (int i = 0; i < fields.size(); i++) {
            final CSVField field = fields.get(i);

            // Mandatory fields get a leading asterisk, and the field name doubles as the
            // I18nSupport key for the label.
            label = new JLabel((field.isMandatory() ? "*" : "") + I18nSupport.getStringWithColon(field.getName()));
            final JComboBox box = new MappingComboBox();

            final JTextField mappingField = new JTextField();

            final JLabel validationLabel = new FieldMappingLabel(field);

            // Every change to the expression, whether typed or set by a box listener, refreshes
            // this field's preview label.
            mappingField.getDocument().addDocumentListener(new PreviewDocumentListener(mappingField, validationLabel));

            mappingBoxes.put(field.getName(), box);
            mappingFields.put(field.getName(), mappingField);
            previewLabels.put(field.getName(), validationLabel);

            panel.add(label, cc.xy(1, 7 + i * 6));

            // Types with a pattern get an extra box of parse patterns. Its first entry is null,
            // which stands for the type's default pattern, and the renderer displays that pattern.
            if (field.getType().getPattern() != null) {
                final JComboBox valueBox = new JComboBox(ArrayUtils.addAll(new String[] {null}, ImportExpressions.getParsePatterns(field.getType())));
                valueBox.setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                        if (value == null) {
                            setText(field.getType().getPattern());
                        } else {
                            setText(value.toString());
                        }

                        return comp;
                    }
                });

                // Disabled until a column is chosen. Picking the custom (null) entry disables it
                // again and clears the pattern.
                valueBox.setEnabled(false);

                box.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        Object item = box.getSelectedItem();
                        valueBox.setEnabled(item != null);
                        if (item == null) {
                            valueBox.setSelectedItem(null);
                        }
                    }
                });

                valueBoxes.put(field.getName(), valueBox);

                // Registered on both boxes, so changing either the column or the pattern rebuilds
                // the expression from the current pair.
                ItemListener valueItemListener = new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        Object item = box.getSelectedItem();
                        Object pattern = valueBox.getSelectedItem();

                        mappingField.setText(ImportExpressions.buildExpression(field, (String) item, (String) pattern));
                    }
                };

                valueBox.addItemListener(valueItemListener);
                box.addItemListener(valueItemListener);

                // The column box takes columns 3 and 4, leaving column 6 for the pattern box.
                panel.add(box, cc.xyw(3, 7 + i * 6, 2));
                panel.add(valueBox, cc.xy(6, 7 + i * 6));
            } else {
                box.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        Object item = box.getSelectedItem();

                        mappingField.setText(ImportExpressions.buildExpression(field, (String) item, null));
                    }
                });

                // Without a pattern box, the column box spans columns 3 to 6.
                panel.add(box, cc.xyw(3, 7 + i * 6, 4));
            }

            // The expression field and preview label sit two and four rows below the field's label
            // row.
            panel.add(mappingField, cc.xyw(3, 9 + i * 6, 4));
            panel.add(validationLabel, cc.xyw(3, 11 + i * 6, 4));
        }

        // Runs after all components are added, and marks only the panel's direct children.
        if (SystemUtils.IS_OS_MAC_OSX) {
            markSmallVariant(panel);
        }
    }

    @Override
    protected JComponent createContentPanel() {
        panel = new JPanel();
        scrollPane = new JScrollPane(panel);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Each arrow or wheel step moves 30 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(30);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        return scrollPane;
    }

    @Override
    public void setVisible(boolean visible) {
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        super.setVisible(visible);
    }

    /**
     * Sets the Aqua size-variant property to small on each direct child that is a JComponent.
     * Nested components are not visited.
     */
    private static void markSmallVariant(JPanel panel) {
        for (Component component : panel.getComponents()) {
            if (component instanceof JComponent) {
                ((JComponent) component).putClientProperty("JComponent.sizeVariant", "small");
            }
        }
    }

    /**
     * Evaluates an expression field against the header and sample row loaded at that moment.
     * Reloading the samples does not refresh existing previews until their text changes again.
     */
    class PreviewDocumentListener implements DocumentListener {
        private JTextField field;
        private JLabel label;

        public PreviewDocumentListener(JTextField field, JLabel label) {
            this.field = field;
            this.label = label;
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updatePreview();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            updatePreview();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updatePreview();
        }

        private void updatePreview() {
            try {
                String text = CSVImporter.evaluateExpression(field.getText(), headers, sampleRow);
                // Results longer than 60 characters keep their first 60 plus "...", so a
                // 75-character result shows 63 characters. Any evaluation failure leaves a single
                // space.
                label.setText(text.length() <= 60 ? text : text.substring(0, 60) + "...");
            } catch (Exception ex) {
                label.setText(" ");
            }
        }
    }

    /**
     * Column chooser whose width is fixed by the prototype value rather than by the longest
     * header. Its list shows up to 20 entries before scrolling.
     */
    class MappingComboBox extends JComboBox {
        public MappingComboBox() {
            setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXX");
            setMaximumRowCount(20);
            setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    if (value == null) {
                        setText(I18nSupport.getString("common.action.import.csv.format.mapping.custom"));
                    } else if (value != null && index > 0 && sampleRow != null && index <= sampleRow.length) {
                        setText("<html>" + value + " <font color='gray'>" + sampleRow[index - 1] + "</font></html>");
                    }

                    return comp;
                }
            });
        }
    }

}
