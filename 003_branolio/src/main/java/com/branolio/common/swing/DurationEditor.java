/*
 * Edits a duration held as a count of seconds through a text field and two clickable labels, hh
 * and mm, that open popup menus of hour and minute choices. commitText parses the field's text on
 * Enter or focus loss and stores it with setDuration. setDuration fires a "duration" property
 * change, which a listener registered in buildUi answers by rewriting the field through
 * refreshText, so the stored seconds and the shown text stay in step. Text that fails to parse
 * leaves the stored value unchanged, and the field is then redrawn from it.
 */
package com.branolio.common.swing;

import com.branolio.common.lang.DurationFormat;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * An editor for a duration in seconds. The duration is displayed in
 * the hh:mm clock format.
 */
public class DurationEditor extends JPanel {

    /** Duration, in seconds. */private long durationSeconds;

    /** Duration. */private JTextField durationField;

    /**
     * Default constructor.
     */
    public DurationEditor() {
        // Set before buildUi, whose call to refreshText formats this value into the field.
        this.durationSeconds = 0;
        buildUi();
    }

    /**
     * Property getter.
     *
     * @return The duration value, in seconds.
     */
    public final long getDuration() {
        return durationSeconds;
    }

    /**
     * Property setter.
     *
     * @param duration The duration value, in seconds.
     */
    public final void setDuration(long duration) {
        long oldVal = this.durationSeconds;
        this.durationSeconds = duration;
        // The event name must match the listener in buildUi that redraws the field;
        // firePropertyChange sends nothing when old and new values are equal.
        firePropertyChange("duration", oldVal, duration);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Passes the enabled state to each child added in buildUi, so the field and both labels
        // change together.
        for (int i = 0; i < getComponentCount(); i++) {
            ((JComponent) getComponent(i)).setEnabled(enabled);
        }
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        durationField.requestFocus();
    }

    /**
     * Builds the UI.
     */
    private void buildUi() {
        durationField = new JTextField(6);
        durationField.setHorizontalAlignment(SwingConstants.TRAILING);
        durationField.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                // Selecting later, after the current focus event is processed, keeps the whole
                // text selected once the field holds focus.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        durationField.selectAll();
                    }
                });
            }

            public void focusLost(FocusEvent evt) {
                commitText();
            }
        });

        durationField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                commitText();
            }
        });

        addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("duration")) {
                    refreshText();
                }
            }
        });

        refreshText();

        final JXLinkLabel hourLabel = new JXLinkLabel("hh");
        hourLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                JPopupMenu popup = new JPopupMenu();

                // One entry per hour, 0 through 23.
                for (int i = 0; i < 24; i++) {
                    popup.add(new HourAction(DurationEditor.this, i));
                }

                popup.show(hourLabel, 0, hourLabel.getHeight() + 2);
            }
        });

        final JXLinkLabel minuteLabel = new JXLinkLabel("mm");
        minuteLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                JPopupMenu popup = new JPopupMenu();

                // Twelve entries in steps of five: 0, 5, ... 55.
                for (int i = 0; i < 12; i++) {
                    popup.add(new MinuteAction(DurationEditor.this, i * 5));
                }

                popup.show(minuteLabel, 0, minuteLabel.getHeight() + 2);
            }
        });

        // Columns 1, 3, 5 and 7 hold the field, hh, the colon and mm; the last column grows to
        // take spare width.
        FormLayout layout = new FormLayout(
                "left:pref, 4dlu, left:pref, 1px, left:pref, 1px, left:pref, 0dlu:grow",
                "center:pref:grow");

        setLayout(layout);

        CellConstraints cc = new CellConstraints();

        add(durationField, cc.xy(1, 1));
        add(hourLabel, cc.xy(3, 1));
        add(new JLabel(":"), cc.xy(5, 1));
        add(minuteLabel, cc.xy(7, 1));
    }

    /**
     * Refreshes the duration displayed.
     */
    private void refreshText() {
        durationField.setText(DurationFormat.formatClock(durationSeconds, false));
    }

    /**
     * Commits the text typed in the text field.
     */
    public void commitText() {
        // Commas become dots, so "1,5" reads as 1.5 hours, giving 5400 seconds.
        String text = durationField.getText().replace(',', '.');

        try {
            if (text.indexOf(":") != -1) {
                // hh:mm
                String hours = text.substring(0, text.indexOf(":"));

                // An empty part counts as zero, so ":45" gives 0*3600 + 45*60 = 2700 seconds.
                if (hours.length() == 0) {
                    hours = "0";
                }

                String mins = text.substring(text.indexOf(":") + 1);

                if (mins.length() == 0) {
                    mins = "0";
                }

                // "2:30" gives 2*3600 + 30*60 = 9000 seconds.
                setDuration((Integer.parseInt(hours.trim()) * 3600) +
                            (Integer.parseInt(mins.trim()) * 60));
            } else {
                // hh
                double hours = Double.parseDouble(text.trim());

                // The cast truncates toward zero; "0.25" gives 900 seconds.
                setDuration((long) (hours * 3600));
            }
        } catch (Exception e) {
            // invalid input keeps the previous duration
        }

        // Redrawn every time, because setDuration fires no event when parsing failed or the value
        // is unchanged, which would leave the typed text in place.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                refreshText();
            }
        });
    }
}
