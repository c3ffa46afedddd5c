// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

import java.util.Map;

import javax.swing.JComponent;

/** Turns a sequence of pages and a result producer into a panel provider. */
public final class WizardPageUtils {

	private WizardPageUtils() {
	}

	public static WizardPanelProvider createWizardPanelProvider(WizardPage[] pages, WizardPage.WizardResultProducer producer) {
		return createWizardPanelProvider(null, pages, producer);
	}

	public static WizardPanelProvider createWizardPanelProvider(String title, final WizardPage[] pages,
			final WizardPage.WizardResultProducer producer) {
		String[] steps = new String[pages.length];
		String[] descriptions = new String[pages.length];
		for (int i = 0; i < pages.length; i++) {
			steps[i] = pages[i].id;
			descriptions[i] = pages[i].description;
		}
		return new WizardPanelProvider(title, steps, descriptions) {

			@Override
			protected JComponent createPanel(WizardController controller, String step, Map settings) {
				WizardPage page = pages[indexOfStep(step)];
				page.show(controller, settings);
				return page;
			}

			@Override
			protected Object finish(Map settings) throws WizardException {
				return producer.finish(settings);
			}

			@Override
			protected boolean cancel(Map settings) {
				return producer.cancel(settings);
			}
		};
	}
}
