// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * One step of a wizard, as a panel. While the page is shown, the user's edits in its text fields,
 * check boxes, radio buttons and combo boxes (and in the components its custom component listener accepts)
 * run validateContents, whose non-null answer is the problem that blocks Next and Finish; the
 * value of each such component that has a name is put in the wizard data under that name.
 */
public class WizardPage extends JPanel {

	final String id;
	final String description;
	private WizardController controller;
	private Map data = new HashMap();
	private CustomComponentListener customListener;
	private boolean customListenerCreated;
	private boolean validating;
	private final Set<Component> listened = Collections.newSetFromMap(new IdentityHashMap<Component, Boolean>());

	/** Makes the result of a finished wizard from its data, or agrees to a cancel. */
	public interface WizardResultProducer {

		Object finish(Map wizardData) throws WizardException;

		boolean cancel(Map wizardData);
	}

	/** Reports user input in a component that the standard listening does not cover. */
	public interface CustomComponentNotifier {

		void userInputReceived(Component component, Object event);
	}

	/** Listens to components of the page that the standard listening does not cover. */
	public abstract static class CustomComponentListener {

		public abstract boolean accept(Component component);

		public abstract void startListeningTo(Component component, CustomComponentNotifier notifier);

		public abstract void stopListeningTo(Component component);

		/** The value put in the wizard data for a named component. */
		public abstract Object valueFor(Component component);
	}

	/** The id is the class name; the description comes from the class's static getDescription(). */
	public WizardPage() {
		this(null);
	}

	public WizardPage(String description) {
		this(null, description);
	}

	public WizardPage(String id, String description) {
		this.id = id != null ? id : getClass().getName();
		this.description = description != null ? description : staticDescription(getClass());
	}

	private static String staticDescription(Class<?> type) {
		try {
			Method method = type.getMethod("getDescription");
			method.setAccessible(true);
			return String.valueOf(method.invoke(null));
		} catch (ReflectiveOperationException | RuntimeException e) {
			return type.getSimpleName();
		}
	}

	public static Wizard createWizard(WizardPage[] pages, WizardResultProducer producer) {
		return new Wizard(WizardPageUtils.createWizardPanelProvider(pages, producer), null);
	}

	/** Creates one page of each class through its no-argument constructor. */
	public static Wizard createWizard(String title, Class[] pageClasses, WizardResultProducer producer) {
		WizardPage[] pages = new WizardPage[pageClasses.length];
		for (int i = 0; i < pages.length; i++) {
			try {
				Constructor<?> constructor = pageClasses[i].getDeclaredConstructor();
				constructor.setAccessible(true);
				pages[i] = (WizardPage) constructor.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot create wizard page " + pageClasses[i].getName(), e);
			}
		}
		return new Wizard(WizardPageUtils.createWizardPanelProvider(title, pages, producer), null);
	}

	/** Called each time the page is about to be shown. */
	protected void renderingPage() {
	}

	/**
	 * Checks the page after user input in component (null when the page is shown). Returns the
	 * problem to show, or null when the user may go on.
	 */
	protected String validateContents(Component component, Object event) {
		return null;
	}

	/** Returns a listener for the page's non-standard components, or null. */
	protected CustomComponentListener createCustomComponentListener() {
		return null;
	}

	/** Asked when the user presses Next on this page. */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}

	protected Object getWizardData(String key) {
		return data.get(key);
	}

	/** Puts the value; a value put while the page is shown (as a finished background job does) validates it again. */
	protected void putWizardData(String key, Object value) {
		data.put(key, value);
		if (!validating && controller != null && controller.wizard.getCurrentPanel() == this) {
			validate(null, null);
		}
	}

	/** Shows the page's problem; validateContents may itself put wizard data. */
	private void validate(Component component, Object event) {
		validating = true;
		try {
			controller.setProblem(validateContents(component, event));
		} finally {
			validating = false;
		}
	}

	protected Map getWizardDataMap() {
		return data;
	}

	/** Records the value of a named component and validates the page again. */
	protected void userInputReceived(Component component, Object event) {
		if (controller == null || controller.wizard.getCurrentPanel() != this) {
			return;
		}
		putValue(component);
		validate(component, event);
	}

	/** Binds the page to the shown wizard, renders it, then records its values and validates it. */
	void show(WizardController controller, Map settings) {
		this.controller = controller;
		this.data = settings;
		renderingPage();
		if (!customListenerCreated) {
			customListener = createCustomComponentListener();
			customListenerCreated = true;
		}
		listen(this);
		for (Component component : listened) {
			putValue(component);
		}
		validate(null, null);
	}

	private void putValue(Component component) {
		if (component == null || component.getName() == null || !listened.contains(component)) {
			return;
		}
		Object value = null;
		if (customListener != null && customListener.accept(component)) {
			value = customListener.valueFor(component);
		} else if (component instanceof JTextComponent) {
			value = ((JTextComponent) component).getText();
		} else if (component instanceof JToggleButton) {
			value = ((JToggleButton) component).isSelected();
		} else if (component instanceof JComboBox) {
			value = ((JComboBox) component).getSelectedItem();
		}
		data.put(component.getName(), value);
	}

	/** Starts listening to each component of the container not listened to yet. */
	private void listen(Container container) {
		for (final Component component : container.getComponents()) {
			if (listened.contains(component)) {
				continue;
			}
			if (customListener != null && customListener.accept(component)) {
				customListener.startListeningTo(component, new CustomComponentNotifier() {

					@Override
					public void userInputReceived(Component source, Object event) {
						WizardPage.this.userInputReceived(source, event);
					}
				});
			} else if (component instanceof JTextComponent) {
				((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						userInputReceived(component, e);
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						userInputReceived(component, e);
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						userInputReceived(component, e);
					}
				});
			} else if (component instanceof JToggleButton) {
				((JToggleButton) component).addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						userInputReceived(component, e);
					}
				});
			} else if (component instanceof JComboBox) {
				((JComboBox) component).addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						userInputReceived(component, e);
					}
				});
			} else {
				if (component instanceof Container) {
					listen((Container) component);
				}
				continue;
			}
			listened.add(component);
		}
	}
}
