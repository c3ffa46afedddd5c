/*
 * Menu item whose label is also its payload: choosing it adds that same text as a tag to the given
 * TagsField.
 */
package com.branolio.util.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class ActionMenuItem extends JMenuItem {

    public ActionMenuItem(final String text, final TagsField field) {
        super(text);

        this.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                field.addTag(text);
            }
        });

    }
}
