/*
 * Non-editable, transparent text area that wraps long text at word boundaries.
 */
package com.branolio.common.swing;

import javax.swing.JTextArea;

public class ReadOnlyTextArea extends JTextArea {

    public ReadOnlyTextArea() {
        super();
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
    }

}
