/*
 * Asks the user what to do about a stretch of idle time that was recorded on the stop watch,
 * starting at date and lasting idleMillis. Discard removes that time from the watch. Transfer
 * removes it too, then opens a new time entry dialog prefilled with the idle start and its length.
 * Cancel, Escape and Enter only close the dialog and leave the watch untouched.
 */
package com.branolio.timing.dialog;

import com.branolio.settings.PreferenceKeys;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.TimeEntry;
import com.branolio.timing.StopWatch;
import com.branolio.ui.timeentry.NewTimeEntryDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class IdleReminderDialog extends JDialog {

    private ReadOnlyTextArea messageArea;
    private JButton cancelButton;
    private StopWatch watch;
    private Date date;
    private long idleMillis;

    public IdleReminderDialog(Frame owner, Date date, long idleMillis, StopWatch watch) {
        super(owner, I18nSupport.getString("timer.reminder.idle"), true);
        this.date = date;
        this.idleMillis = idleMillis;
        this.watch = watch;
        // The message can only be set after initLayout, because createMessagePanel creates
        // messageArea. It fills in the idle start, formatted with the date-format setting, and the
        // idle length as a described duration.
        initLayout();
        messageArea.setText(MessageFormat.
                format(I18nSupport.getString("timer.reminder.idle.message"),
                        Settings.getInstance().getTimeFormat(PreferenceKeys.dateFormat).format(
                                this.date),
                        DurationFormat.describe(this.idleMillis)));
    }

    private void initLayout() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, createContent());
        // The default button is cancel, so Enter keeps the idle time on the watch.
        getRootPane().setDefaultButton(cancelButton);
        bindEscapeKey();
    }

    private JPanel createContent() {
        JPanel wrapper = new JPanel();
        wrapper.setLayout(new GridBagLayout());
        wrapper.add(createMessagePanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 15, 5), 0, 0));
        wrapper.add(createButtons(), new GridBagConstraints(0, 1, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        return wrapper;
    }

    private void bindEscapeKey() {
        InputMap inputMap = getRootPane().
                getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        // Escape fires on key release. It clicks the cancel button with a 200 ms press, so the
        // user sees which choice was taken.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                "CANCEL_ACTION_KEY");
        actionMap.put("CANCEL_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelButton.doClick(200);
            }
        });
    }

    private JPanel createMessagePanel() {
        JPanel wrapper = new JPanel();
        messageArea = new ReadOnlyTextArea();
        messageArea.setColumns(60);
        messageArea.setRows(2);
        wrapper.setLayout(new GridBagLayout());
        wrapper.add(messageArea, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 0), 0, 0));
        // The glue in row 2 carries the weight, so extra height goes below the text area and keeps
        // the message at the top.
        wrapper.add(Box.createHorizontalGlue(),
                new GridBagConstraints(0, 2, 1, 1, 1, 1,
                        GridBagConstraints.EAST,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return wrapper;
    }

    private JPanel createButtons() {
        JPanel wrapper = new JPanel();
        cancelButton = new JButton(I18nSupport.
                getString("timer.reminder.idle.action.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JButton discard = new JButton(I18nSupport.
                getString("timer.action.discard.confirm"));
        discard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                discard();
            }
        });
        JButton transfer = new JButton(I18nSupport.
                getString("timer.action.transfer.confirm"));
        transfer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                transfer();
            }
        });
        JPanel keep = new JPanel();
        keep.setLayout(new GridLayout(1, 2, 5, 0));
        keep.add(discard);
        keep.add(cancelButton);
        wrapper.setLayout(new GridBagLayout());
        // Discard and transfer sit at the left. The weighted glue in column 2 takes the spare
        // width and pushes cancel to the right edge.
        wrapper.add(discard, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        wrapper.add(transfer, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        wrapper.add(Box.createHorizontalGlue(),
                new GridBagConstraints(2, 0, 1, 1, 1, 0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        wrapper.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0, 0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        return wrapper;
    }

    private void transfer() {
        // The parent frame is looked up before dispose, so that the new entry dialog can be
        // centred on it after this dialog has closed.
        Frame frame = JOptionPane.getFrameForComponent(this);
        watch.discardLast(idleMillis);
        dispose();
        NewTimeEntryDialog dialog = new NewTimeEntryDialog(frame, null,
                new TimeEntry(date, new Long(idleMillis / 1000), new Long(0)));
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    private void discard() {
        watch.discardLast(idleMillis);
        dispose();
    }

    private void cancel() {
        dispose();
    }

}
