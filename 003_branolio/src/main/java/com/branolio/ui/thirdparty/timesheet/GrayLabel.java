/*
 * A gray label that starts as a single space, so it keeps its text height while blank.
 */
package com.branolio.ui.thirdparty.timesheet;

import java.awt.Color;

import javax.swing.JLabel;

class GrayLabel extends JLabel {
    public GrayLabel() {
        super(" ");
        this.setForeground(Color.GRAY);
    }
}
