/*
 * Abstract modal reminder dialog driven by a TimerAction callback, with a BaseAction supplying its
 * title, short name and large icon. While visible it listens to the stopwatch, and any state
 * change stops the callback and disposes the dialog. A Swing timer refreshes the message with the
 * callback's idle minutes and caps the postpone spinner at that value, immediately on show and
 * then every minute. Postpone, by button or Escape in the spinner, restarts the callback on a new
 * thread and disposes; the action button defers to the subclass's performAction.
 */
package com.branolio.timing.dialog;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.timing.TimerAction;
import com.branolio.timing.TimingContext;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchListener;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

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

public abstract class ReminderDialog extends StandardDialog {
	
	private ReadOnlyTextArea messageArea;
	protected JSpinner postponeSpinner;
	protected TimerAction callback;
	private StopWatchListener stopWatchListener;
	private Timer refreshTimer;
	private BaseAction action;
	private JButton disableButton;
	private JButton postponeButton;
	private JButton actionButton;

	public ReminderDialog(JFrame frame, final TimerAction callback, BaseAction action, 
							final String messageKey, String postponeKey, String disableTooltipKey) {
		super(frame,action.getValue("Name").toString(),true);
		this.callback = callback;
		this.action = action;
		
		// Must come first: the tooltip and focus setup below use postponeButton and
		// postponeSpinner, which exist only after this call.
		buildComponents(disableTooltipKey,postponeKey);

		stopWatchListener = new StopWatchAdapter() {
			public void stateChanged(StopWatchEvent event) {
				// The stop and dispose are posted to the event dispatch thread rather than run
				// inside the stopwatch notification.
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						callback.stop();
						dispose();
					}
				});
			}
		};
		
		refreshTimer = new Timer(60000,new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						// Idle time is in milliseconds; e.g. 185000 ms gives 3 minutes, which
						// becomes both the shown figure and the postpone maximum.
						int minutes = (int)(callback.getIdleTime()/60000);
						String msg = I18nSupport.getStringWithFormat(messageKey,new Object[]{Integer.valueOf(minutes)});
						messageArea.setText(msg);
						SpinnerNumberModel spinnerModel = (SpinnerNumberModel)postponeSpinner.getModel();
						spinnerModel.setMaximum(minutes);
					}
				});
			}
		});
		// A zero initial delay fills the message as soon as the timer starts on show; until then
		// the message area is empty.
		refreshTimer.setInitialDelay(0);

		// The callback interval is in milliseconds and is shown in whole minutes in the postpone
		// tooltip.
		int min = (int)(callback.getInterval()/60000);
		String msg = I18nSupport.getStringWithFormat("timer.reminder.action.postpone.message",new Object[]{Integer.valueOf(min)});
		postponeButton.setToolTipText(msg);
		
		WindowFocuser.attachFocusListener(this,postponeSpinner);
	}
	

	protected void buildComponents(String disableTooltipKey, String postponeKey){
		actionButton = new JButton(action.getValue("ShortName").toString());
		actionButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				performAction();
			}
		});
		postponeButton = new JButton(I18nSupport.getString("timer.reminder.action.postpone"));
		postponeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				closeHandler();
			}
		});
		disableButton = new JButton(I18nSupport.getString("timer.reminder.action.disable"));
		disableButton.setToolTipText(I18nSupport.getString(disableTooltipKey));
		disableButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				disableReminder();
			}
		});
		JLabel iconLabel = new JLabel();
		iconLabel.setIcon((Icon)action.getValue("LargeIcon"));
		messageArea = new ReadOnlyTextArea();
		messageArea.setRows(2);
		messageArea.setColumns(40);
		// Starts at 0..1; each refresh replaces the maximum with the current idle minutes.
		postponeSpinner = createSpinner(new SpinnerNumberModel(0,0,1,1));
		JPanel spinnerPanel = SwingUtils.createLabeledFieldFromKey(postponeKey,postponeSpinner);
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new GridBagLayout());
		infoPanel.add(iconLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,5),0,0));
		infoPanel.add(messageArea,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,0),0,0));
		infoPanel.add(spinnerPanel,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(15,5,15,0),0,0));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		// Info spans all four columns in row 0, glue in row 1 takes vertical slack, and the
		// weighted glue in row 2 pushes postpone and action to the right, away from disable.
		buttonPanel.add(infoPanel,new GridBagConstraints(0,0,4,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		buttonPanel.add(
				Box.createHorizontalGlue(),
				new GridBagConstraints(0,1,4,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0)
		);		
		buttonPanel.add(disableButton, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				new Insets(5,5,5,5),0,0));
		buttonPanel.add(
			Box.createHorizontalGlue(),
			new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0)
		);
		buttonPanel.add(postponeButton,
				new GridBagConstraints(2,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		buttonPanel.add(actionButton,
				new GridBagConstraints(3,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(5,0,5,5),0,0));
		getContentPane().add(buttonPanel);
		
		// Enter triggers the reminder's action.
		getRootPane().setDefaultButton(actionButton);
	}
	
	
	protected JSpinner createSpinner(SpinnerModel model) {
		final JSpinner spinner = new JSpinner(model);
		// These casts hold for a spinner with a SpinnerNumberModel, whose default editor uses a
		// NumberFormatter; another model type would fail them.
		final JFormattedTextField spinnerTextField = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
		spinnerTextField.setColumns(3);
		NumberFormatter nf = (NumberFormatter)spinnerTextField.getFormatter();
		// Rejecting invalid keystrokes, overwriting and committing on each valid edit make typed
		// digits update the spinner value at once.
		nf.setAllowsInvalid(false);
		nf.setOverwriteMode(true);
		nf.setCommitsOnValidEdit(true);
		spinnerTextField.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent event) {
				spinnerTextField.requestFocus();
				// Selection is deferred until the current focus event finishes so the whole value
				// is selected once the field has focus.
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						spinnerTextField.selectAll();
					}
				});
			}
		});
		spinnerTextField.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent event) {
				// Escape in the spinner postpones, like the postpone button.
				if (event.getKeyCode()==KeyEvent.VK_ESCAPE){
					closeHandler();
				}
			}
		});
		return spinner;
	}
	
	/**
	 * The listener and timer are set up only on show, so hiding with false leaves them as they
	 * are.
	 */
	public void setVisible(boolean visible){
		if (visible){
			TimingContext.getInstance().getStopWatch().addStopWatchListener(stopWatchListener);
			refreshTimer.start();
		}
		super.setVisible(visible);
	}
	
	public void dispose(){
		// The null check lets dispose be called again after the timer was already stopped and
		// released.
		if (refreshTimer!=null){
			refreshTimer.stop();
			refreshTimer=null;
		}
		TimingContext.getInstance().getStopWatch().removeStopWatchListener(stopWatchListener);
		super.dispose();
	}

	@Override
	protected void closeHandler() {
		// restart runs on its own thread so the dialog closes without waiting for it.
		new Thread(new Runnable(){
			public void run() {
				callback.restart();
			}
		}).start();
		dispose();
	}
	
	/**
	 * Closes without restarting the callback, unlike postpone; subclasses may override to do more.
	 */
	protected void disableReminder(){
		dispose();
	}
	
	protected abstract void performAction();
	
}
