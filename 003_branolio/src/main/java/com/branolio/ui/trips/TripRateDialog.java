package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.TripRate;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.MoneyField;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Base dialog class for trip rate editor dialog. Defines all basic operations for editing rates for a trip.
 *
 */
@SuppressWarnings("serial")
abstract class TripRateDialog extends BaseDialog {

  protected UndoableTextField nameField;

  protected MoneyField priceField;

  protected JComboBox unitBox;

  protected JCheckBox enabledBox;

  /**
   * Constructor.
   *
   * @param parent parent dialog of trip rate editor
   * @param title title of dialog
   * @param isModal modal or not
   */
  public TripRateDialog(Dialog parent, String title, boolean isModal) {
    super(parent, title, isModal);
    // nameField exists here only because createContentPanel ran during the super constructor. It
    // has no field initializer to reset it.
    FocusUtil.requestFocusWhenOpened(this, nameField);
  }

  /**
   * Loads trip rate into fields.
   *
   * @param rate trip rate to load
   */
  protected void fillFields(TripRate rate) {
    // The fields come from createContentPanel, so this method and applyFields work only after
    // construction.
    nameField.setText(rate.getName());
    priceField.setMoney(rate.getPrice());
    unitBox.setSelectedItem(rate.getDistanceUnit());
    enabledBox.setSelected(rate.getEnabled());
  }

  /**
   * Applies information in fields into trip rate.
   *
   * @param rate trip rate to be updated
   */
  protected void applyFields(TripRate rate) {
    // get name info
    String name = nameField.getText();
    // get price info
    Money price = priceField.getMoney();
    // get distance unit info
    DistanceUnit unit = (DistanceUnit) unitBox.getSelectedItem();
    // get status info
    boolean enabled = enabledBox.isSelected();

    // set trip rate
    rate.setName(name);
    rate.setPrice(price);
    rate.setDistanceUnit(unit);
    rate.setEnabled(enabled);
  }

  @Override
  protected JPanel createContentPanel() {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());

    JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("trip.rate.name"));
    JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("trip.rate.price"));
    JLabel unitLabel = new JLabel(I18nSupport.getStringWithColon("trip.distance.unit"));

    // 30 columns sets the preferred width of the name field.
    nameField = new UndoableTextField(30);
    // money field with three decimals
    priceField = new MoneyField(new Money(), "#,###,##0.000");
    // create a panel to set the layout of the price field
    JPanel pricePanel = new JPanel();
    // A left-aligned flow with zero gaps keeps the price field at its preferred width while its
    // panel stretches across the cell.
    pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    pricePanel.add(priceField);
    // create unit editor
    unitBox = new JComboBox();
    // The combo lists DistanceUnit.UNITS; fillFields selects the rate's unit among them.
    unitBox.setModel(new DefaultComboBoxModel(DistanceUnit.UNITS));
    unitBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        // initialize data
        JLabel unitLabel = (JLabel) super
            .getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // render units
        if (value != null) {
          DistanceUnit unit = (DistanceUnit)value;
          // Kilometer and mile show a translated name with the code in parentheses; any other unit
          // shows its code alone.
          if (unit.equals(DistanceUnit.KILOMETER)) {
            unitLabel.setText(I18nSupport.getString("trip.distance.unit.kilometer") + " ("+unit.getCode()+")");
          }
          else if (unit.equals(DistanceUnit.MILE)) {
            unitLabel.setText(I18nSupport.getString("trip.distance.unit.mile") + " ("+unit.getCode()+")");
          }
          else {
            unitLabel.setText(unit.getCode());
          }
        }
        // return label which is changed for rendering
        return unitLabel;
      }
    });
    // edit enabled box
    enabledBox = new JCheckBox(I18nSupport.getString("trip.rate.enabled"));
    // set inital value
    enabledBox.setSelected(true);
    // Grid rows are 0, 2, 3, 4 and 5; row 1 is empty and takes no space. Only the value column has
    // horizontal weight.
    p.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    p.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    p.add(priceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    p.add(pricePanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
    p.add(unitLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    p.add(unitBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    p.add(enabledBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    // This empty label takes all spare height, keeping the rows packed at the top.
    p.add(new JLabel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    return p;
  }

}
