/*
 * Lets custom input widgets report edits to the wizard framework as user input. accept admits the
 * supported widget types. startListeningTo registers this one listener on a text component's
 * document, or on a TimeRoundingLabel's "timeRounding" property, and each change is forwarded to
 * the notifier. valueFor supplies the value the wizard stores for a widget: its text or its
 * rounding rule. A single instance can serve many components, so it keeps the list of them to map
 * a document event back to the component that owns the document.
 */
package com.branolio.ui.setup;

import com.branolio.common.swing.CharArrayPasswordField;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.util.widgets.TimeRoundingLabel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Listener for user input components in wizard panels, which detects changes
 * to the state of the components and notifies the wizard of the user input.
 */
public class NonSwingComponentListener extends WizardPage.CustomComponentListener
        implements DocumentListener, PropertyChangeListener {

    /**
     * Only the notifier from the latest startListeningTo call is kept, and all events are reported
     * to it.
     */
    private WizardPage.CustomComponentNotifier notifier;
    /**
     * Needed because a DocumentEvent carries only the document, not the component that owns it.
     */
    private List<Component> listenedComponents = new ArrayList<Component>();
    
    public boolean accept(Component comp) {
        return comp instanceof UndoableTextField || comp instanceof CharArrayPasswordField || comp instanceof JXTextArea
                || comp instanceof TimeRoundingLabel;
    }

    public void startListeningTo(Component comp, WizardPage.CustomComponentNotifier listener) {
        this.notifier = listener;
        if (comp instanceof JTextComponent) {
            Document doc = ((JTextComponent) comp).getDocument();
            doc.addDocumentListener(this);
        } else if (comp instanceof TimeRoundingLabel) {
            ((TimeRoundingLabel) comp).addPropertyChangeListener("timeRounding", this);
        }
        listenedComponents.add(comp);
    }

    public void stopListeningTo(Component comp) {
        if (comp instanceof JTextComponent) {
            Document doc = ((JTextComponent) comp).getDocument();
            doc.removeDocumentListener(this);
        } else if (comp instanceof TimeRoundingLabel) {
            ((TimeRoundingLabel) comp).removePropertyChangeListener("timeRounding", this);
        }
        // stopListeningTo must receive the same component, with the same document, that was
        // registered, or the listener stays attached.
        listenedComponents.remove(comp);
    }

    public Object valueFor(Component comp) {
        if (comp instanceof JTextComponent) {
            return ((JTextComponent) comp).getText();
        } else if (comp instanceof TimeRoundingLabel) {
            return ((TimeRoundingLabel) comp).getRoundingRule();
        }
        // Components that are neither text components nor TimeRoundingLabels give null.
        return null;
    }

    /**
     * All three document callbacks, including attribute-only changes, count as user input.
     */
    public void insertUpdate(DocumentEvent e) {
        notifyUserInput(e);
    }

    public void changedUpdate(DocumentEvent e) {
        notifyUserInput(e);
    }

    public void removeUpdate(DocumentEvent e) {
        notifyUserInput(e);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        notifyUserInput(event);
    }

    /**
     * Takes Object so document and property events share one path. Document events are resolved
     * through the component list, property events through their source.
     */
    private void notifyUserInput(Object event) {
        if (event instanceof DocumentEvent) {
            DocumentEvent e = (DocumentEvent) event;
            Document document = e.getDocument();

            // report the text component that owns the changed document
            for (Component c : listenedComponents) {
                // Matching is by document identity. If two listened components share a document,
                // only the first one in the list is reported.
                if (c instanceof JTextComponent && ((JTextComponent) c).getDocument() == document) {
                    notifier.userInputReceived(c, event);
                    break;
                }
            }
        } else if (event instanceof EventObject) {
            EventObject e = (EventObject) event;

            // For the "timeRounding" property events this is the TimeRoundingLabel that fired
            // them.
            notifier.userInputReceived((JComponent) e.getSource(), event);
        }
    }
}
