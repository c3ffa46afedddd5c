/*
 * Form for entering a client deposit, with client, date, amount, reference and notes fields built
 * by buildFormPanel. The constructor fills the client combo box from the repository's active
 * billable clients. Subclasses then either load an existing deposit with fillFrom or preselect a
 * client, and copy the edited values back with fillDeposit in their doInputAction. isInputValid
 * refuses input in three cases: no client is chosen, the amount is zero, or the amount would push
 * any currency of the client's deposit balance below zero. The new-client link runs the global
 * new-client action and then selects the client it added.
 */
package com.branolio.ui.deposit;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.util.sort.ClientNameComparator;
import com.branolio.util.widgets.MoneyField;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class DepositDialog extends BaseDialog
{
  /**
   * Holds a leading null entry meaning no client, followed by clients; the renderer and the link
   * handler cast every other entry to Client, so only Client objects or null belong in it.
   */
  protected JComboBox clientComboBox;
  protected JXLinkLabel newClientLink;
  protected LocalizedDatePicker dateField;
  protected MoneyField amountField;
  protected UndoableTextField referenceField;
  protected JXTextArea notesArea;

  public DepositDialog(Frame parent, String title)
  {
    super(parent, title, true);

    // loadClients and the focus request use clientComboBox and amountField, which only
    // buildFormPanel creates, so both calls depend on the form having been built by the time the
    // super call returns.
    loadClients();
    FocusUtil.requestFocusWhenOpened(this, amountField);
  }

  /**
   * Enable the client selection.
   * 
   * @param enabled
   */
  public void setInputsEnabled(boolean enabled)
  {
    // Only the client chooser is toggled; date, amount, reference and notes stay editable, so a
    // caller can fix the client while the rest of the deposit still changes.
    clientComboBox.setEnabled(enabled);
    newClientLink.setEnabled(enabled);
  }

  /**
   * Load clients in combo box.
   */
  private void loadClients()
  {
    List clients = Repository.getInstance().getData().getActiveBillableClients();
    // The null placeholder lets the combo box show no client, drawn by ClientCellRenderer with the
    // localized "none" text; isInputValid refuses to continue while it is selected.
    List l = new ArrayList();
    /* add blank line */
    l.add(null);
    l.addAll(clients);

    // The null entry is sorted together with the clients, so ClientNameComparator decides where
    // the blank row lands. Replacing the model drops the previous selection, which is why the
    // new-client handler selects again after reloading.
    Collections.sort(l, new ClientNameComparator());
    clientComboBox.setModel(new DefaultComboBoxModel(l.toArray()));
  }

  /**
   * Set selected client in combo box.
   * 
   * @param client
   */
  protected void selectClient(Client client)
  {
    if (clientComboBox.getModel() instanceof DefaultComboBoxModel)
    {
      DefaultComboBoxModel model = (DefaultComboBoxModel) clientComboBox.getModel();
      // The list holds only active billable clients, so a client outside it, such as the owner of
      // a deposit being edited, is appended first. A non-editable JComboBox ignores
      // setSelectedItem for an item not in its model.
      if (model.getIndexOf(client) == -1) model.addElement(client);
    }

    clientComboBox.setSelectedItem(client);
  }

  /**
   * Fill fields from deposit.
   * 
   * @param deposit
   */
  protected void fillFrom(Deposit deposit)
  {
    selectClient(deposit.getClient());
    referenceField.setText(deposit.getReference());
    amountField.setMoney(deposit.getAmount());
    notesArea.setText(deposit.getNotes());
    dateField.setSelectedDate(deposit.getDate());
  }

  /**
   * Fill deposit from fields.
   * 
   * @param deposit
   *          deposit
   */
  protected void fillDeposit(Deposit deposit)
  {
    // The client is not copied here. NewDepositDialog reads the combo box itself and passes the
    // client to addDeposit, while EditDepositDialog keeps the deposit's existing client.
    deposit.setReference(referenceField.getText());
    deposit.setNotes(notesArea.getText());
    deposit.setDate(dateField.getSelectedDate());
    deposit.setAmount(amountField.getMoney());

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isInputValid()
  {
    Client client = (Client) clientComboBox.getSelectedItem();
    Money amount = amountField.getMoney();

    /* check for null client */
    if (client == null)
    {
      JOptionPane.showMessageDialog(this, I18nSupport
          .getString("deposit.message.noclientwarning"), getTitle(),
          JOptionPane.WARNING_MESSAGE);

      return false;
    }

    // A zero amount gets its own error instead of passing the balance test unchanged.
    if (amount.isZero())
    {
      JOptionPane.showMessageDialog(this, I18nSupport
          .getString("deposit.message.emptydepositwarning"), getTitle(),
          JOptionPane.ERROR_MESSAGE);

      return false;
    }

    /* check for negative balances */
    MoneyBag balance = client.getDepositsBalance();
    // The proposed amount is added to the client's deposits balance to see the result in each
    // currency. For example, 50 EUR plus -80 EUR gives -30 EUR and is refused, while 50 EUR plus
    // -50 EUR gives 0 and is accepted.
    balance.add(amount);

    boolean hasNegativeAmounts = false;

    /* check if there are any negative amounts */
    for (Iterator it = balance.contents().iterator(); it.hasNext();)
    {
      Money m = (Money) it.next();
      // One negative currency is enough to refuse; the loop continues, but nothing ever clears the
      // flag.
      if (m.getAmount().compareTo(BigDecimal.ZERO) < 0)
      {
        hasNegativeAmounts = true;
      }
    }

    if (hasNegativeAmounts)
    {
      JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat(
          "deposit.message.negativedepositwarning",
          new Object[]
            { client.getDepositsBalance() }), getTitle(),
          JOptionPane.ERROR_MESSAGE);

      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JPanel createContentPanel()
  {
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    // The form takes the centre, so any extra space in the dialog goes to it.
    contentPanel.add(buildFormPanel(), BorderLayout.CENTER);

    return contentPanel;
  }

  /**
   * Build dialog panel.
   * 
   * @return panel
   */
  private JPanel buildFormPanel()
  {
    JPanel panel = new JPanel();
    JLabel clientLabel = new JLabel(I18nSupport.getStringWithColon("client"));

    JLabel referenceLabel = new JLabel(I18nSupport
        .getStringWithColon("deposit.reference"));
    JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("deposit.date"));
    JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("deposit.amount"));
    JLabel notesLabel = new JLabel(I18nSupport.getStringWithColon("deposit.notes"));

    referenceField = new UndoableTextField();

    dateField = new LocalizedDatePicker();
    dateField.setEditable(true);
    // If the picker refuses to disallow an empty selection, the exception is swallowed and the
    // picker keeps its default, so the dialog still opens.
    try
    {
      dateField.setEmptySelectionAllowed(false);
    }
    catch (DateSelectionException e)
    {
      // ignore
    }

    amountField = new MoneyField();
    JPanel amountPanel = new JPanel();
    // A left-aligned FlowLayout with no gaps keeps the money field at its preferred width instead
    // of letting the grid cell's HORIZONTAL fill stretch it.
    amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    amountPanel.add(amountField);

    notesArea = new JXTextArea(10, 40);
    notesArea.setLineWrap(true);
    notesArea.setWrapStyleWord(true);

    clientComboBox = new JComboBox();
    clientComboBox.setRenderer(new ClientCellRenderer());
    newClientLink = new JXLinkLabel(I18nSupport.getString("client.action.new"));
    newClientLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // The search below finds the new client only if execute has stored it by the time it
        // returns.
        BaseAction a = (BaseAction) ActionManager.getInstance().getAction(
            ActionKeys.CLIENT_NEW);
        a.execute();

        /* find inserted entry and select it in combox box */
        List clients = Repository.getInstance().getData().getActiveBillableClients();
        // Each active billable client is looked up in the combo box by equals, skipping the null
        // placeholder, and the first missing one triggers a reload and is selected. After that
        // reload every current client is present, so later iterations find theirs and nothing else
        // gets selected. If no client was added, nothing changes.
        for (Iterator it = clients.iterator(); it.hasNext();)
        {
          Client c = (Client) it.next();
          boolean found = false;
          for (int index = 0; index < clientComboBox.getItemCount(); index++)
          {
            Client ComboBoxClient = (Client) clientComboBox.getItemAt(index);
            if (ComboBoxClient != null && ComboBoxClient.equals(c))
            {
              found = true;
              break;
            }
          }

          /* no client found, reload combo box and select the new item */
          if (!found)
          {
            loadClients();
            clientComboBox.setSelectedItem(c);
          }
        }
      }
    });

    JPanel clientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    clientPanel.add(clientComboBox);
    clientPanel.add(Box.createHorizontalStrut(10));
    clientPanel.add(newClientLink);

    panel.setLayout(new GridBagLayout());

    // Rows 0 and 3 to 6 are used; GridBagLayout gives the empty rows 1 and 2 no height. Labels sit
    // in column 0 aligned east, and inputs sit in column 1 aligned west.
    panel.add(clientLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5),
        0, 0));

    panel.add(clientPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 0), 0, 0));

    /* date */
    panel.add(dateLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5),
        0, 0));

    panel.add(dateField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0),
        0, 0));

    /* amount */
    panel.add(amountLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5),
        0, 0));

    panel.add(amountPanel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 0), 0, 0));

    /* reference */
    panel.add(referenceLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5),
        0, 0));

    // The reference field's horizontal weight makes it absorb extra width in the input column.
    panel.add(referenceField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 0), 0, 0));

    /* notes */
    panel.add(notesLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0,
            5, 5), 0, 0));

    // The notes scroll pane is the only cell with vertical weight, so resizing the dialog grows
    // the notes area.
    panel.add(new JScrollPane(notesArea), new GridBagConstraints(1, 6, 1, 1,
            1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(5, 5, 0, 0), 0, 0));

    return panel;
  }

  /**
   * Renderer for client cell.
   */
  private static class ClientCellRenderer extends DefaultListCellRenderer
  {
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus)
    {
      // The super call supplies the list's selection and focus colours; only the text is replaced,
      // with the client's name or the localized "none" label for the null placeholder.
      Component c = super.getListCellRendererComponent(list, value, index,
          isSelected, cellHasFocus);

      if (value != null)
        setText(((Client) value).getName());
      else
        setText(I18nSupport.getString("client.selection.none"));

      return c;
    }

  }
}
