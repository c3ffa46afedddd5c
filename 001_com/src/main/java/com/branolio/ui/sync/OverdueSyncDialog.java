/*
 * Shows a warning that synchronization is overdue by a given number of days and lets the user
 * postpone further warnings. The constructor builds the form through buildContentPanel, which
 * creates every field, and then fills in the message text. Closing by the button, by Enter or by
 * the window's close box all goes through closeHandler. closeHandler stores either a future
 * timestamp (reminder box ticked) or 0 in the setting that showOverdueReminder in
 * SynchronizationManager compares with the current time, and then disposes the dialog.
 */
package com.branolio.ui.sync;

import com.branolio.util.dialogs.SwingUtils;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.ZonedDateTime;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

class OverdueSyncDialog extends StandardDialog
{
    /**
     * Loaded once when the class loads, at 32 pixels, and shared by every dialog instance.
     */
    private static final Icon syncIcon = IconFactory.getInstance().loadIcon ("com/branolio/ui/images/branolio-icons-sync-32dp.svg", 32);

    private ReadOnlyTextArea messageArea;
    private JCheckBox reminderCheckBox;
    private JXSpinner daysSpinner;
    private JButton closeButton;

    public OverdueSyncDialog (Frame parent, long days)
    {
        super (parent, I18nSupport.getString ("slaverepository.action.synchronize"), true);

        // The close box must not dispose the dialog on its own, because the snooze setting would
        // then never be written; the window listener routes the close to closeHandler instead.
        setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener (
                new WindowAdapter() {

                    @Override
                    public void windowClosing (WindowEvent e) {
                        closeHandler();
                    }
                }
        );

        getContentPane().setLayout (new BorderLayout());
        getContentPane().add(buildContentPanel(), BorderLayout.CENTER);
        // This must follow buildContentPanel, because closeButton is assigned there and would
        // still be null before it; pressing Enter then triggers the close.
        getRootPane().setDefaultButton(closeButton);

        // Set the message.
        messageArea.setText (I18nSupport.getStringWithFormat ("slaverepository.action.synchronize.message.overduewarning", days));
    }

    /**
     * Assigns the messageArea, reminderCheckBox, daysSpinner and closeButton fields as a side
     * effect, and the constructor relies on that. The icon sits in column 1 next to the message in
     * column 3, the reminder row sits below the message, and the close button sits right-aligned
     * in the last row.
     */
    protected JPanel buildContentPanel()
    {
        JLabel iconLabel = new JLabel (syncIcon);
        iconLabel.setVerticalAlignment ((JLabel.TOP));
        iconLabel.setBorder (BorderFactory.createEmptyBorder());

        messageArea = new ReadOnlyTextArea();
        messageArea.setColumns (50);
        messageArea.setRows (6);

        reminderCheckBox = new JCheckBox();

        // The spinner allows 1 to 90 days, starting at 1 with a step of 1, so a snooze always lies
        // at least one day ahead.
        daysSpinner = new JXSpinner (new SpinnerNumberModel (1, 1, 90, 1));
        daysSpinner.setColumns (3);

        JPanel panel2 = SwingUtils.createLabeledFieldFromKey ("slaverepository.action.synchronize.message.overduereminder",
                                                                      daysSpinner);
        // Clicking the label panel toggles the checkbox, so the descriptive text behaves like the
        // checkbox's own label.
        panel2.addMouseListener (new MouseAdapter() {

            @Override
            public void mouseClicked (MouseEvent e) {

                reminderCheckBox.setSelected (!reminderCheckBox.isSelected());
            }
        });


        FormLayout layout = new FormLayout ("left:pref, 3dlu, fill:pref:grow",
                                            "center:pref:grow");

        JPanel panel = new JPanel (layout);
        CellConstraints cc = new CellConstraints();

        panel.add (reminderCheckBox, cc.xy(1, 1));
        panel.add (panel2, cc.xy(3, 1));

        closeButton = new JButton (I18nSupport.getString ("common.action.close"));
        closeButton.addActionListener (
                new ActionListener() {

                    @Override
                    public void actionPerformed (ActionEvent e) {
                        closeHandler();
                    }
                }
        );

        // OK, build the final panel.
        layout = new FormLayout ("left:pref, 7dlu, pref:grow",
                                 "fill:pref:grow, 7dlu, pref, 7dlu, pref");

        JPanel contentPanel = new JPanel();
        contentPanel.setBorder (BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contentPanel.setLayout (layout);

        cc = new CellConstraints();

        contentPanel.add (iconLabel, cc.xy(1, 1));
        contentPanel.add (messageArea, cc.xy(3, 1));
        contentPanel.add (panel, cc.xy(3, 3));
        contentPanel.add (closeButton, "3, 5, right, default");

        return contentPanel;
    }

    @Override
    protected void closeHandler()
    {
        // Example: the box is ticked and the spinner shows 7, so now plus 7 days is stored in
        // epoch milliseconds, and showOverdueReminder stays quiet until that instant passes. When
        // the box is unticked, 0 is stored; 0 maps to the epoch, which lies before the current
        // time, so only the day threshold decides.
        if (reminderCheckBox.isSelected())
        {
            // Update the next overdue threshold based on the selected value.
            int days = (Integer)daysSpinner.getValue();
            ZonedDateTime time = ZonedDateTime.now().plusDays (days);
            com.branolio.common.settings.AppSettings.getInstance().setValue (com.branolio.config.AppSettings.synchronizationOverdueThresholdTimestamp, time.toInstant().toEpochMilli());
        }
        else
        {
            com.branolio.common.settings.AppSettings.getInstance().setValue (com.branolio.config.AppSettings.synchronizationOverdueThresholdTimestamp, Long.valueOf(0L));
        }

        // Disposed only after the setting is written, so the next reminder check sees the new
        // value.
        dispose();
    }
}
