/*
 * Displays the active session's elapsed time as a clock, with a subtitle below it, and runs an
 * optional action when it is clicked. Two listeners on the StopWatch drive it. One makes the time
 * blink while the watch is paused. The other runs a one-second Swing timer while the watch is
 * running and enables the panel only when the watch has sessions. detach undoes the registrations
 * and stops both the blinking and the timer.
 */
package com.branolio.timing.dialog;

import com.branolio.common.swing.BlinkController;
import com.branolio.common.lang.DurationFormat;
import com.branolio.timing.StopWatch;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchListener;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.UIManager;

public class ElapsedTimePanel extends JPanel {

    private JLabel timeLabel;
    private JLabel subtitleLabel;
    /**
     * Alternates the time label between the look-and-feel label colour (on) and gray (off) while
     * blinking.
     */
    private BlinkController highlighter;
    private StopWatch watch;
    private Timer ticker;
    private StopWatchListener stateListener;
    private StopWatchListener enabledListener;
    private Action clickAction;

    public ElapsedTimePanel(StopWatch watch) {
        this.watch = watch;
        highlighter = new BlinkController();
        highlighter.setOnAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                timeLabel.setForeground(UIManager.getColor("Label.foreground"));
            }
        });
        highlighter.setOffAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                timeLabel.setForeground(new Color(133, 133, 133));
            }
        });
        buildUi();

        // The event is handled through invokeLater, so the label and blink changes run on the
        // event dispatch thread whichever thread fires it.
        stateListener = new StopWatchAdapter() {
            public void stateChanged(StopWatchEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (ElapsedTimePanel.this.watch.getState().equals(StopWatch.State.PAUSED)) {
                            setHighlighted(true);
                        } else {
                            setHighlighted(false);
                        }
                        updateElapsed();
                    }
                });
            }
        };
        watch.addStopWatchListener(stateListener);
        // Starts a fresh timer whenever the watch enters RUNNING and stops it in any other state.
        // The null check means that work queued before detach cannot create a timer afterwards.
        enabledListener = new StopWatchAdapter() {
            public void stateChanged(StopWatchEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        if (ElapsedTimePanel.this.enabledListener != null
                                && ElapsedTimePanel.this.watch.getState().equals(StopWatch.State.RUNNING)) {
                            // Any existing timer is stopped first, so repeated RUNNING events
                            // never leave two timers updating the label.
                            if (ticker != null) {
                                ticker.stop();
                            }
                            ticker = new Timer(1000, new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    updateElapsed();
                                }
                            });
                            // An initial delay of zero shows the current time at once instead of
                            // after the first second.
                            ticker.setInitialDelay(0);
                            ticker.start();
                        } else {
                            if (ticker != null) {
                                ticker.stop();
                                ticker = null;
                            }
                        }
                        // The panel is disabled while the watch holds no sessions.
                        setEnabled(!ElapsedTimePanel.this.watch.getSessions().isEmpty());
                    }
                });
            }
        };
        watch.addStopWatchListener(enabledListener);
        updateElapsed();
    }

    /**
     * Clears the listener and highlighter fields so that runnables already queued by the listeners
     * see null. After this, setHighlighted does nothing.
     */
    public void detach() {
        watch.removeStopWatchListener(stateListener);
        stateListener = null;
        watch.removeStopWatchListener(enabledListener);
        enabledListener = null;
        highlighter.stop();
        highlighter = null;
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
    }

    /**
     * Shows 0 when the watch is STOPPED, and otherwise shows the active session's elapsed
     * milliseconds.
     */
    private void updateElapsed() {
        long elapsed = 0;
        if (!watch.getState().equals(StopWatch.State.STOPPED)) {
            elapsed = watch.getActiveSession().getElapsedTime();
        }
        showElapsed(elapsed);
    }

    private void buildUi() {
        setOpaque(false);
        setBorder(new GradientBorder());
        timeLabel = new JLabel() {
            // Turns on antialiasing before the label paints, so the 22 pt clock text is drawn
            // smoothly.
            public void paint(Graphics g) {
                ((Graphics2D) g).
                        setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
                super.paint(g);
            }
        };
        timeLabel.setFont(timeLabel.getFont().deriveFont(22f));
        timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeLabel.setBorder(BorderFactory.createEmptyBorder());
        timeLabel.setForeground(Color.DARK_GRAY);
        subtitleLabel = new JLabel();
        subtitleLabel.setFont(subtitleLabel.getFont().deriveFont(10f));
        subtitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        subtitleLabel.setBorder(BorderFactory.createEmptyBorder());
        subtitleLabel.setForeground(Color.DARK_GRAY);
        setLayout(new BorderLayout());
        add(timeLabel, BorderLayout.CENTER);
        add(subtitleLabel, BorderLayout.SOUTH);

        // A click on the panel or its labels runs the click action while it is enabled.
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (clickAction != null && clickAction.isEnabled()) {
                    clickAction.actionPerformed(null);
                }
            }
        };
        // The listener is added to the labels as well, because a label that receives mouse events
        // itself does not pass the click on to the panel.
        addMouseListener(mouse);
        timeLabel.addMouseListener(mouse);
        subtitleLabel.addMouseListener(mouse);
    }

    public void setClickAction(Action clickAction) {
        this.clickAction = clickAction;
    }

    public void setSubtitle(String text) {
        subtitleLabel.setText(text);
    }

    /**
     * Routes the tooltip to the subtitle label instead of the panel itself.
     */
    public void setToolTipText(String s) {
        subtitleLabel.setToolTipText(s);
    }

    public void showElapsed(long milliSeconds) {
        // Converts to whole seconds before formatting, e.g. 3725000 ms becomes 3725 s, and any
        // remaining milliseconds are dropped.
        String text = DurationFormat.formatClock(milliSeconds / 1000, true);
        timeLabel.setText(text);
    }

    /**
     * Starts blinking for true and stops it for false. It does nothing once detach has cleared the
     * highlighter.
     */
    public void setHighlighted(boolean p) {
        if (highlighter != null) {
            if (p) {
                highlighter.start();
            } else {
                highlighter.stop();
            }
        }
    }

}
