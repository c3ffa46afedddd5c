/*
 * Link label that shows the current time rounding rule as localized text and opens a
 * TimeRoundingDialog for this label when clicked. setRule replaces the rule, refreshes the text
 * and then fires a "timeRounding" property change, so listeners are told after the text has
 * changed.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.TimeRoundingRule;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class TimeRoundingLabel extends JXLinkLabel {

    private TimeRoundingRule rule = TimeRoundingRule.DEFAULT_TIME_ROUNDING;

    public TimeRoundingLabel() {
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The enclosing window must be a JDialog or this cast throws ClassCastException;
                // outside any window, the owner is null.
                JDialog owner = (JDialog) SwingUtilities.getWindowAncestor(TimeRoundingLabel.this);
                TimeRoundingDialog dialog = new TimeRoundingDialog(owner, TimeRoundingLabel.this);
                dialog.pack();
                dialog.setLocationRelativeTo(owner);
                dialog.setVisible(true);
            }
        });
        updateText();
    }

    public TimeRoundingRule getRule() {
        return rule;
    }

    public void setRule(final TimeRoundingRule t) {
        TimeRoundingRule oldValue = this.rule;
        this.rule = t;
        updateText();
        firePropertyChange("timeRounding", oldValue, rule);
    }

    private void updateText() {
        if (rule.isEnabled()) {
            // Rounding interval is stored in seconds, shown in minutes
            Integer i = rule.getRoundingInterval() / 60;
            if (TimeRoundingRule.RoundingMode.DOWN.equals(rule.getRoundingMode())) {
                setText(I18nSupport.getStringWithFormat("item.timerounding.message.down", new Object[]{i}));

            } else if (TimeRoundingRule.RoundingMode.UP.equals(rule.getRoundingMode())) {
                setText(I18nSupport.getStringWithFormat("item.timerounding.message.up", new Object[]{i}));

            } else {
                // Any mode other than DOWN or UP, including null, reads as rounding to the nearest
                // interval.
                setText(I18nSupport.getStringWithFormat("item.timerounding.message.nearest", new Object[]{i}));

            }
        } else {
            setText(I18nSupport.getString("item.timerounding.message.none"));
        }
    }
}
