/*
 * A menu action that sets the minutes part of a DurationEditor's duration and keeps its whole
 * hours. The duration is treated as seconds: 3600 per hour and 60 per minute.
 */
package com.branolio.common.swing;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;

class MinuteAction extends AbstractAction {
    private DurationEditor target;
    private int minute;

    public MinuteAction(DurationEditor target, int minute) {
        // The action's name is the minute written with two digits, so 5 becomes "05".
        super(new DecimalFormat("00").format(minute));

        this.target = target;
        this.minute = minute;
    }

    public void actionPerformed(ActionEvent e) {
        long old = (int) target.getDuration();
        // Integer division drops everything below the hour. Duration 5430 with minute 15 gives
        // 3600 + 900 = 4500, so any leftover seconds are cleared too.
        long transf = (old / 3600) * 3600;
        transf += minute * 60;
        target.setDuration(transf);
        target.requestFocus();
    }
}
