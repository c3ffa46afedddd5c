/*
 * Base class for modal reminder dialogs built from an action, which supplies the title, the
 * confirm label and the icon. While the dialog is shown, a one-minute timer rewrites the message
 * with the handler's idle minutes and caps the spinner at that value. Any stopwatch state change
 * stops the handler and closes the dialog. Disable only closes the dialog, postpone restarts the
 * handler and closes it, and confirm is left to subclasses. Showing the dialog registers the
 * stopwatch listener and starts the timer; dispose undoes both.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.timing.Reminder;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchListener;
import com.branolio.util.widgets.UiFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.NumberFormatter;

public abstract class ReminderDialog extends BaseDialog {

	private ReadOnlyTextArea messageArea;
	protected JSpinner spinner;
	protected Reminder handler;
	private StopWatchListener listener;
	private Timer timer;
	private BaseAction action;
	private JButton disableButton;
	private JButton postponeButton;
	private JButton confirmButton;

	public ReminderDialog(JFrame frame, final Reminder handler, BaseAction action, final String messageKey, String spinnerLabelKey, String disableTimeKey) {
		// The action must carry a NAME value, because toString is called on it.
		super(frame, action.getValue(Action.NAME).toString(), true);

		this.handler = handler;
		this.action = action;
		// Must run before the postpone tooltip is set below, since it creates postponeButton.
		buildLayout(disableTimeKey, spinnerLabelKey);
		
		// Reacts to every state change (pause, resume or stop), deferring the work to the event
		// dispatch thread.
		listener = new StopWatchAdapter() {
			@Override
			public void stateChanged(StopWatchEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						handler.stop();
						dispose();
					}
				});
				
			}
		};

		timer = new Timer(60*1000, new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Whole minutes only: for example, 450,000 ms idle gives 7, which is also
						// the highest value the spinner accepts.
						int minutes = (int) (handler.getIdleTime() / (60*1000));
						String mes = I18nSupport.getStringWithFormat(messageKey, new Object[] {new Integer(minutes) } );
						messageArea.setText(mes);
						((SpinnerNumberModel) spinner.getModel()).setMaximum(minutes);
					}
				});
			}
		});
		// The first refresh runs as soon as the timer starts; until then the message is empty and
		// the spinner maximum is 1.
		timer.setInitialDelay(0);
		
		// For example, an interval of 1,800,000 ms shows 30 in the tooltip.
		int interval_minutes = (int) (this.handler.getInterval() / (60*1000));
		String postone_message = I18nSupport.getStringWithFormat("timer.reminder.action.postpone.message", new Object[] {new Integer(interval_minutes)} );
		postponeButton.setToolTipText(postone_message);

		// Give focus to the spinner
		FocusUtil.requestFocusWhenOpened(this, spinner);
	}

	protected void buildLayout(String disableTimeKey, String spinnerLabelKey) {
		// Reads the "ShortName" and "LargeIcon" action values; the short name must be present for
		// toString.
		confirmButton = new JButton(action.getValue("ShortName").toString());
		confirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onConfirm();
			}
		});

		postponeButton = new JButton(I18nSupport.getString("timer.reminder.action.postpone"));
		postponeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Postponing goes through cancel, which restarts the reminder handler.
				cancel();
			}
		});
		
		disableButton = new JButton(I18nSupport.getString("timer.reminder.action.disable"));
		disableButton.setToolTipText(I18nSupport.getString(disableTimeKey));
		disableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dismiss();
			}
		});
		
		JLabel iconLabel = new JLabel();
		iconLabel.setIcon((Icon) action.getValue("LargeIcon"));
		
		messageArea = new ReadOnlyTextArea();
		messageArea.setRows(2);
		messageArea.setColumns(40);
		
		// Starts at 0 with a maximum of 1 until the timer sets the idle minutes.
		spinner = createSpinner(new SpinnerNumberModel(0,0,1,1));
		JPanel limitField = UiFactory.keyedLabeledField(spinnerLabelKey, spinner);
		
		JPanel reminderInfo = new JPanel();
		reminderInfo.setLayout(new GridBagLayout());
		reminderInfo.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		reminderInfo.add(messageArea, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		reminderInfo.add(limitField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 15, 0), 0, 0));

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		contentPanel.add(reminderInfo, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// This row takes the extra vertical space, and the glue in column 1 below pushes disable
		// to the left and the other two buttons to the right.
		contentPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 1, 4, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentPanel.add(disableButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(postponeButton, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(confirmButton, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		getContentPane().add(contentPanel);
		// Enter triggers confirm and therefore onConfirm.
		this.getRootPane().setDefaultButton(confirmButton);
	}
	
	protected JSpinner createSpinner(SpinnerModel spinnerModel) {
		final JSpinner spinner = new JSpinner(spinnerModel);
		// Assumes the spinner uses a DefaultEditor and a NumberFormatter, which holds for the
		// number model used here.
		final JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		
		field.setColumns(3);
		NumberFormatter formatter = (NumberFormatter) field.getFormatter();
		// Keystrokes that would make the text invalid are rejected, and each valid edit is
		// committed, so the spinner value updates without pressing Enter.
		formatter.setAllowsInvalid(false);
		formatter.setOverwriteMode(true);
		formatter.setCommitsOnValidEdit(true);
		
		//When the field gains focus, it requests focus and selects all
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				field.requestFocus();
				// Deferred so the selection is made after the current focus event has been
				// processed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						field.selectAll();
					}
				});
			}
		});
		
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Escape in the field acts like postpone.
				if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
					cancel();
			}
		});
		return spinner;
	}

	@Override
	public void setVisible(boolean visible) {
		// Only showing registers the listener and starts the timer; hiding does not undo them,
		// dispose does.
		if( visible ) {
			TimingRegistry.getInstance().getStopWatch().addStopWatchListener(listener);
			timer.start();
		}

		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		// Nulled so a second dispose call skips stopping the timer.
		if( timer != null ) {
			timer.stop();
			timer = null;
		}
		
		TimingRegistry.getInstance().getStopWatch().removeStopWatchListener(listener);
		super.dispose();
	}
	
	@Override
	protected void cancel() {
		// The handler restart runs on its own thread, so the dialog is disposed without waiting
		// for it.
		new Thread(new Runnable() {
			public void run() {
				handler.restart();
			}
		}).start();				
		dispose();
	}

	protected void dismiss() {
		dispose();
	}
	
	/**
	 * Called by the confirm button, and by Enter through the default button.
	 */
	protected abstract void onConfirm();
	
}
