package com.branolio.common.swing;

import java.util.function.Consumer;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ConsumerPanel extends JPanel {

	private Consumer<JPanel> configurer = null;

	/**
	 * configurer must be non-null. It runs now and again on every look-and-feel change, so it must
	 * tolerate being applied repeatedly.
	 */
	public ConsumerPanel(Consumer<JPanel> configurer) {
		super();
		this.configurer = configurer;
		this.configurer.accept(this);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// If client code changes the PLAF this will be called before building
		// the UI, and the Consumer will not be set
		if (configurer != null) {
			this.configurer.accept(this);
		}
	}

}
