// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

/**
 * Handed to a panel provider with each panel, to report a problem that blocks the wizard and to
 * choose whether the user may continue or finish.
 */
public final class WizardController {

	final Wizard wizard;

	WizardController(Wizard wizard) {
		this.wizard = wizard;
	}

	/** A non-null problem is shown to the user and blocks Next and Finish. */
	public void setProblem(String problem) {
		wizard.setProblem(problem);
	}

	/** 1: the user can continue, 2: the user can finish, 3: both. */
	public void setForwardNavigationMode(int mode) {
		wizard.setForwardNavigationMode(mode);
	}
}
