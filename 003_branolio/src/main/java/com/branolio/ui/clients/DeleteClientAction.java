/*
 * Looks up the selected value of the JList that fired the event and, if it is a Client, passes it
 * to the shared client-delete action. Events from other sources, and empty or non-client
 * selections, do nothing.
 */
package com.branolio.ui.clients;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;

/**
 * Deletes the client selected in the source list.
 */
class DeleteClientAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (!(source instanceof JList)) return;
        Object value = ((JList) source).getSelectedValue();
        if (value == null || !(value instanceof Client))
            return;
        ActionManager.getInstance().getAction(ActionKeys.CLIENT_DELETE, new Object[] { value }).actionPerformed(null);
    }
}
