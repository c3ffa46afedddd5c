// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * A wizard whose steps after those of a base provider are chosen from the wizard data.
 */
public abstract class WizardBranchController {

	private final WizardPanelProvider base;

	protected WizardBranchController(WizardPanelProvider base) {
		this.base = base;
	}

	/**
	 * Returns the wizard that follows the base provider's last step, or null when none does yet.
	 * It is asked again whenever the data may have changed.
	 */
	protected abstract Wizard getWizardForStep(String step, Map settings);

	public final Wizard createWizard() {
		return new Wizard(base, this);
	}
}
