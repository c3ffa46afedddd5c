/*
 * Shows a stop watch's elapsed time in a clickable rounded panel: a time label over a small
 * caption label. Two listeners registered on the StopWatch react to each of its events by posting
 * work to the Swing event thread. One starts pulsing the panel while the watch is PAUSED. The
 * other runs a one-second Timer that calls refresh() while RUNNING and enables the panel only when
 * sessions exist. release() must be called to unregister both listeners and stop the timers.
 */
package com.branolio.timing.dialog;

import com.branolio.common.lang.TimeFormats;
import com.branolio.common.swing.AlternatingActionTimer;
import com.branolio.common.swing.IconFactory;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchListener;
import com.branolio.timing.event.StopWatchListener2;
import com.branolio.timing.StopWatch;
import com.branolio.timing.StopWatch.State;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ElapsedTimePanel extends JPanel {
	private JLabel timeLabel;
	private JLabel captionLabel;
	private Action clickAction;

	/**
	 * Alternates between its primary and secondary actions, which switch the panel's enabled state
	 * on and off to make it pulse.
	 */
	private AlternatingActionTimer pulseController;
	private StopWatch stopWatch;
	private Timer ticker;
	private StopWatchListener2 stateListener;
	private StopWatchListener2 sessionListener;

	/**
	 * The watch must be set before buildUI() and the listeners run, because refresh() at the end
	 * reads it.
	 */
	public ElapsedTimePanel(StopWatch stopWatch) {
		
		this.stopWatch = stopWatch;
		
		pulseController = new AlternatingActionTimer();
		
		pulseController.setPrimaryAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ElapsedTimePanel.this.setEnabled(true);
			}
		});
		pulseController.setSecondaryAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ElapsedTimePanel.this.setEnabled(false);
			}
		});
		
		buildUI();
		
		// Reacts to every stop watch event, so pulsing is re-evaluated after any change and is on
		// only in the PAUSED state.
		stateListener = new StopWatchListener() {
			@Override
			public void onStopWatchEvent(StopWatchEvent e) {
				// Update the UI on the EDT
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (ElapsedTimePanel.this.stopWatch.getState().equals(State.PAUSED)) {
							setPulsing(true);
						} else {
							setPulsing(false);
						}
						refresh();
					}
				});
				
			}
		};
		
		this.stopWatch.addStopWatchListener(stateListener);
		
		// Also runs on every event. While RUNNING it replaces the ticker with a fresh one.
		// Otherwise it stops and clears the ticker.
		sessionListener = new StopWatchListener() {
			@Override
			public void onStopWatchEvent(StopWatchEvent e) {
				// Update the UI on the EDT
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Start the ticker
						if (ElapsedTimePanel.this.stopWatch.getState().equals(State.RUNNING)) {
							// Stopping the old ticker first ensures a repeated RUNNING event never
							// leaves two timers refreshing the label.
							if (ticker != null) {
								ticker.stop();
							}
							ticker = new Timer(1000, new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									refresh();
								}
							});
							
							// A zero initial delay makes the first refresh happen immediately
							// instead of one second later.
							ticker.setInitialDelay(0);
							ticker.start();
						} else {
							if (ticker != null) {
								ticker.stop();
								ticker = null;
							}
						}
						
						// The panel is enabled, and so clickable-looking, only once the watch has
						// recorded at least one session.
						ElapsedTimePanel.this.setEnabled(!ElapsedTimePanel.this.stopWatch.getSessions().isEmpty());
					}
				});
			}
		};
		
		this.stopWatch.addStopWatchListener(sessionListener);
		
		refresh();
	}
	
	/**
	 * Propagates the enabled state to both labels so they grey out with the panel.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		timeLabel.setEnabled(b);
		captionLabel.setEnabled(b);
	}
	
	public void release() {
		stopWatch.removeStopWatchListener(stateListener);
		stateListener = null;
		stopWatch.removeStopWatchListener(sessionListener);
		sessionListener = null;
		// After this the field is null, and setPulsing() becomes a no-op through its null check.
		pulseController.stop();
		pulseController = null;
		if (ticker != null) {
			ticker.stop();
			ticker = null;
		}
	}
	
	/**
	 * A STOPPED watch shows zero. In any other state the elapsed time of the active session is
	 * shown.
	 */
	private void refresh() {
		long elapsed = 0;
		if (!stopWatch.getState().equals(State.STOPPED)) {
			elapsed = stopWatch.getActiveSession().getElapsedTime();
		} 
		setElapsed(elapsed);
	}
	
	private void buildUI() {
		this.setOpaque(false);
		
		this.setBorder(new RoundedBorder());
		
		// Overrides paint to switch on antialiasing before the normal label painting, smoothing
		// the large clock digits.
		timeLabel = new JLabel() {
			public void paint(Graphics g) {
				((Graphics2D)g).setRenderingHint(
						RenderingHints.KEY_ANTIALIASING, 
						RenderingHints.VALUE_ANTIALIAS_ON);
				super.paint(g);
			}
		};
		timeLabel.setFont(timeLabel.getFont().deriveFont(Font.PLAIN).deriveFont(22.0f));
		timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		timeLabel.setBorder(BorderFactory.createEmptyBorder());
		// Text is placed left of the icon, so the edit icon appears to the right of the time.
		timeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		timeLabel.setIcon(IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-edit-16dp.svg", 16)); 
		timeLabel.setDisabledIcon(IconFactory.getInstance().loadIconWithOpacity("com/branolio/ui/images/branolio-icons-edit-16dp.svg", 16, 0.4f)); 
		// Both labels start disabled, and they are enabled later through setEnabled().
		timeLabel.setEnabled(false);
		
		captionLabel = new JLabel();
		captionLabel.setFont(captionLabel.getFont().deriveFont(Font.PLAIN).deriveFont(10.0f));
		captionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		captionLabel.setBorder(BorderFactory.createEmptyBorder());
		captionLabel.setEnabled(false);
		
		// Column 1 is fixed at 20px and column 2 grows. The time sits in column 2, and the caption
		// spans both columns in the second row.
		this.setLayout(new FormLayout("20px, center:p:grow", "center:20px, center:12px"));
		this.add(timeLabel, new CellConstraints().xy(2, 1));
		this.add(captionLabel, new CellConstraints().xyw(1, 2, 2));
		
		// A single listener is added to the panel and to each label, so a click anywhere in the
		// panel reaches the click action. The action is invoked with a null event and only when it
		// is set and enabled.
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (clickAction != null && clickAction.isEnabled()) {
					clickAction.actionPerformed(null);
				}
			}
		};
		
		this.addMouseListener(mouse);
		timeLabel.addMouseListener(mouse);
		captionLabel.addMouseListener(mouse);
	}

	public void setCaption(String caption) {
		captionLabel.setText(caption);
	}
	
	/**
	 * The tooltip goes on the caption label only, not on the panel itself.
	 */
	@Override
	public void setToolTipText(String text) {
		captionLabel.setToolTipText(text);
	}
	
	/**
	 * Milliseconds are truncated to whole seconds before formatting. For example, 125400 ms
	 * becomes 125 seconds.
	 */
	public void setElapsed(long elapsed) {
		
		String formatted = TimeFormats.formatClock(elapsed / 1000, true);
		
		timeLabel.setText(formatted);
	}

	public void setClickAction(Action clickAction) {
		this.clickAction = clickAction;
	}
	
	/**
	 * Silently ignored after release() has cleared the pulse controller.
	 */
	public void setPulsing(boolean pulsing) {
		if (pulseController != null) {
			if (pulsing) {
				pulseController.start();
			} else {
				pulseController.stop();
			}
		}
	}
}
