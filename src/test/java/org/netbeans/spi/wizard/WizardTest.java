package org.netbeans.spi.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Drives the wizard model without a dialog, so it runs headless. */
class WizardTest {

	static class NamePage extends WizardPage {

		final JTextField field = new JTextField();

		NamePage() {
			super("name", "Name");
			field.setName("name");
			add(field);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			return field.getText().isEmpty() ? "Enter a name" : null;
		}
	}

	@Test
	void problemBlocksNextThenBranchLeadsToFinishWithTheData() throws Exception {
		NamePage first = new NamePage();
		WizardPage second = new WizardPage("done", "Done") {

			@Override
			protected void renderingPage() {
				putWizardData("seen", Boolean.TRUE);
			}
		};
		Map[] finished = new Map[1];
		WizardPage.WizardResultProducer producer = new WizardPage.WizardResultProducer() {

			@Override
			public Object finish(Map wizardData) {
				finished[0] = wizardData;
				return "done";
			}

			@Override
			public boolean cancel(Map wizardData) {
				return true;
			}
		};
		Wizard wizard = new WizardBranchController(
				WizardPageUtils.createWizardPanelProvider("Test", new WizardPage[] {first}, producer)) {

			@Override
			protected Wizard getWizardForStep(String step, Map settings) {
				return "Ann".equals(settings.get("name")) ? WizardPage.createWizard(new WizardPage[] {second}, producer) : null;
			}
		}.createWizard();

		wizard.start(Map.of("seed", 1));
		assertSame(first, wizard.getCurrentPanel());
		assertEquals("Enter a name", wizard.getProblem());
		assertFalse(wizard.next());
		assertFalse(wizard.canFinish());

		first.field.setText("Ann");
		assertNull(wizard.getProblem());
		assertFalse(wizard.canFinish());
		assertTrue(wizard.next());
		assertSame(second, wizard.getCurrentPanel());
		assertTrue(wizard.canFinish());
		assertEquals("done", wizard.finish());
		assertEquals(Map.of("seed", 1, "name", "Ann", "seen", true), finished[0]);
	}
}
