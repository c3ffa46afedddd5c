/*
 * Checks ActionManager's one-action-per-key registry. register maps a key to a BaseAction
 * subclass. getAction and createAction hand out the same instance and overwrite its arguments with
 * each request's values. actionPerformed then calls perform with whatever arguments were set last.
 */
package com.branolio.common.swing.action;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionManagerTest {

    /**
     * Static because the manager instantiates Record itself; each perform call appends the
     * arguments it saw.
     */
    static final List<Object[]> performed = new ArrayList<Object[]>();

    /**
     * Public with a public no-argument constructor, so the manager can create it from the class.
     */
    public static class Record extends BaseAction {
        public Record() {
            super("record");
        }

        @Override
        public void perform() {
            // Reads the arguments field inherited from BaseAction.
            performed.add(arguments);
        }
    }

    @Test
    void anActionRunsItsHookWithTheArgumentsOfTheLastRequest() {
        ActionKey key = new ActionKey("test.record");
        ActionManager manager = ActionManager.getInstance();
        manager.register(key, Record.class);

        BaseAction action = manager.getAction(key, "first", 2);
        // Both calls return one instance, and the later request's arguments ("second") replace the
        // earlier ones ("first", 2).
        assertSame(action, manager.createAction(key, "second"));
        action.actionPerformed(null);
        assertArrayEquals(new Object[] { "second" }, performed.get(0));

        // A request with no arguments leaves the arguments null, not empty.
        manager.getAction(key).actionPerformed(null);
        assertNull(performed.get(1));

        // setValues replaces the arguments directly on the instance.
        action.setValues("third");
        action.actionPerformed(null);
        assertArrayEquals(new Object[] { "third" }, performed.get(2));

        assertSame(key, manager.getActionId("test.record"));
        // An unregistered name gives null, not an exception.
        assertNull(manager.getActionId("test.none"));
    }
}
