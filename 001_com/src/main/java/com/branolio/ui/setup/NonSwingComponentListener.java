/*
 * Connects the application's custom input components to the wizard's custom-component notifier, so
 * typing or property changes in them count as user input on a wizard page. accept picks the
 * component types handled, startListeningTo attaches a document listener to text components or a
 * named property listener to the rounding label and email link, and stopListeningTo detaches it
 * again. Each change event funnels into notifyUserInput, which forwards it with the component it
 * came from. valueFor gives the wizard the component's current value. All components share one
 * listener instance, one list of registered components and one notifier.
 */
package com.branolio.ui.setup;

import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.util.dialogs.EmailAccountLink;
import com.branolio.util.dialogs.TimeRoundingLabel;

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
 * Listens to changes in the application's custom components and dispatches them to the wizard for processing.
 */
public class NonSwingComponentListener extends WizardPage.CustomComponentListener implements DocumentListener, PropertyChangeListener {

	/**
	 * Components currently listened to; notifyUserInput scans it to find which text component owns
	 * a changed document.
	 */
	private List<Component> listenedComponents;

	/**
	 * Replaced on every startListeningTo call, so all events go to the notifier given most
	 * recently.
	 */
	private WizardPage.CustomComponentNotifier notifier;

	public NonSwingComponentListener() {
		super();
		listenedComponents = new ArrayList<Component>();
	}

	@Override
	public boolean accept(Component cmp) {
		return cmp instanceof LimitedTextField
				|| cmp instanceof PasswordField
				|| cmp instanceof JXTextArea
				|| cmp instanceof TimeRoundingLabel
				|| cmp instanceof EmailAccountLink;
	}

	@Override
	public void startListeningTo(Component cmp, WizardPage.CustomComponentNotifier notifier) {
		this.notifier = notifier;
		if (cmp instanceof JTextComponent) {
			((JTextComponent) cmp).getDocument().addDocumentListener(this);
		} else if (cmp instanceof TimeRoundingLabel) {
			((TimeRoundingLabel) cmp).addPropertyChangeListener("timeRounding", this);
		} else if (cmp instanceof EmailAccountLink) {
			((EmailAccountLink) cmp).addPropertyChangeListener("emailAccount", this);
		}
		// Recorded whatever branch matched above; stopListeningTo removes it again.
		listenedComponents.add(cmp);
	}

	@Override
	public void stopListeningTo(Component cmp) {
		if (cmp instanceof JTextComponent) {
			((JTextComponent) cmp).getDocument().removeDocumentListener(this);
		} else if (cmp instanceof TimeRoundingLabel) {
			((TimeRoundingLabel) cmp).removePropertyChangeListener("timeRounding", this);
		} else if (cmp instanceof EmailAccountLink) {
			((EmailAccountLink) cmp).removePropertyChangeListener("emailAccount", this);
		}
		listenedComponents.remove(cmp);
	}

	@Override
	public Object valueFor(Component cmp) {
		// Text components report their text, the rounding label its rule and the email link its
		// account; any other component yields null.
		if (cmp instanceof JTextComponent) {
			return ((JTextComponent) cmp).getText();
		} else if (cmp instanceof TimeRoundingLabel) {
			return ((TimeRoundingLabel) cmp).getRule();
		} else if (cmp instanceof EmailAccountLink) {
			return ((EmailAccountLink) cmp).getEmailAccount();
		}
		return null;
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		notifyUserInput(event);
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		notifyUserInput(event);
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		notifyUserInput(event);
	}

	/**
	 * Property changed
	 * @param event the property change
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		notifyUserInput(event);
	}

	/**
	 * User input received from field
	 * @param o the document or property change event
	 */
	private void notifyUserInput(Object o) {
		// A DocumentEvent carries only the document, so the owning component is found by comparing
		// documents by identity; only the first match is notified.
		if (o instanceof DocumentEvent) {
			Document d = ((DocumentEvent) o).getDocument();
			for (Component cmp : listenedComponents) {
				if (cmp instanceof JTextComponent && ((JTextComponent) cmp).getDocument() == d) {
					notifier.userInputReceived(cmp, o);
					return;
				}
			}
		} else if (o instanceof EventObject) {
			// Property change events carry their source, which is cast to JComponent and passed on
			// directly without consulting the list.
			notifier.userInputReceived((JComponent) ((EventObject) o).getSource(), o);
		}
	}
}
