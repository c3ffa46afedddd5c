/*
 * Builds a tabbed Swing editor for invoice template settings and turns those settings into an HTML
 * template file. Each field holding a JComponent is named by reflection after its field name minus
 * its widget-class suffix. That name is the key under which collectSettings passes the widget's
 * value to a FreeMarker meta template, along with a JSON copy of all values. save renders the meta
 * template and writes it as ASCII with character references. open reverses this: it calls reset,
 * reads the JSON between //START-SETTINGS and //END-SETTINGS, and pushes each value back into the
 * component with the matching key, while the client property "changed" tracks unsaved edits.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.FileTemplateRenderer;
import com.branolio.common.swing.ColorDotIcon;
import com.branolio.common.swing.ExtensionFileFilter;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.repository.Repository;
import com.branolio.util.FileTypes;
import com.branolio.util.dialogs.SwingUtils;
import com.lowagie.text.pdf.BaseFont;

import freemarker.template.Template;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xhtmlrenderer.pdf.TrueTypeUtil;

/**
 * Invoice template Config panel.
 */
public class InvoiceTemplatePanel extends JPanel {

  private static Logger log = LoggerFactory.getLogger(InvoiceTemplatePanel.class.getName());

  /**
   * Every JComponent field below is found by reflection and named by componentKey, which cuts the
   * runtime widget-class suffix off the field name. For example, showColumnDateCheckBox holds a
   * JCheckBox, so its key is "showColumnDate". That key is what saved templates store and what the
   * meta template reads. Renaming a field, or changing the class of the widget it holds, changes
   * the key, and values saved under the old key are no longer found by open.
   */
  private javax.swing.JCheckBox showColumnDateCheckBox;
  private javax.swing.JCheckBox showColumnNameCheckBox;
  private javax.swing.JCheckBox showColumnCatalogItemCheckBox;
  private javax.swing.JCheckBox showColumnTimeCheckBox;
  /**
   * Both radio buttons share one ButtonGroup and each is saved under its own key,
   * "useDecimalTimeFormat" and "useHourTimeFormat", because "RadioButton" is stripped from each
   * name; the hour format starts selected.
   */
  private javax.swing.JRadioButton useDecimalTimeFormatRadioButton;
  private javax.swing.JRadioButton useHourTimeFormatRadioButton;
  private javax.swing.JCheckBox showColumnQuantityCheckBox;
  private javax.swing.JCheckBox showColumnMeasureCheckBox;
  private javax.swing.JCheckBox showColumnPriceCheckBox;
  private javax.swing.JCheckBox showColumnTotalCheckBox;
  private javax.swing.JCheckBox showColumnTaxCheckBox;
  private javax.swing.JCheckBox showColumnNonTaxableCheckBox;

  /**
   * Editable column headings, each prefilled with a localized default. The suffix stripped here is
   * "TextField" (JTextField minus its leading J), so columnDateTextField is saved as "columnDate".
   */
  private javax.swing.JTextField columnDateTextField;
  private javax.swing.JTextField columnNameTextField;
  private javax.swing.JTextField columnCatalogItemTextField;
  private javax.swing.JTextField columnTimeTextField;
  private javax.swing.JTextField columnQuantityTextField;
  private javax.swing.JTextField columnMeasureTextField;
  private javax.swing.JTextField columnPriceTextField;
  private javax.swing.JTextField columnNonTaxableTextField;
  private javax.swing.JTextField columnTotalTextField;

  /**
   * One switch per item type for its section header row, each paired with the name field below it;
   * reset selects all five.
   */
  private javax.swing.JCheckBox showRegularItemsHeaderCheckBox;
  private javax.swing.JCheckBox showServicesHeaderCheckBox;
  private javax.swing.JCheckBox showProductsHeaderCheckBox;
  private javax.swing.JCheckBox showExpensesHeaderCheckBox;
  private javax.swing.JCheckBox showMileageHeaderCheckBox;

  private javax.swing.JTextField regularItemsHeaderNameTextField;
  private javax.swing.JTextField servicesHeaderNameTextField;
  private javax.swing.JTextField productsHeaderNameTextField;
  private javax.swing.JTextField expensesHeaderNameTextField;
  private javax.swing.JTextField mileageHeaderNameTextField;

  /**
   * Switches for the subtotal, total and balance rows. Those that have a paired text field also
   * let the user edit the row label, which is saved under the same stem, for example
   * "subtotalInvoiceName".
   */
  private javax.swing.JCheckBox showSubtotalProjectCheckBox;
  private javax.swing.JCheckBox showSubtotalServicesCheckBox;
  private javax.swing.JCheckBox showSubtotalProductsCheckBox;
  private javax.swing.JCheckBox showSubtotalExpensesCheckBox;
  private javax.swing.JCheckBox showSubtotalMileageCheckBox;
  private javax.swing.JCheckBox showSubtotalRegularCheckBox;
  private javax.swing.JCheckBox showSubtotalInvoiceCheckBox;
  private javax.swing.JTextField subtotalInvoiceNameTextField;
  private javax.swing.JCheckBox showSubtotalTaxesCheckBox;
  private javax.swing.JTextField subtotalTaxesNameTextField;
  private javax.swing.JCheckBox showSubtotalTaxCheckBox;
  private javax.swing.JCheckBox showTotalInvoiceCheckBox;
  private javax.swing.JTextField totalInvoiceNameTextField;
  private javax.swing.JCheckBox showSubtotalPaymentCheckBox;
  private javax.swing.JCheckBox showSubtotalPaymentsCheckBox;
  private javax.swing.JTextField subtotalPaymentsNameTextField;
  private javax.swing.JCheckBox showInvoiceBalanceCheckBox;
  private javax.swing.JTextField invoiceBalanceNameTextField;
  private javax.swing.JCheckBox showOtherInvoicesBalanceCheckBox;
  private javax.swing.JTextField otherInvoicesBalanceNameTextField;
  private javax.swing.JCheckBox showClientBalanceCheckBox;
  private javax.swing.JTextField clientBalanceNameTextField;
  private javax.swing.JCheckBox showDepositsBalanceCheckBox;
  private javax.swing.JTextField depositsBalanceNameTextField;

  /**
   * Per-item display options. groupServiceTimeByDate can be edited only while both the time column
   * and service time are selected; updateServiceTimeEnabled keeps that rule.
   */
  private javax.swing.JCheckBox showItemDescriptionCheckBox;
  private javax.swing.JCheckBox showItemTaxRateCheckBox;
  private javax.swing.JCheckBox showServiceTimeCheckBox;
  private javax.swing.JCheckBox showMileageTripsCheckBox;
  private javax.swing.JCheckBox groupServiceTimeByDateCheckBox;
  private javax.swing.JCheckBox showNonTaxableCheckBox;
  /**
   * Starts as "-" and is saved under the key "nonTaxable".
   */
  private javax.swing.JTextField nonTaxableTextField;

  /**
   * Fields built as JX widgets lose a two-letter prefix in componentKey instead of one. JXTextArea
   * is 10 characters, 8 are stripped ("TextArea"), so invoiceFooterTextArea becomes
   * "invoiceFooter".
   */
  private JXTextArea invoiceFooterTextArea;

  private javax.swing.JCheckBox showInvoiceTaxRateCheckBox;

  /**
   * showClientStatementCheckBox gates the rest of this group through updateStatementEnabled. While
   * it is clear, every statement column switch and column label, and both statement text areas,
   * are disabled.
   */
  private javax.swing.JCheckBox showClientStatementCheckBox;
  private javax.swing.JCheckBox showClientStatementColumnNumberCheckBox;
  private javax.swing.JCheckBox showClientStatementColumnDateCheckBox;
  private javax.swing.JCheckBox showClientStatementColumnDueDateCheckBox;
  private javax.swing.JCheckBox showClientStatementColumnAgeCheckBox;
  private javax.swing.JCheckBox showClientStatementColumnGrandTotalCheckBox;
  private javax.swing.JCheckBox showClientStatementColumnPaymentsCheckBox;
  private javax.swing.JCheckBox showClientStatementColumnBalanceCheckBox;
  private javax.swing.JTextField clientStatementColumnNumberTextField;
  private javax.swing.JTextField clientStatementColumnDateTextField;
  private javax.swing.JTextField clientStatementColumnDueDateTextField;
  private javax.swing.JTextField clientStatementColumnAgeTextField;
  private javax.swing.JTextField clientStatementColumnGrandTotalTextField;
  private javax.swing.JTextField clientStatementColumnPaymentsTextField;
  private javax.swing.JTextField clientStatementColumnBalanceTextField;
  private JXTextArea clientStatementHeaderTextArea;
  private JXTextArea clientStatementFooterTextArea;

  /**
   * The link label keeps the chosen image's bare file name in its "object" client property; that
   * name refers to a file in the invoice templates folder, and it starts as "stamp.png". The two
   * spinners hold the stamp offset in pixels, and all three widgets are enabled only while
   * showPaidStampCheckBox is selected.
   */
  private JCheckBox showPaidStampCheckBox;
  private JXLinkLabel paidStampFileNameLinkLabel;
  private JSpinner paidStampTopSpinner;
  private JSpinner paidStampLeftSpinner;
  private JCheckBox showQRbillCheckBox;

  /**
   * standardComboBox drives the widgets after it. Choosing a standard forces PDF/A compliance and
   * an attachment on. Turning PDF/A on in turn selects the embedded font and character encoding
   * checkboxes and locks them, as wired in createPdfPanel.
   */
  private javax.swing.JComboBox standardComboBox;
  private javax.swing.JCheckBox enablePdfaComplianceCheckBox;
  private javax.swing.JComboBox pdfaComplianceComboBox;
  private javax.swing.JCheckBox enableAttachmentCheckBox;
  /**
   * The "object" client property of this label holds a PdfAttachment object rather than a file
   * name, and the label text is refreshed from that attachment's toString whenever the property is
   * replaced.
   */
  private JXLinkLabel attachmentLinkLabel;
  private javax.swing.JCheckBox enableEmbeddedFontCheckBox;
  private javax.swing.JComboBox embeddedFontComboBox;
  private javax.swing.JCheckBox useCharacterEncodingCheckBox;
  private javax.swing.JComboBox characterEncodingComboBox;

  /**
   * The two radio buttons share one ButtonGroup; untagged is selected when the panel is built and
   * again by reset.
   */
  private javax.swing.JRadioButton taggedPDFRadioButton;
  private javax.swing.JRadioButton untaggedPDFRadioButton;

  /**
   * The background PDF's bare file name is kept in the link label's "object" client property, with
   * "background.pdf" until the user picks one.
   */
  private javax.swing.JCheckBox showPageBackgroundCheckBox;
  private JXLinkLabel pageBackgroundFileNameLinkLabel;
  private JCheckBox showBusinessLogoCheckBox;
  /**
   * The logo's bare file name is kept in the "object" client property, with "logo.png" until the
   * user picks one. Picking a new logo also copies the image's pixel height into
   * businessLogoHeightSpinner.
   */
  private JXLinkLabel businessLogoNameLinkLabel;

  /**
   * The header and footer heights are decimal inches (0 to 10, step 0.1). The logo height is whole
   * pixels (10 to 1000, step 10).
   */
  private JSpinner businessLogoHeightSpinner;
  private JSpinner pageHeaderHeightSpinner;
  private JSpinner pageFooterHeightSpinner;
  private javax.swing.JComboBox pageSizeComboBox;
  private javax.swing.JComboBox pageOrientationComboBox;
  private JXTextArea pageHeaderTextArea;
  private JXTextArea pageFooterTextArea;
  private JXTextArea pageCSSTextArea;

  /**
   * Each table color exists only as the ColorDotIcon on its label. createColorLabel swaps in a new
   * icon when the user picks a color, so whatever reads these values has to take the color from
   * the icon.
   */
  private JLabel tableBorderColorLabel;
  private JLabel tableBackgroundColorLabel;
  private JLabel tableHeaderBackgroundColorLabel;
  private JLabel tableHeaderForegroundColorLabel;

  private javax.swing.JTextField invoiceTitleTextField;
  private JXTextArea invoiceHeaderTextArea;
  /**
   * FreeMarker source that getTemplate renders with the collected settings. reset loads it from
   * the URL held in the application settings.
   */
  private JXTextArea metaTemplateTextArea;
  /**
   * Receives every named component in the constructor, after reset has already filled in the
   * defaults.
   */
  private InvoiceChangeTracker changeListener;

  /**
   * createTabs has to run first because it creates every widget field. reset and the registration
   * loop below dereference those fields and would otherwise hit nulls.
   */
  public InvoiceTemplatePanel() {
    setLayout(new java.awt.BorderLayout());
    add(createTabs(), java.awt.BorderLayout.CENTER);
    reset();

    // Register a listener for each field
    changeListener = new InvoiceChangeTracker(this);
    // field.get works on these private fields without setAccessible because the calling class is
    // the one that declares them. A field that fails is logged and skipped, and the loop carries
    // on. Each JComponent is named here by componentKey; collectSettings relies on that name and
    // findComponentByName recomputes the same key.
    for (Field field : this.getClass().getDeclaredFields()) {
      try {
        Object value = field.get(this);
        if (value instanceof JComponent) {
          JComponent component = (JComponent) value;
          component.setName(componentKey(field));
          changeListener.watch(component);
        }
      } catch (Exception e) {
        log.warn("Cannot register a change listener for field: " + field.getName(), e);
      }
    }
  }

  /**
   * The tab order is the visual order only; the settings are gathered by reflection, not by tab.
   */
  private JComponent createTabs() {
    TransparentTabbedPane tabs = new TransparentTabbedPane();

    tabs.addTab(I18nSupport.getString("template.page"), createPagePanel());
    tabs.addTab(I18nSupport.getString("template.content.invoice"), createInvoicePanel());
    tabs.addTab(I18nSupport.getString("template.content.statement"), createStatementPanel());
    tabs.addTab(I18nSupport.getString("template.style"), createStylePanel());
    tabs.addTab(I18nSupport.getString("template.pdf"), createPdfPanel());
    tabs.addTab(I18nSupport.getString("template.metatemplate"), createMetaTemplatePanel());

    return tabs;
  }

  /**
   * The logo label's mouse listener refers to businessLogoHeightSpinner, which is created further
   * down. That works because the listener body runs only on a later click, after the spinner field
   * has been assigned.
   */
  private JPanel createPagePanel() {
    pageSizeComboBox = new javax.swing.JComboBox(PageSize.values());
    // Only the cell text changes: A4 and Letter get localized names, and any other constant keeps
    // the text the default renderer set from toString.
    pageSizeComboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value.equals(PageSize.A4)) {
          setText(I18nSupport.getString("template.page.size.a4"));
        } else if (value.equals(PageSize.Letter)) {
          setText(I18nSupport.getString("template.page.size.letter"));
        }
        return result;
      }
    });
    pageOrientationComboBox = new javax.swing.JComboBox(PageOrientation.values());
    // Same approach as the size renderer: Portrait and Landscape are localized and any other
    // constant falls back to toString.
    pageOrientationComboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value.equals(PageOrientation.Portrait)) {
          setText(I18nSupport.getString("template.page.orientation.portrait"));
        } else if (value.equals(PageOrientation.Landscape)) {
          setText(I18nSupport.getString("template.page.orientation.landscape"));
        }
        return result;
      }
    });
    pageHeaderTextArea = createTextArea(5, 20);
    // The model starts at 1.7 inches, but reset, which the constructor runs next, replaces that
    // with 2.0.
    pageHeaderHeightSpinner = new JXSpinner(new SpinnerNumberModel(1.7, 0.0, 10.0, 0.1));

    showBusinessLogoCheckBox = new javax.swing.JCheckBox(I18nSupport.getStringWithColon("template.page.header.logo"));
    showBusinessLogoCheckBox.setBorder(BorderFactory.createEmptyBorder());
    businessLogoNameLinkLabel = new JXLinkLabel(I18nSupport.getString("template.page.header.logo.none"));
    businessLogoNameLinkLabel.putClientProperty("object", "logo.png");
    businessLogoNameLinkLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // chooseFile copies a file picked outside the templates folder into it, so the bare name
        // stored below resolves inside that folder.
        File newFile = chooseFile(new ExtensionFileFilter("png;gif;tif;jpeg;jpg", "Images", "image/*"));
        if (null != newFile) {
          businessLogoNameLinkLabel.putClientProperty("object", newFile.getName());
          businessLogoNameLinkLabel.setText(newFile.getName());
          // Read the image size and put it in the height spinner
          try {
            // ImageIO.read returns null for a format it has no reader for, and the getHeight call
            // then throws into the catch below. In that case the spinner keeps its previous value
            // while the file name has already been updated.
            BufferedImage image = ImageIO.read(newFile);
            int height = image.getHeight();
            businessLogoHeightSpinner.setValue(height);
          } catch (Exception imageReadError) {
            log.warn("Failed to read the logo file to extract its width", imageReadError);
          }
        }
      }
    });
    businessLogoHeightSpinner = new JXSpinner(new SpinnerNumberModel(100, 10, 1000, 10));

    // Keeps the file link and height spinner enabled only while the logo checkbox is selected.
    showBusinessLogoCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        businessLogoNameLinkLabel.setEnabled(showBusinessLogoCheckBox.isSelected());
        businessLogoHeightSpinner.setEnabled(showBusinessLogoCheckBox.isSelected());
      }
    });
    // The item listener reacts only to later changes, so the current checkbox state is applied
    // once here by hand.
    businessLogoNameLinkLabel.setEnabled(showBusinessLogoCheckBox.isSelected());
    businessLogoHeightSpinner.setEnabled(showBusinessLogoCheckBox.isSelected());

    JPanel pageHeaderLogoPanel = new JPanel();
    pageHeaderLogoPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    pageHeaderLogoPanel.add(showBusinessLogoCheckBox);
    pageHeaderLogoPanel.add(Box.createHorizontalStrut(5));
    pageHeaderLogoPanel.add(businessLogoNameLinkLabel);
    pageHeaderLogoPanel.add(Box.createHorizontalStrut(5));
    pageHeaderLogoPanel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.page.header.logo.height")));
    pageHeaderLogoPanel.add(Box.createHorizontalStrut(5));
    pageHeaderLogoPanel.add(SwingUtils.createLabeledField(null, businessLogoHeightSpinner, "px"));

    pageFooterTextArea = createTextArea(5, 20);
    pageFooterHeightSpinner = new JXSpinner(new SpinnerNumberModel(0.5, 0.0, 10.0, 0.1));

    // Keys are the menu labels and values are the HTML that replaces the whole footer text when
    // one is picked; see createExamplesPanel.
    Map<String, String> pageFooterExamples = new HashMap<>();
    pageFooterExamples.put("Page numbers", "<p style=\"text-align: right;\">\n" +
      "<span class=\"page-number\"/> / <span class=\"page-count\"/>\n" +
      "</p>");


    JPanel panel = new JPanel();
    panel.setLayout(new java.awt.GridBagLayout());

    // row only orders the grid. GridBagLayout gives a row with no components zero height, so gaps
    // in the numbering here and in the other panels add no space.
    int row = 1;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.page.size")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(pageSizeComboBox, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.page.orientation")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(pageOrientationComboBox, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.page.header")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(SwingUtils.createLabeledField(null, pageHeaderHeightSpinner, "in"), new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    // This row leaves column 0 empty so the logo controls line up under the header height field.
    panel.add(pageHeaderLogoPanel, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    // Only the text areas get weight 1.0 in both directions, so extra space in the tab goes to the
    // header and footer editors.
    panel.add(new JScrollPane(pageHeaderTextArea), new java.awt.GridBagConstraints(1, row, 2, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.page.footer")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(SwingUtils.createLabeledField(null, pageFooterHeightSpinner, "in"), new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(createExamplesPanel(pageFooterTextArea, pageFooterExamples), new java.awt.GridBagConstraints(1, row, 2, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  /**
   * The invoice tab is one long GridBagLayout form placed in a vertical-only scroll pane. Column 0
   * holds group labels, column 1 the switches and column 2 the editable names.
   */
  private JComponent createInvoicePanel() {
    int row = 1;

    JPanel panel = new JPanel();
    panel.setLayout(new java.awt.GridBagLayout());

    invoiceTitleTextField = new javax.swing.JTextField(10);
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.title")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(invoiceTitleTextField, new java.awt.GridBagConstraints(1, row, 3, 1, 1.0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;

    invoiceHeaderTextArea = createTextArea(20, 20);
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.header")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(invoiceHeaderTextArea), new java.awt.GridBagConstraints(1, row, 3, 1, 1.0, 1.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;

    // Columns
    showColumnDateCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("template.content.table.column.date"));
    showColumnNameCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.name"));
    // Starts selected and disabled, so the user cannot turn the name column off in the UI.
    showColumnNameCheckBox.setEnabled(false);
    showColumnNameCheckBox.setSelected(true);
    showColumnCatalogItemCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.catalogItem"));
    showColumnTimeCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.time"));
    useDecimalTimeFormatRadioButton = new javax.swing.JRadioButton(I18nSupport.getString("template.time.decimal"));
    useHourTimeFormatRadioButton = new javax.swing.JRadioButton(I18nSupport.getString("template.time.hour"));
    ButtonGroup group = new ButtonGroup();
    group.add(useDecimalTimeFormatRadioButton);
    group.add(useHourTimeFormatRadioButton);
    // The hour format starts selected; both buttons are saved, so the template can read either
    // key.
    useHourTimeFormatRadioButton.setSelected(true);
    showColumnQuantityCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.quantity"));
    showColumnMeasureCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.unitofmeasure"));
    showColumnPriceCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.price"));
    showColumnTaxCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("tax"));
    // Turning the tax column on enables and selects both the per-item tax rate and the non-taxable
    // column; turning it off disables and clears them. The two checkboxes are created just below,
    // and they exist before any event can reach this listener.
    showColumnTaxCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        showItemTaxRateCheckBox.setEnabled(showColumnTaxCheckBox.isSelected());
        showItemTaxRateCheckBox.setSelected(showColumnTaxCheckBox.isSelected());
        showColumnNonTaxableCheckBox.setEnabled(showColumnTaxCheckBox.isSelected());
        showColumnNonTaxableCheckBox.setSelected(showColumnTaxCheckBox.isSelected());
      }
    });
    showItemTaxRateCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("tax.defaultrate"));
    // Disabled until the tax column is selected; the listener above then enables it.
    showItemTaxRateCheckBox.setEnabled(false);
    showColumnNonTaxableCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.taxability.nontaxable"));
    showColumnNonTaxableCheckBox.setEnabled(false);
    showColumnTotalCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.total"));

    columnDateTextField = new javax.swing.JTextField(10);
    columnDateTextField.setText(I18nSupport.getString("template.content.table.column.date"));
    columnNameTextField = new javax.swing.JTextField(10);
    columnNameTextField.setText(I18nSupport.getString("item.name"));
    columnCatalogItemTextField = new javax.swing.JTextField(10);
    columnCatalogItemTextField.setText(I18nSupport.getString("item.catalogItem"));
    columnTimeTextField = new javax.swing.JTextField(10);
    columnTimeTextField.setText(I18nSupport.getString("item.time"));
    columnQuantityTextField = new javax.swing.JTextField(10);
    columnQuantityTextField.setText(I18nSupport.getString("item.quantity"));
    columnMeasureTextField = new javax.swing.JTextField(10);
    columnMeasureTextField.setText(I18nSupport.getString("item.unitofmeasure.short"));
    columnPriceTextField = new javax.swing.JTextField(10);
    columnPriceTextField.setText(I18nSupport.getString("item.price"));
    // The non-taxable column heading starts with the localized word for tax, not with the
    // non-taxable label used on the checkbox.
    columnNonTaxableTextField = new javax.swing.JTextField(10);
    columnNonTaxableTextField.setText(I18nSupport.getString("tax"));
    columnTotalTextField = new javax.swing.JTextField(10);
    columnTotalTextField.setText(I18nSupport.getString("item.total"));

    JPanel timeFormatPanel = new JPanel();
    timeFormatPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    timeFormatPanel.add(useHourTimeFormatRadioButton);
    timeFormatPanel.add(Box.createHorizontalStrut(5));
    timeFormatPanel.add(useDecimalTimeFormatRadioButton);

    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.table.columns")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(showColumnDateCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnDateTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnNameCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnCatalogItemCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnCatalogItemTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnTimeCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnTimeTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(timeFormatPanel, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnQuantityCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnQuantityTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnMeasureCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnMeasureTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnPriceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnPriceTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnTaxCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showItemTaxRateCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnNonTaxableCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnNonTaxableTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showColumnTotalCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(columnTotalTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;

    // Rows (tables <-> section headers)
    showRegularItemsHeaderCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.regular"));
    showServicesHeaderCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.services"));
    showProductsHeaderCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.products"));
    showExpensesHeaderCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.expenses"));
    showMileageHeaderCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.mileage"));

    regularItemsHeaderNameTextField = new javax.swing.JTextField(I18nSupport.getString("item.type.regular"), 10);
    servicesHeaderNameTextField = new javax.swing.JTextField(I18nSupport.getString("item.type.services"), 10);
    productsHeaderNameTextField = new javax.swing.JTextField(I18nSupport.getString("item.type.products"), 10);
    mileageHeaderNameTextField = new javax.swing.JTextField(I18nSupport.getString("item.type.mileage"), 10);
    expensesHeaderNameTextField = new javax.swing.JTextField(I18nSupport.getString("item.type.expenses"), 10);

    // Jumps four rows. These empty rows have no height (see the row note in createPagePanel); they
    // only keep the row groups apart in the numbering.
    row += 4;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.table.rows")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    // Rows are laid out as services, products, expenses, mileage, then regular items. This order
    // is independent of the field declarations, which matters only to the reflective loops.
    panel.add(showServicesHeaderCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(servicesHeaderNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showProductsHeaderCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(productsHeaderNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showExpensesHeaderCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(expensesHeaderNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showMileageHeaderCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(mileageHeaderNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showRegularItemsHeaderCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(regularItemsHeaderNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;

    showItemDescriptionCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.description"));
    showServiceTimeCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.time"));
    showMileageTripsCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("trips"));

    groupServiceTimeByDateCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("template.time.groupbydate"));
    // Starts disabled. updateServiceTimeEnabled enables it once both the time column and service
    // time are selected.
    groupServiceTimeByDateCheckBox.setEnabled(false);
    showNonTaxableCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.taxability.nontaxable"));
    nonTaxableTextField = new javax.swing.JTextField(10);
    nonTaxableTextField.setText("-");

    JPanel groupTimePanel = new JPanel();
    groupTimePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    groupTimePanel.add(showServiceTimeCheckBox);
    groupTimePanel.add(Box.createHorizontalStrut(5));
    groupTimePanel.add(groupServiceTimeByDateCheckBox);

    // Both checkboxes that the group-by-date rule depends on call the same updater, so the rule is
    // re-checked whichever one changes.
    showColumnTimeCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateServiceTimeEnabled();
      }
    });
    showServiceTimeCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateServiceTimeEnabled();
      }
    });

    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("items")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(showItemDescriptionCheckBox, new java.awt.GridBagConstraints(1, row, 3, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(groupTimePanel, new java.awt.GridBagConstraints(1, row, 3, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showMileageTripsCheckBox, new java.awt.GridBagConstraints(1, row, 3, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showNonTaxableCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(nonTaxableTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;

    // Totals
    showSubtotalProjectCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("project"));
    showSubtotalServicesCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.services"));
    showSubtotalProductsCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.products"));
    showSubtotalExpensesCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.expenses"));
    showSubtotalMileageCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.mileage"));
    showSubtotalRegularCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("item.type.regular"));
    showSubtotalInvoiceCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("invoice"));
    showSubtotalTaxCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("tax"));
    // Keeps the invoice tax-rate switch tied to the tax subtotal; see updateTaxRateEnabled.
    showSubtotalTaxCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateTaxRateEnabled();
      }
    });
    showInvoiceTaxRateCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("tax.defaultrate"));
    showInvoiceTaxRateCheckBox.setEnabled(false);
    showSubtotalTaxesCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("taxes"));
    showTotalInvoiceCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("invoice.grandtotal"));
    showSubtotalPaymentCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("payment"));
    showSubtotalPaymentsCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("payments"));
    showInvoiceBalanceCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("invoice.balance"));
    showOtherInvoicesBalanceCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("template.content.otherinvoicesbalance"));
    showClientBalanceCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("template.content.clientbalance"));
    showDepositsBalanceCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("deposits.balance"));

    // The subtotal label defaults to the "invoice.total" text, while its checkbox shows the plain
    // "invoice" text.
    subtotalInvoiceNameTextField = new javax.swing.JTextField(I18nSupport.getString("invoice.total"), 10);
    subtotalTaxesNameTextField = new javax.swing.JTextField(I18nSupport.getString("taxes"), 10);
    subtotalPaymentsNameTextField = new javax.swing.JTextField(I18nSupport.getString("payments"), 10);
    totalInvoiceNameTextField = new javax.swing.JTextField(I18nSupport.getString("invoice.grandtotal"), 10);
    invoiceBalanceNameTextField = new javax.swing.JTextField(I18nSupport.getString("invoice.balance"), 10);
    otherInvoicesBalanceNameTextField = new javax.swing.JTextField(I18nSupport.getString("template.content.otherinvoicesbalance"), 10);
    clientBalanceNameTextField = new javax.swing.JTextField(I18nSupport.getString("template.content.clientbalance"), 10);
    depositsBalanceNameTextField = new javax.swing.JTextField(I18nSupport.getString("deposits.balance"), 10);

    row += 4;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.table.totals")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(showSubtotalProjectCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    // Skips one row after the project subtotal; the empty row has no height in GridBagLayout.
    row += 2;
    panel.add(showSubtotalServicesCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalProductsCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalExpensesCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalMileageCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalRegularCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalInvoiceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(subtotalInvoiceNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalTaxCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showInvoiceTaxRateCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalTaxesCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(subtotalTaxesNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalPaymentCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showSubtotalPaymentsCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(subtotalPaymentsNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showTotalInvoiceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(totalInvoiceNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showInvoiceBalanceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(invoiceBalanceNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showOtherInvoicesBalanceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(otherInvoicesBalanceNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showClientBalanceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientBalanceNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showDepositsBalanceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(depositsBalanceNameTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;

    showPaidStampCheckBox = new javax.swing.JCheckBox(I18nSupport.getString("template.content.paidstamp"));
    paidStampFileNameLinkLabel = new JXLinkLabel(I18nSupport.getString("template.content.paidstamp.none"));
    paidStampFileNameLinkLabel.putClientProperty("object", "stamp.png");
    // Choose file by clicking on it
    paidStampFileNameLinkLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        File newFile = chooseFile(new ExtensionFileFilter("png;gif;tif;jpeg;jpg", "Images", "image/*"));
        if (null != newFile) {
          // Only the bare name is kept, because chooseFile has already placed the image in the
          // templates folder.
          paidStampFileNameLinkLabel.putClientProperty("object", newFile.getName());
          paidStampFileNameLinkLabel.setText(newFile.getName());
        }
      }
    });

    JPanel paidPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    paidPanel.add(showPaidStampCheckBox);
    paidPanel.add(Box.createHorizontalStrut(5));
    paidPanel.add(paidStampFileNameLinkLabel);

    // Both offsets run from 0 to 1000 px in steps of 10 and start at 100.
    paidStampLeftSpinner = new JXSpinner(new SpinnerNumberModel(100, 0, 1000, 10));
    paidStampTopSpinner = new JXSpinner(new SpinnerNumberModel(100, 0, 1000, 10));

    JPanel paidPositionPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    paidPositionPanel.add(SwingUtils.createLabeledField(I18nSupport.getStringWithColon("template.content.paidstamp.top"), paidStampTopSpinner, "px"));
    paidPositionPanel.add(Box.createHorizontalStrut(10));
    paidPositionPanel.add(SwingUtils.createLabeledField(I18nSupport.getStringWithColon("template.content.paidstamp.left"), paidStampLeftSpinner, "px"));

    // Enables the stamp file link and both position spinners only while the paid-stamp checkbox is
    // selected.
    showPaidStampCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        paidStampFileNameLinkLabel.setEnabled(showPaidStampCheckBox.isSelected());
        paidStampLeftSpinner.setEnabled(showPaidStampCheckBox.isSelected());
        paidStampTopSpinner.setEnabled(showPaidStampCheckBox.isSelected());
      }
    });
    // Applies the initial checkbox state, since the listener only fires on later changes.
    paidStampFileNameLinkLabel.setEnabled(showPaidStampCheckBox.isSelected());
    paidStampLeftSpinner.setEnabled(showPaidStampCheckBox.isSelected());
    paidStampTopSpinner.setEnabled(showPaidStampCheckBox.isSelected());

    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("invoice.status.paid")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(paidPanel, new java.awt.GridBagConstraints(1, row, 3, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(paidPositionPanel, new java.awt.GridBagConstraints(1, row, 3, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;

    // This label is a literal rather than a localized string; the checkbox is saved as
    // "showQRbill".
    showQRbillCheckBox = new javax.swing.JCheckBox("QR-bill");
    panel.add(showQRbillCheckBox, new java.awt.GridBagConstraints(1, row, 3, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;

    invoiceFooterTextArea = createTextArea(10, 20);
    // The ${...} parts are FreeMarker interpolations kept as text here; choosing an entry replaces
    // the whole footer text, it does not insert at the cursor.
    Map<String, String> invoiceFooterExamples = new HashMap<>();
    invoiceFooterExamples.put("Terms", "<center>Terms: ${invoice.dueDays} days from date of invoice.</center>");
    invoiceFooterExamples.put("Thank you", "<center>Thank you for your business!</center>");
    invoiceFooterExamples.put("Notes", "${invoice.notes}");
    invoiceFooterExamples.put("Payment (IBAN)", "Payment should be made to the following account:<br/>\n" +
      "Bank Name<br/>\n" +
      "Bank Address<br/>\n" +
      "IBAN: XXXXXXX<br/>\n" +
      "SWIFT: XXXXXX");
    invoiceFooterExamples.put("Payment (ABA)", "Payment should be made to the following account:<br/>\n" +
      "Bank Name<br/>\n" +
      "Bank Address<br/>\n" +
      "Account Name: XXXXX<br/>\n" +
      "Account Number: XXXXXX<br/>\n" +
      "ABA Number: XXXXXX<br/>\n" +
      "SWIFT: XXXXXX");
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.footer")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(createExamplesPanel(invoiceFooterTextArea, invoiceFooterExamples), new java.awt.GridBagConstraints(1, row, 3, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));

    row++;
    // An empty box spanning all four columns with weight 1.0 takes up the leftover height, so the
    // form stays packed at the top.
    panel.add(Box.createVerticalBox(), new java.awt.GridBagConstraints(0, row, 4, 1, 1.0, 1.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.getVerticalScrollBar().setUnitIncrement(30);
    // The 400×800 preferred viewport size sets how large this tab asks to be. With horizontal
    // scrolling switched off, the form has to fit the width and scrolls only vertically, 30 px per
    // unit.
    scrollPane.getViewport().setPreferredSize(new Dimension(400, 800));
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);


    return scrollPane;
  }

  /**
   * Every widget in the statement group follows showClientStatementCheckBox. This runs once from
   * createStatementPanel, after all the widgets exist, and again on each change of the checkbox.
   */
  private void updateStatementEnabled() {
    showClientStatementColumnAgeCheckBox.setEnabled(showClientStatementCheckBox.isSelected());
    showClientStatementColumnBalanceCheckBox.setEnabled(showClientStatementCheckBox.isSelected());
    showClientStatementColumnDateCheckBox.setEnabled(showClientStatementCheckBox.isSelected());
    showClientStatementColumnDueDateCheckBox.setEnabled(showClientStatementCheckBox.isSelected());
    showClientStatementColumnGrandTotalCheckBox.setEnabled(showClientStatementCheckBox.isSelected());
    showClientStatementColumnNumberCheckBox.setEnabled(showClientStatementCheckBox.isSelected());
    showClientStatementColumnPaymentsCheckBox.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementColumnAgeTextField.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementColumnBalanceTextField.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementColumnDateTextField.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementColumnDueDateTextField.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementColumnGrandTotalTextField.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementColumnNumberTextField.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementColumnPaymentsTextField.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementHeaderTextArea.setEnabled(showClientStatementCheckBox.isSelected());
    clientStatementFooterTextArea.setEnabled(showClientStatementCheckBox.isSelected());
  }

  /**
   * The statement tab: a master switch, a header area, seven columns each with an editable label,
   * and a footer area.
   */
  private JPanel createStatementPanel() {
    showClientStatementCheckBox = new JCheckBox(I18nSupport.getString("template.content.statement.visible"));
    showClientStatementCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateStatementEnabled();
      }
    });
    showClientStatementColumnNumberCheckBox = new JCheckBox(I18nSupport.getString("invoice.number"));
    showClientStatementColumnDateCheckBox = new JCheckBox(I18nSupport.getString("invoice.date"));
    showClientStatementColumnDueDateCheckBox = new JCheckBox(I18nSupport.getString("invoice.duedate"));
    showClientStatementColumnAgeCheckBox = new JCheckBox(I18nSupport.getString("invoice.age"));
    showClientStatementColumnGrandTotalCheckBox = new JCheckBox(I18nSupport.getString("invoice.grandtotal"));
    showClientStatementColumnPaymentsCheckBox = new JCheckBox(I18nSupport.getString("payments"));
    showClientStatementColumnBalanceCheckBox = new JCheckBox(I18nSupport.getString("invoice.balance"));

    clientStatementColumnNumberTextField = new JTextField(I18nSupport.getString("invoice.number"), 10);
    clientStatementColumnDateTextField = new JTextField(I18nSupport.getString("invoice.date"), 10);
    clientStatementColumnDueDateTextField = new JTextField(I18nSupport.getString("invoice.duedate"), 10);
    clientStatementColumnAgeTextField = new JTextField(I18nSupport.getString("invoice.age"), 10);
    clientStatementColumnGrandTotalTextField = new JTextField(I18nSupport.getString("invoice.grandtotal"), 10);
    clientStatementColumnPaymentsTextField = new JTextField(I18nSupport.getString("payments"), 10);
    clientStatementColumnBalanceTextField = new JTextField(I18nSupport.getString("invoice.balance"), 10);

    clientStatementHeaderTextArea = createTextArea(5, 20);
    clientStatementFooterTextArea = createTextArea(5, 20);

    // Must run after all the widgets above are created, since it touches each of them. The master
    // checkbox starts clear, so the group starts disabled.
    updateStatementEnabled();

    JPanel panel = new JPanel();
    panel.setLayout(new java.awt.GridBagLayout());

    // Starts at row 3; the empty rows above it have no height.
    int row = 3;
    panel.add(showClientStatementCheckBox, new java.awt.GridBagConstraints(0, row, 3, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.header")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(clientStatementHeaderTextArea), new java.awt.GridBagConstraints(1, row, 3, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.table.columns")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(showClientStatementColumnNumberCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientStatementColumnNumberTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showClientStatementColumnDateCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientStatementColumnDateTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showClientStatementColumnDueDateCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientStatementColumnDueDateTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showClientStatementColumnAgeCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientStatementColumnAgeTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showClientStatementColumnGrandTotalCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientStatementColumnGrandTotalTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showClientStatementColumnPaymentsCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientStatementColumnPaymentsTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(showClientStatementColumnBalanceCheckBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    panel.add(clientStatementColumnBalanceTextField, new java.awt.GridBagConstraints(2, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
    row++;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.footer")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(clientStatementFooterTextArea), new java.awt.GridBagConstraints(1, row, 3, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  /**
   * The style tab: four table colors held as icons, a free CSS area, and gray explanatory text.
   */
  private JPanel createStylePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new java.awt.GridBagLayout());

    ReadOnlyTextArea explainCSSTextArea = new ReadOnlyTextArea();
    explainCSSTextArea.setText(I18nSupport.getString("template.style.CSS.explanation"));
    // Makes the explanation one point smaller than the area's default font.
    explainCSSTextArea.setFont(explainCSSTextArea.getFont().deriveFont((float) (explainCSSTextArea.getFont().getSize() - 1)));
    explainCSSTextArea.setForeground(Color.GRAY);
    // The labels start with a null color; reset, run by the constructor, gives each a real
    // ColorDotIcon.
    tableBorderColorLabel = createColorLabel((Color) null, I18nSupport.getString("template.content.table.color.border"));
    tableBackgroundColorLabel = createColorLabel((Color) null, I18nSupport.getString("template.content.table.color.background"));
    tableHeaderBackgroundColorLabel = createColorLabel((Color) null, I18nSupport.getString("template.content.table.color.headerbackground"));
    tableHeaderForegroundColorLabel = createColorLabel((Color) null, I18nSupport.getString("template.content.table.color.headerforeground"));

    int row = 1;
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.content.table.color")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(tableBorderColorLabel, new java.awt.GridBagConstraints(1, row, 2, 1, 1.0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(tableBackgroundColorLabel, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(tableHeaderBackgroundColorLabel, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(tableHeaderForegroundColorLabel, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;

    pageCSSTextArea = createTextArea(20, 20);
    panel.add(new javax.swing.JLabel(I18nSupport.getStringWithColon("template.style.CSS")), new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(pageCSSTextArea), new java.awt.GridBagConstraints(1, row, 1, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(explainCSSTextArea, new java.awt.GridBagConstraints(1, row, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  /**
   * Several listeners here refer to components created further down in this method. They only read
   * those fields when an event fires later, once every field has been assigned.
   */
  private JPanel createPdfPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new java.awt.GridBagLayout());

    javax.swing.JLabel standardLabel = new javax.swing.JLabel(I18nSupport.getStringWithColon("template.pdf.standard"));
    // The first entry, null, stands for no e-invoice standard and is the model's initial
    // selection. Each other entry is a ZUGFeRD profile name that the listener below maps to a
    // template and an attachment name.
    standardComboBox = new javax.swing.JComboBox(new String[]{null, "zugferd-1p0-basic", "zugferd-1p0-comfort", "zugferd-1p0-extended",
      "zugferd-2p0-minimum", "zugferd-2p0-basic_wl", "zugferd-2p0-basic", "zugferd-2p0-en_16931", "zugferd-2p0-extended",
      "zugferd-2p1-minimum", "zugferd-2p1-basic_wl", "zugferd-2p1-basic", "zugferd-2p1-en_16931", "zugferd-2p1-extended"});
    // Fourteen entries (null plus thirteen profiles), so a limit of 15 shows the whole list
    // without scrolling.
    standardComboBox.setMaximumRowCount(15);
    standardComboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
          // Example: "zugferd-2p1-en_16931" becomes "zugferd-2.1-en_16931". Replacing underscores
          // and hyphens with spaces gives "zugferd 2.1 en 16931". Upper-casing gives "ZUGFERD 2.1
          // EN 16931", and the last replace restores the mixed case: "ZUGFeRD 2.1 EN 16931".
          setText(value.toString()
            .replace("1p0", "1.0").replace("2p0", "2.0").replace("2p1", "2.1")
            .replace("_", " ").replace("-", " ")
            .toUpperCase().replace("ZUGFERD", "ZUGFeRD"));
        } else {
          setText(I18nSupport.getString("template.pdf.standard.none"));
        }
        return result;
      }
    });
    // The listener does not check the event type. A change can deliver both a deselect and a
    // select event, and each run reads the current selection, so both runs set the same state.
    standardComboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        String standard = (String) standardComboBox.getSelectedItem();
        if (standard != null) {
          // A standard requires PDF/A, so the checkbox is forced on and locked until the standard
          // is cleared.
          enablePdfaComplianceCheckBox.setSelected(true);
          enablePdfaComplianceCheckBox.setEnabled(false);
          // The current level is captured before the model is swapped. It is kept if it is already
          // a PDF/A-3 level; otherwise pdfa3b is selected.
          String level = pdfaComplianceComboBox.getSelectedItem().toString();
          pdfaComplianceComboBox.setModel(new DefaultComboBoxModel(new String[]{"pdfa3a", "pdfa3b", "pdfa3u"}));
          if (level.startsWith("pdfa3")) {
            pdfaComplianceComboBox.setSelectedItem(level);
          } else {
            pdfaComplianceComboBox.setSelectedItem("pdfa3b");
          }

          enableAttachmentCheckBox.setSelected(true);
          enableAttachmentCheckBox.setEnabled(false);
          String templateURL = "branolio://" + standard.replace("-", "").replace("_", "") + ".ftl";

          // The attachment body is a FreeMarker directive in square-bracket syntax that renders
          // the invoice through the chosen template with base64encoded set to true. Its name is
          // then set per generation below.
          PdfAttachment attachment = new PdfAttachment("ZUGFeRD-invoice.xml", "text/xml", "ZUGFeRD invoice created by Tallybook", "Alternative", "[@einvoice invoice=invoice template='" + templateURL + "' base64encoded=true/]");
          // The file name depends on the profile generation: 1p0 keeps "ZUGFeRD-invoice.xml", 2p0
          // uses "zugferd-invoice.xml" and 2p1 uses "factur-x.xml".
          if (standard.startsWith("zugferd-1p0-")) {
            attachment.setName("ZUGFeRD-invoice.xml");
          } else if (standard.startsWith("zugferd-2p0-")) {
            attachment.setName("zugferd-invoice.xml");
          } else if (standard.startsWith("zugferd-2p1-")) {
            attachment.setName("factur-x.xml");
          }
          // The attachment replaces whatever the user had configured, and the label text is
          // refreshed to match the new object.
          attachmentLinkLabel.putClientProperty("object", attachment);
          attachmentLinkLabel.setText(attachment.toString());
        } else {
          enablePdfaComplianceCheckBox.setEnabled(true);
          String level = pdfaComplianceComboBox.getSelectedItem().toString();
          // The full list is restored. The captured level is reselected, and any level that was
          // valid under a standard is PDF/A-3, which is also in this list.
          pdfaComplianceComboBox.setModel(new DefaultComboBoxModel(new String[]{"pdfa1a", "pdfa1b", "pdfa2a", "pdfa2b", "pdfa2u", "pdfa3a", "pdfa3b", "pdfa3u"}));
          pdfaComplianceComboBox.setSelectedItem(level);
          enableAttachmentCheckBox.setEnabled(true);
        }
      }
    });
    standardComboBox.setSelectedItem(null);

    // Shared by the PDF/A checkbox and the level combo box. Attachments can be edited only with no
    // standard, PDF/A on and a PDF/A-3 level. Example: PDF/A on with pdfa2b gives enabled false
    // and clears the attachment checkbox; with pdfa3b the checkbox is enabled and left as it is.
    ItemListener updatePdfAttachmentEnabledStatus = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        Object standard = standardComboBox.getSelectedItem();
        String pdfa = pdfaComplianceComboBox.getSelectedItem().toString();
        boolean enabled = standard == null &&
          enablePdfaComplianceCheckBox.isSelected() &&
          pdfa.startsWith("pdfa3");
        enableAttachmentCheckBox.setEnabled(enabled);
        // With a standard selected, the attachment is kept on no matter what the PDF/A settings
        // are.
        if (standard != null) {
          enableAttachmentCheckBox.setSelected(true);
        } else {
          if (enablePdfaComplianceCheckBox.isSelected() && !pdfa.startsWith("pdfa3")) {
            enableAttachmentCheckBox.setSelected(false);
          }
        }
      }
    };

    enablePdfaComplianceCheckBox = new javax.swing.JCheckBox(I18nSupport.getStringWithColon("template.pdf.pdfa"));
    enablePdfaComplianceCheckBox.addItemListener(updatePdfAttachmentEnabledStatus);
    enablePdfaComplianceCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        pdfaComplianceComboBox.setEnabled(enablePdfaComplianceCheckBox.isSelected());
        // Turning PDF/A on selects the embedded font and character encoding and locks them;
        // turning it off clears the attachment checkbox. The two lines after the if/else lock or
        // unlock both checkboxes to match.
        if (enablePdfaComplianceCheckBox.isSelected()) {
          enableEmbeddedFontCheckBox.setSelected(true);
          useCharacterEncodingCheckBox.setSelected(true);
        } else {
          enableAttachmentCheckBox.setSelected(false);
        }
        enableEmbeddedFontCheckBox.setEnabled(!enablePdfaComplianceCheckBox.isSelected());
        useCharacterEncodingCheckBox.setEnabled(!enablePdfaComplianceCheckBox.isSelected());
      }
    });
    // The levels cover PDF/A-1, PDF/A-2 and PDF/A-3; the combo is disabled until PDF/A compliance
    // is selected.
    pdfaComplianceComboBox = new javax.swing.JComboBox(new String[]{"pdfa1a", "pdfa1b", "pdfa2a", "pdfa2b", "pdfa2u", "pdfa3a", "pdfa3b", "pdfa3u"});
    pdfaComplianceComboBox.addItemListener(updatePdfAttachmentEnabledStatus);
    pdfaComplianceComboBox.setEnabled(enablePdfaComplianceCheckBox.isSelected());
    pdfaComplianceComboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Display text only: "pdfa2b" shows as "PDF/A-2b", while the stored value keeps the raw
        // name.
        setText(value.toString()
          .replace("pdfa", "PDF/A-"));
        return result;
      }
    });

    enableAttachmentCheckBox = new javax.swing.JCheckBox(I18nSupport.getStringWithColon("template.pdf.attachment"));
    enableAttachmentCheckBox.setSelected(false);
    // The attachment link can be clicked only while the attachment checkbox is selected.
    enableAttachmentCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        attachmentLinkLabel.setEnabled(enableAttachmentCheckBox.isSelected());
      }
    });

    attachmentLinkLabel = new JXLinkLabel();
    attachmentLinkLabel.putClientProperty("class", "com.branolio.ui.invoice.F");
    attachmentLinkLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The dialog receives the link label itself, so the attachment it edits is the one held in
        // the label's "object" client property.
        Dialog ownerDialog = SwingUtils.findDialog(InvoiceTemplatePanel.this);
        PdfAttachmentDialog attachmentDialog = new PdfAttachmentDialog(ownerDialog, attachmentLinkLabel);
        attachmentDialog.pack();
        attachmentDialog.setLocationRelativeTo(ownerDialog);
        attachmentDialog.setVisible(true);
      }
    });
    attachmentLinkLabel.setEnabled(enableAttachmentCheckBox.isSelected());

    enableEmbeddedFontCheckBox = new javax.swing.JCheckBox(I18nSupport.getStringWithColon("template.pdf.embeddedfont"));
    enableEmbeddedFontCheckBox.setSelected(false);
    enableEmbeddedFontCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        embeddedFontComboBox.setEnabled(enableEmbeddedFontCheckBox.isSelected());
      }
    });
    // The font list is read once, when the panel is built. Fonts added to the templates folder
    // later appear only in a newly built panel.
    embeddedFontComboBox = new javax.swing.JComboBox(listFontFamilies(Repository.getInstance().getInvoiceTemplatesFolder()));
    embeddedFontComboBox.setEnabled(enableEmbeddedFontCheckBox.isSelected());

    useCharacterEncodingCheckBox = new javax.swing.JCheckBox(I18nSupport.getStringWithColon("template.pdf.characterencoding"));
    useCharacterEncodingCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        characterEncodingComboBox.setEnabled(useCharacterEncodingCheckBox.isSelected());
      }
    });
    characterEncodingComboBox = new javax.swing.JComboBox(new String[]{"Cp1250", "Cp1251", "Cp1252", "Cp1253", "Cp1254", "Cp1255", "Cp1256", "Cp1257", "Cp1258"});
    // The combo is editable, so an encoding name outside the listed code pages can be typed in.
    characterEncodingComboBox.setEditable(true);
    characterEncodingComboBox.setEnabled(useCharacterEncodingCheckBox.isSelected());

    javax.swing.JLabel taggedLabel = new javax.swing.JLabel(I18nSupport.getStringWithColon("template.pdf.tagged"));
    taggedPDFRadioButton = new javax.swing.JRadioButton(I18nSupport.getString("common.action.yes"));
    untaggedPDFRadioButton = new javax.swing.JRadioButton(I18nSupport.getString("common.action.no"));
    ButtonGroup group = new ButtonGroup();
    group.add(taggedPDFRadioButton);
    group.add(untaggedPDFRadioButton);
    untaggedPDFRadioButton.setSelected(true);
    JPanel taggedPanel = new JPanel();
    taggedPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    taggedPanel.add(taggedPDFRadioButton);
    taggedPanel.add(Box.createHorizontalStrut(5));
    taggedPanel.add(untaggedPDFRadioButton);

    showPageBackgroundCheckBox = new javax.swing.JCheckBox(I18nSupport.getStringWithColon("template.pdf.background"));
    showPageBackgroundCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        pageBackgroundFileNameLinkLabel.setEnabled(showPageBackgroundCheckBox.isSelected());
      }
    });
    pageBackgroundFileNameLinkLabel = new JXLinkLabel(I18nSupport.getString("template.pdf.background.none"));
    pageBackgroundFileNameLinkLabel.putClientProperty("object", "background.pdf");
    // Choose file by clicking on it
    pageBackgroundFileNameLinkLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Same copy-into-templates-folder rule as for images, but limited to the PDF file type.
        File newFile = chooseFile(FileTypes.pdfType);
        if (null != newFile) {
          pageBackgroundFileNameLinkLabel.putClientProperty("object", newFile.getName());
          pageBackgroundFileNameLinkLabel.setText(newFile.getName());
        }
      }
    });
    pageBackgroundFileNameLinkLabel.setEnabled(showPageBackgroundCheckBox.isSelected());

    int row = 0;
    panel.add(standardLabel, new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(standardComboBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(enablePdfaComplianceCheckBox, new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(10, 5, 5, 5), 0, 0));
    panel.add(pdfaComplianceComboBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(10, 5, 5, 5), 0, 0));
    row++;
    panel.add(enableAttachmentCheckBox, new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(attachmentLinkLabel, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(enableEmbeddedFontCheckBox, new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(embeddedFontComboBox, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(useCharacterEncodingCheckBox, new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(characterEncodingComboBox, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(taggedLabel, new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(taggedPanel, new java.awt.GridBagConstraints(1, row, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    row++;
    panel.add(showPageBackgroundCheckBox, new java.awt.GridBagConstraints(0, row, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(10, 5, 5, 5), 0, 0));
    panel.add(pageBackgroundFileNameLinkLabel, new java.awt.GridBagConstraints(1, row, 2, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(10, 5, 5, 5), 0, 0));

    // Row 50 puts this filler below every real row; its weight takes up the leftover space, so the
    // form stays at the top.
    panel.add(Box.createVerticalBox(), new java.awt.GridBagConstraints(0, 50, 2, 1, 1.0, 1.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

    return panel;
  }

  /**
   * Returns the family names of the .ttf and .otf files in dir, plus "Liberation Sans", sorted and
   * without duplicates.
   */
  private static String[] listFontFamilies(File dir) {
    List<String> families = new ArrayList<>();
    families.add("Liberation Sans");

    try {
      // If dir does not exist, listFiles returns null and Arrays.asList throws. The catch then
      // logs the failure, and only the default family is returned.
      List<File> files = Arrays.asList(dir.listFiles((java.io.FileFilter) new SuffixFileFilter(new String[]{".ttf", ".otf"})));
      for (File file : files) {
        // Any font that fails to load stops the scan of the remaining files, but the families
        // gathered so far are kept.
        final BaseFont baseFont = BaseFont.createFont(file.getAbsolutePath(), "Identity-H", true);
        String[] fontFamilies = TrueTypeUtil.getFamilyNames(baseFont);
        for (String family : fontFamilies) {
          if (!families.contains(family)) {
            families.add(family);
          }
        }
      }
    } catch (Exception e) {
      log.warn("Failed to scan fonts from '" + dir + "'.", e);
    }
    // Sorting happens after the default is added, so "Liberation Sans" ends up in alphabetical
    // position rather than first.
    java.util.Collections.sort(families);
    return families.toArray(new String[0]);
  }

  /**
   * The meta-template tab: an explanation, the editable FreeMarker source, and a restore button.
   */
  private JPanel createMetaTemplatePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new java.awt.GridBagLayout());

    ReadOnlyTextArea explainMetaTemplateTextArea = new ReadOnlyTextArea();
    explainMetaTemplateTextArea.setText(I18nSupport.getString("template.metatemplate.explanation"));
    metaTemplateTextArea = createTextArea(20, 20);
    // Turns off the wrapping that createTextArea enables, so each template line shows as one line.
    metaTemplateTextArea.setLineWrap(false);

    javax.swing.JButton restoreMetaTemplateButton = new javax.swing.JButton(I18nSupport.getString("common.action.restore"));
    restoreMetaTemplateButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Discards any edits and reloads the text from the URL stored in the application settings,
        // the same source reset uses.
        metaTemplateTextArea.setText(getURLAsString(com.branolio.common.settings.AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceMetaTemplate)));
      }
    });

    panel.add(explainMetaTemplateTextArea, new java.awt.GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(metaTemplateTextArea), new java.awt.GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
    panel.add(restoreMetaTemplateButton, new java.awt.GridBagConstraints(0, 2, 1, 1, 0, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  /**
   * The service-time switch follows the time column. Group-by-date needs both the time column and
   * service time. It is cleared when service time is cleared, but keeps its selection, disabled,
   * when only the time column is cleared.
   */
  private void updateServiceTimeEnabled() {
    showServiceTimeCheckBox.setEnabled(showColumnTimeCheckBox.isSelected());
    groupServiceTimeByDateCheckBox.setEnabled(showColumnTimeCheckBox.isSelected() && showServiceTimeCheckBox.isSelected());
    if (!showServiceTimeCheckBox.isSelected()) {
      groupServiceTimeByDateCheckBox.setSelected(false);
    }
  }

  /**
   * The invoice tax-rate switch can be edited only while the tax subtotal is shown, and it is
   * cleared when the tax subtotal is cleared.
   */
  private void updateTaxRateEnabled() {
    showInvoiceTaxRateCheckBox.setEnabled(showSubtotalTaxCheckBox.isSelected());
    if (!showSubtotalTaxCheckBox.isSelected()) {
      showInvoiceTaxRateCheckBox.setSelected(false);
    }
  }

  /**
   * Selects the default checkboxes and fills in the default texts, sizes, colors and PDF options.
   * Checkboxes not listed here are not cleared and keep their current state. Setting these values
   * fires the same item listeners as user clicks do, so dependent enabling such as the service
   * time rule is updated too.
   */
  public void reset() {
    // enable default values
    showColumnTimeCheckBox.setSelected(true);
    showColumnQuantityCheckBox.setSelected(true);
    showColumnPriceCheckBox.setSelected(true);
    showColumnTotalCheckBox.setSelected(true);
    showServicesHeaderCheckBox.setSelected(true);
    showProductsHeaderCheckBox.setSelected(true);
    showExpensesHeaderCheckBox.setSelected(true);
    showMileageHeaderCheckBox.setSelected(true);
    showRegularItemsHeaderCheckBox.setSelected(true);
    showItemDescriptionCheckBox.setSelected(true);
    showSubtotalInvoiceCheckBox.setSelected(true);
    showSubtotalTaxesCheckBox.setSelected(true);
    showTotalInvoiceCheckBox.setSelected(true);
    showInvoiceBalanceCheckBox.setSelected(true);
    showClientStatementColumnAgeCheckBox.setSelected(true);
    showClientStatementColumnBalanceCheckBox.setSelected(true);
    showClientStatementColumnDateCheckBox.setSelected(true);
    showClientStatementColumnDueDateCheckBox.setSelected(true);
    showClientStatementColumnGrandTotalCheckBox.setSelected(true);
    showClientStatementColumnNumberCheckBox.setSelected(true);
    showClientStatementColumnPaymentsCheckBox.setSelected(true);

    // The statement header defaults to the localized statement title in bold.
    clientStatementHeaderTextArea.setText("<b>" + I18nSupport.getString("template.content.statement") + "</b>");

    // defaults
    pageHeaderHeightSpinner.setValue(2.0);
    // The ${business...} interpolations are left as text in this field; FreeMarker fills them only
    // when the generated template is used.
    pageHeaderTextArea.setText("<b>${business.name}</b><br/>\n" +
      "${business.address}<br/>\n" +
      "${business.city}, ${business.state} ${business.zip}<br/>\n" +
      "${business.phone}<br/>\n" +
      "${business.email}<br/>\n" +
      "${business.website}<br/>\n" +
      "${business.businessNumber}<br/>\n" +
      "${business.taxNumber}");

    pageFooterHeightSpinner.setValue(0.5);
    pageFooterTextArea.setText("");

    // Clearing PDF/A also clears the attachment checkbox through its listener. pdfa1b is then
    // selected even though the combo box is disabled.
    enablePdfaComplianceCheckBox.setSelected(false);
    pdfaComplianceComboBox.setSelectedItem("pdfa1b");

    PdfAttachment attachment = PdfAttachment.parse("");
    // The label's object and text are replaced together so the text matches the attachment held.
    attachmentLinkLabel.putClientProperty("object", attachment);
    attachmentLinkLabel.setText(attachment.toString());

    useCharacterEncodingCheckBox.setSelected(false);
    characterEncodingComboBox.setSelectedItem("Cp1252");
    untaggedPDFRadioButton.setSelected(true);

    invoiceTitleTextField.setText(I18nSupport.getString("invoice"));
    invoiceHeaderTextArea.setText("<div id=\"page-content-header-left\">\n" +
      "\t<b>${client.name}</b><br/>\n" +
      "\t${client.attention}<br/>\n" +
      "\t${client.address}<br/>\n" +
      "\t${client.city}, ${client.state} ${client.zip}<br/>\n" +
      "\t${client.phone}<br/>\n" +
      "\t${client.email}<br/>\n" +
      "\t${client.businessNumber}<br/>\n" +
      "\t${client.taxNumber}\n" +
      "</div>\n" +
      "\n" +
      "<div id=\"page-content-header-right\">\n" +
      "\t<b>Invoice #:</b> ${invoice.number}<br/>\n" +
      "\t<b>Date:</b> ${invoice.date?date}<br/>\n" +
      "\t<b>Due Date:</b> ${invoice.dueDate?date}<br/>\n" +
      "\t<b>PO #:</b> ${invoice.reference}<br/>\n" +
      "</div>");
    invoiceFooterTextArea.setText("");

    // Color.decode reads the "0x" prefix as hexadecimal: dark gray for the border and header
    // background, white for the table background and header text.
    tableBorderColorLabel.setIcon(new ColorDotIcon(Color.decode("0x505050")));
    tableBackgroundColorLabel.setIcon(new ColorDotIcon(Color.decode("0xffffff")));
    tableHeaderBackgroundColorLabel.setIcon(new ColorDotIcon(Color.decode("0x505050")));
    tableHeaderForegroundColorLabel.setIcon(new ColorDotIcon(Color.decode("0xffffff")));
    pageCSSTextArea.setText("");

    // Calls getURLAsString, which returns an empty string when the URL cannot be read, so the meta
    // template is left empty in that case.
    metaTemplateTextArea.setText(getURLAsString(com.branolio.common.settings.AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceMetaTemplate)));

    // The flag read by isChanged is cleared last, once every default is in place.
    putClientProperty("changed", false);
  }

  /**
   * Reads the URL's content as UTF-8, one line at a time, and ends every line with the platform
   * line separator, including the last. For example, content "a\nb" becomes "a" + sep + "b" + sep.
   * If anything fails, the error is logged and the text read so far, possibly empty, is returned.
   */
  public static String getURLAsString(String address) {
    StringBuilder result = new StringBuilder();
    try {
      URL url = new URL(address);
      URLConnection urlConnection = url.openConnection();
      BufferedReader lineReader =
        new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
      try {
        String line;
        while ((line = lineReader.readLine()) != null) {
          result.append(line);
          result.append(System.getProperty("line.separator"));
        }
      } finally {
        lineReader.close();
      }
    } catch (Exception e) {
      log.warn("Failed to read string from URL " + address, e);
    }
    return result.toString();
  }

  /**
   * Boolean.valueOf returns true only for "true", ignoring case; any other text gives false.
   */
  public boolean isChanged() {
    String changed = this.getClientProperty("changed").toString();
    if (changed != null) {
      return Boolean.valueOf(changed).booleanValue();
    } else {
      return false;
    }
  }

  /**
   * A file qualifies only when all of these hold: it has the html extension, it is writable, and
   * it contains //START-SETTINGS with //END-SETTINGS somewhere after it. A read error also gives
   * false.
   */
  public static boolean canOpenFile(File file) {
    if (!FilenameUtils.isExtension(file.getName(), "html")) {
      return false;
    }
    if (!file.canWrite()) {
      return false;
    }
    try {
      String content = FileUtils.readFileToString(file);
      int startIndex = content.indexOf("//START-SETTINGS");
      int endIndex = content.indexOf("//END-SETTINGS");
      return startIndex != -1 && endIndex != -1 && endIndex > startIndex;
    } catch (Exception ignored) {
    }
    return false;
  }

  /**
   * reset runs first, so values missing from the file fall back to whatever reset sets. Parse
   * errors and read errors propagate to the caller.
   */
  public void open(File file) throws Exception {
    reset();
    // Unescaping comes first, so the character references that save writes turn back into
    // characters, including inside the JSON. Example: "&#233;" becomes "é".
    String content = StringEscapeUtils.unescapeHtml((FileUtils.readFileToString(file)));
    int startIndex = content.indexOf("//START-SETTINGS");
    int endIndex = content.indexOf("//END-SETTINGS");
    if (startIndex != -1 && endIndex != -1) {
      // Takes the text between the end of the start marker and the start of the end marker, and
      // parses it as one JSON object.
      String header = content.substring(startIndex + "//START-SETTINGS".length(), endIndex);
      JSONObject json = (JSONObject) new JSONParser().parse(header);
      for (Object key : json.keySet()) {
        Object value = json.get(key);
        // Each key is matched against componentKey of the fields. The component found, or null
        // when no field matches, is handed to ComponentValues together with the value.
        ComponentValues.setValue(findComponentByName(key.toString()), value);
      }
    }
    // The values written above can fire item listeners, so the flag is cleared only after all of
    // them have been applied.
    putClientProperty("changed", false);
  }

  /**
   * Any exception propagates and skips the flag reset below, so a failed save leaves the panel
   * marked as changed.
   */
  public void save(File file) throws Exception {
    java.io.FileOutputStream out = new FileOutputStream(file);
    try {
      // getTemplate does not throw; if rendering fails, the file receives the error message HTML
      // instead of a template.
      writeAsciiEscaped(out, getTemplate());
    } finally {
      out.close();
    }
    putClientProperty("changed", false);
  }

  /**
   * Produces a pure ASCII byte stream. Characters below 128 are written as one byte, and every
   * other UTF-16 char becomes a decimal character reference. Example: "é" (233) becomes "&#233;".
   * Each char is handled on its own, so a character outside the Basic Multilingual Plane becomes
   * two references, one per surrogate. For example, U+1F600 becomes "&#55357;&#56832;". open()
   * reverses this with unescapeHtml.
   */
  private static void writeAsciiEscaped(OutputStream out, String s) throws Exception {
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);
      if (c < 128) {
        out.write((byte) c);
      } else {
        out.write('&');
        out.write('#');
        out.write(Integer.toString(c).getBytes("UTF-8"));
        out.write(';');
      }
    }
  }

  /**
   * Renders the meta template text with the current settings as its data model, using the default
   * locale. Setting the loading directory to the templates folder makes any templates the meta
   * template loads by name resolve from there.
   */
  public String getTemplate() {
    StringWriter html = new StringWriter();
    try {
      Template template = FileTemplateRenderer.createTemplateWithSyntax(new StringReader(metaTemplateTextArea.getText()), 22);
      template.getConfiguration().setDirectoryForTemplateLoading(Repository.getInstance().getInvoiceTemplatesFolder());
      FileTemplateRenderer.processToWriter(collectSettings(), template, Locale.getDefault(), html);
    } catch (Exception e) {
      // A fresh writer drops any partial output from the failed render, so only the error message
      // is returned.
      html = new StringWriter();
      html.write(errorMessage(e));
      log.error("Failed to view the invoice", e);
    }
    return html.toString();
  }

  /**
   * The exception message is HTML-escaped before it is inserted into the localized error text, so
   * markup in the message shows up as text.
   */
  private static String errorMessage(Exception e) {
    return I18nSupport.getStringWithFormat("template.error",
      new Object[]{org.apache.commons.lang.StringEscapeUtils.escapeHtml(e.getMessage())});
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> collectSettings() {
    Map map = new HashMap();
    for (Field field : this.getClass().getDeclaredFields()) {
      try {
        Object value = field.get(this);
        if (value instanceof JComponent) {
          JComponent component = (JComponent) value;
          String name = component.getName();
          Object v = ComponentValues.getValue(component);
          map.put(name, v);
        }
      } catch (Exception e) {
        log.warn("Cannot save field: " + field.getName(), e);
      }
    }
    // The JSON is built before "json" and "generator" are added, so it holds only the widget
    // values; this is the object that open parses back.
    map.put("json", JSONValue.toJSONString(map));
    map.put("generator", "Tallybook 4.0-beta4");
    return map;
  }

  /**
   * Recomputes componentKey for each field rather than reading the component's name, so the result
   * matches the names the constructor assigned. Returns null when no field matches.
   */
  private JComponent findComponentByName(String name) {
    for (Field field : this.getClass().getDeclaredFields()) {
      try {
        Object value = field.get(this);
        if (value instanceof JComponent && name.equals(componentKey(field))) {
          JComponent component = (JComponent) value;
          return component;
        }
      } catch (Exception e) {
        log.warn("Cannot locate component by field name: " + field.getName(), e);
      }
    }
    return null;
  }

  /**
   * Strips as many trailing characters as the runtime class's simple name has, less its "JX" or
   * "J" prefix. JXSpinner is 9 characters, 7 are stripped ("Spinner"), so pageHeaderHeightSpinner
   * becomes "pageHeaderHeight"; a JLabel loses 5 characters, so tableBorderColorLabel becomes
   * "tableBorderColor". A null field value, or a field name shorter than the suffix, throws and
   * gives null.
   */
  private String componentKey(Field field) {
    try {
      String fieldName = field.getName();
      String widgetClassName = field.get(this).getClass().getSimpleName();
      int classNameLength = (widgetClassName.length());
      if (widgetClassName.startsWith("JX")) {
        classNameLength = widgetClassName.length() - 2;
      } else if (widgetClassName.startsWith("J")) {
        classNameLength = widgetClassName.length() - 1;
      }
      return fieldName.substring(0, fieldName.length() - classNameLength);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The dialog starts in the invoice templates folder. The result always points into that folder
   * under the chosen file's name. A file picked elsewhere is copied there, which overwrites a file
   * of the same name; a copy failure is only logged.
   */
  private File chooseFile(ExtensionFileFilter fileFilter) {
    File params = Repository.getInstance().getInvoiceTemplatesFolder();
    final JFileChooser chooser = new JFileChooser();
    chooser.addChoosableFileFilter(fileFilter);
    chooser.setCurrentDirectory(params);
    chooser.setFileFilter(fileFilter);
    int result = chooser.showOpenDialog(SwingUtils.findWindow(InvoiceTemplatePanel.this));
    if (result == JFileChooser.APPROVE_OPTION) {
      File selectedFile = chooser.getSelectedFile();
      File newFile = new File(params, selectedFile.getName());
      // A file that already sits in the templates folder is used in place without copying.
      if (!selectedFile.getParentFile().equals(params)) {
        try {
          FileUtils.copyFile(selectedFile, newFile);
        } catch (Exception e) {
          log.warn("Failed to copy the file " + selectedFile.getAbsolutePath(), e);
        }
      }
      return newFile;
    }
    return null;
  }

  /**
   * A clickable label whose ColorDotIcon holds the color. Pressing it opens a color chooser titled
   * with the label text and starting from the current color. Cancelling returns null, so the icon
   * is kept.
   */
  private static JLabel createColorLabel(Color color, String name) {
    final JLabel colorLabel = new JLabel((name));
    colorLabel.setIcon(new ColorDotIcon(color));
    colorLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    colorLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        Icon icon = colorLabel.getIcon();
        if (icon instanceof ColorDotIcon) {
          ColorDotIcon icon1 = (ColorDotIcon) icon;
          Color result = JColorChooser.showDialog(SwingUtils.findDialog(colorLabel), colorLabel.getText(), icon1.getColor());
          if (result != null) {
            colorLabel.setIcon(new ColorDotIcon(result));
          }
        }
      }
    });
    return colorLabel;
  }

  /**
   * Two-space tabs and word-boundary wrapping. The meta template area turns wrapping off again
   * after creation.
   */
  private static JXTextArea createTextArea(int rows, int columns) {
    JXTextArea documentTextArea = new JXTextArea(rows, columns);
    documentTextArea.setTabSize(2);
    documentTextArea.setWrapStyleWord(true);
    documentTextArea.setLineWrap(true);
    return documentTextArea;
  }

  /**
   * Wraps textArea in a scroll pane with two links below it. "Examples" opens a popup of the
   * example names sorted alphabetically, and picking one replaces the whole text with that
   * example. "Clear" empties the text.
   */
  private static JPanel createExamplesPanel(final JXTextArea textArea, final Map<String, String> examples) {
    final javax.swing.JLabel examplesLabel = new JXLinkLabel(I18nSupport.getString("template.examples"));
    examplesLabel.setIcon(new TriangleIcon(5, 3));
    examplesLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    examplesLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JPopupMenu examplePopup = new JPopupMenu();
        List<String> names = new ArrayList(examples.keySet());
        java.util.Collections.sort(names);
        for (final String key : names) {
          JMenuItem exampleItem = new JMenuItem(key);
          exampleItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              textArea.setText(examples.get(key));
            }
          });
          examplePopup.add(exampleItem);
        }
        int x = 0;
        // Using the label's height as y places the popup just under the link.
        int y = examplesLabel.getHeight();
        examplePopup.show(examplesLabel, x, y);
      }
    });
    javax.swing.JLabel clearLabel = new JXLinkLabel(I18nSupport.getString("common.action.clear"));
    clearLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        textArea.setText("");
      }
    });

    JPanel panel = new JPanel();
    panel.setLayout(new java.awt.GridBagLayout());
    panel.add(new JScrollPane(textArea),
      new java.awt.GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 5, 0), 0, 0));
    panel.add(examplesLabel,
      new java.awt.GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 0, 0, 5), 0, 0));
    panel.add(clearLabel,
      new java.awt.GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
    return panel;
  }

}
