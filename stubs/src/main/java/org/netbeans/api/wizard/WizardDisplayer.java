// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.api.wizard;

import java.awt.Rectangle;

import org.netbeans.api.wizard.displayer.WizardDisplayerImpl;
import org.netbeans.spi.wizard.Wizard;

/** Shows a wizard in a modal dialog. */
public final class WizardDisplayer {

	private WizardDisplayer() {
	}

	/** Returns the result of the wizard's finish, or null when it was cancelled. */
	public static Object showWizard(Wizard wizard, Rectangle bounds) {
		return new WizardDisplayerImpl().show(wizard, bounds, null, null);
	}
}
