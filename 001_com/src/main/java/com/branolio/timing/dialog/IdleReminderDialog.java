/*
 * Modal dialog shown after an idle period, reporting when the idleness began and how long it
 * lasted. It offers three choices. Cancel just closes it. Discard removes the idle duration from
 * the stop watch. Transfer removes the idle duration and then opens a new time entry dialog
 * pre-filled with the idle start and length. The buttons are built during layout, so the message
 * text and the default button can only be set after the content panel exists.
 */
package com.branolio.timing.dialog;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.TimeFormats;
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
	private Date idleSince;
	private long idleMillis;
	
	private ReadOnlyTextArea messageArea;
	
	private JButton cancelButton;
	
	private StopWatch stopWatch;

	/**
	 * idleSince is the start of the idle period. idleMillis is its length, and it is also the
	 * amount later discarded from the stop watch.
	 */
	public IdleReminderDialog(Frame owner, Date idleSince, long idleMillis, StopWatch stopWatch) {
		super(owner, I18nSupport.getString("timer.reminder.idle"), true);
		
		this.idleSince = idleSince;
		this.idleMillis = idleMillis;
		this.stopWatch = stopWatch;
		
		layoutDialog();
	
		// Must run after layoutDialog(), because messageArea is created there. The placeholders
		// receive the formatted idle start time and the formatted idle duration.
		messageArea.setText(I18nSupport.getStringWithFormat("timer.reminder.idle.message", 
				new Object[] {
				AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat).format(this.idleSince),
				TimeFormats.formatElapsed(this.idleMillis)
				}));
	}
	
	private void layoutDialog() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", createContentPanel());
		
		// Follows createContentPanel(), which creates cancelButton. Before that call the default
		// button would be null, so Enter presses cancel.
		getRootPane().setDefaultButton(cancelButton);
		bindEscapeKey();
	}
	
	private JPanel createContentPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		
		p.add(createMessagePanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(5, 5, 15, 5), 0, 0));
				
		p.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		return p;
	}
	
	/**
	 * Escape is bound on the whole window and presses cancel, so it behaves exactly like clicking
	 * that button.
	 */
	private void bindEscapeKey() {
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL_ACTION_KEY");
		actionMap.put("CANCEL_ACTION_KEY", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows the button pressed for 200 ms before firing its listeners.
				cancelButton.doClick(200);
			}
		});
	}
	
	private JPanel createMessagePanel() {
		JPanel p = new JPanel();
		
		messageArea = new ReadOnlyTextArea();
		messageArea.setColumns(60);
		messageArea.setRows(2);
		
		p.setLayout(new GridBagLayout());
	
		p.add(messageArea, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		
		// Glue in row 2 takes the spare height and width, keeping the message at the top left.
		p.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		
		return p;
	}
	
	private JPanel createButtonPanel() {
		JPanel p = new JPanel();
		
		cancelButton = new JButton(I18nSupport.getString("timer.reminder.idle.action.cancel"));
		
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dismiss();
			}
		});
		
		JButton discardButton = new JButton(I18nSupport.getString("timer.action.discard.confirm"));
		
		discardButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				discardEntry();
			}
		});
		
		JButton transferButton = new JButton(I18nSupport.getString("timer.action.transfer.confirm"));
		
		transferButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				transferEntry();
			}
		});
		
		JPanel logicButtonsPanel = new JPanel();
		logicButtonsPanel.setLayout(new GridLayout(1, 2, 5, 0));
		logicButtonsPanel.add(discardButton);

		logicButtonsPanel.add(cancelButton);
		
		p.setLayout(new GridBagLayout());
		
		// Each button is added to this panel directly, which moves it out of logicButtonsPanel.
		p.add(discardButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		
		p.add(transferButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		// Weighted glue in column 2 pushes cancel to the far right, while discard and transfer
		// stay at the left.
		p.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		
		p.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		
		return p;
	}
	
	/**
	 * The owner frame is looked up before dispose(), and it then parents the new entry dialog.
	 */
	private void transferEntry() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		
		// The idle time is removed from the stop watch first, so it is not counted twice once the
		// new entry is saved.
		stopWatch.discardLast(idleMillis);

		dispose();
		
		// Create an entry for the idle period
		TimeEntry entry = new TimeEntry(idleSince, (int)(idleMillis/1000), 0); 
		NewTimeEntryDialog dialog = 
				new NewTimeEntryDialog(frame, null, null, entry);

		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		// The new dialog opens after this one is disposed, so the two are never on screen
		// together.
		dialog.setVisible(true);
	}
	
	private void discardEntry() {
		stopWatch.discardLast(idleMillis);
		dispose();
	}
	
	private void dismiss() {
		dispose();
	}
}
