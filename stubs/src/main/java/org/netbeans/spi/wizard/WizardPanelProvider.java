// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

import java.util.Arrays;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Provides the panels of a sequence of steps, each step with an id and a description.
 */
public abstract class WizardPanelProvider {

	final String title;
	final String[] steps;
	final String[] descriptions;

	protected WizardPanelProvider(String title, String step, String description) {
		this(title, new String[] {step}, new String[] {description});
	}

	WizardPanelProvider(String title, String[] steps, String[] descriptions) {
		this.title = title;
		this.steps = steps;
		this.descriptions = descriptions;
	}

	/** Creates the panel of a step each time it is shown; settings is the wizard's data map. */
	protected abstract JComponent createPanel(WizardController controller, String step, Map settings);

	/** Makes the wizard's result from the data map when the user finishes. */
	protected Object finish(Map settings) throws WizardException {
		return settings;
	}

	/** Returns whether the wizard may close when the user cancels. */
	protected boolean cancel(Map settings) {
		return true;
	}

	protected final int indexOfStep(String step) {
		return Arrays.asList(steps).indexOf(step);
	}
}
