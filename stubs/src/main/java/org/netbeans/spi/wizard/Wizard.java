// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A wizard: the steps of a panel provider, followed by the wizard that an optional branch
 * controller picks from the data when the last of those steps is passed. The wizard that is
 * shown also keeps the state of the run: the data map, the path of steps taken, and the current
 * panel, problem and forward navigation mode.
 */
public final class Wizard {

	private final WizardPanelProvider provider;
	private final WizardBranchController branches;

	private Map settings;
	private final List<Position> path = new ArrayList<>();
	private WizardController controller;
	private JComponent panel;
	private String problem;
	private int forwardMode;
	private boolean nextKnown;
	private boolean creating;
	private Runnable listener;

	Wizard(WizardPanelProvider provider, WizardBranchController branches) {
		this.provider = provider;
		this.branches = branches;
	}

	/** A step of one wizard, by index into its provider's steps. */
	private static final class Position {
		final Wizard wizard;
		final int index;

		Position(Wizard wizard, int index) {
			this.wizard = wizard;
			this.index = index;
		}

		String step() {
			return wizard.provider.steps[index];
		}
	}

	public String getTitle() {
		return provider.title;
	}

	/** Called with no argument whenever the panel, the problem or the navigation state changes. */
	public void setListener(Runnable listener) {
		this.listener = listener;
	}

	/** Starts a run on a copy of the initial data (which may be null) and shows the first step. */
	public void start(Map initialData) {
		settings = initialData == null ? new HashMap() : new HashMap(initialData);
		controller = new WizardController(this);
		path.clear();
		enter(new Position(this, 0));
	}

	private Position current() {
		return path.get(path.size() - 1);
	}

	private void enter(Position position) {
		path.add(position);
		show();
	}

	private void show() {
		Position p = current();
		problem = null;
		forwardMode = 0;
		creating = true;
		try {
			panel = p.wizard.provider.createPanel(controller, p.step(), settings);
		} finally {
			creating = false;
		}
		changed();
	}

	/** The step after the current one, asking the branch controller after a provider's last step. */
	private Position nextPosition() {
		Position p = current();
		if (p.index + 1 < p.wizard.provider.steps.length) {
			return new Position(p.wizard, p.index + 1);
		}
		Wizard next = p.wizard.branches == null ? null : p.wizard.branches.getWizardForStep(p.step(), settings);
		return next == null ? null : new Position(next, 0);
	}

	void changed() {
		if (creating) {
			return;
		}
		nextKnown = nextPosition() != null;
		if (listener != null) {
			listener.run();
		}
	}

	void setProblem(String problem) {
		this.problem = problem;
		changed();
	}

	/** 1 lets the user continue but not finish, 2 finish but not continue, 3 both; 0 is the default. */
	void setForwardNavigationMode(int mode) {
		this.forwardMode = mode;
		changed();
	}

	public JComponent getCurrentPanel() {
		return panel;
	}

	public String getProblem() {
		return problem;
	}

	/** The descriptions of the steps taken, the current one, and the rest of its provider's steps. */
	public List<String> getStepDescriptions() {
		List<String> result = new ArrayList<>();
		for (Position p : path) {
			result.add(p.wizard.provider.descriptions[p.index]);
		}
		Position p = current();
		for (int i = p.index + 1; i < p.wizard.provider.steps.length; i++) {
			result.add(p.wizard.provider.descriptions[i]);
		}
		return result;
	}

	public int getCurrentStepIndex() {
		return path.size() - 1;
	}

	public boolean canGoBack() {
		return path.size() > 1;
	}

	public boolean canGoNext() {
		return problem == null && nextKnown && (forwardMode == 0 || (forwardMode & 1) != 0);
	}

	public boolean canFinish() {
		return problem == null && (forwardMode == 0 ? !nextKnown : (forwardMode & 2) != 0);
	}

	/** Moves to the next step unless the current page asks to remain; returns whether it moved. */
	public boolean next() {
		if (!canGoNext()) {
			return false;
		}
		if (panel instanceof WizardPage
				&& ((WizardPage) panel).allowNext(current().step(), settings, this) == WizardPanelNavResult.REMAIN_ON_PAGE) {
			return false;
		}
		Position next = nextPosition();
		if (next == null) {
			return false;
		}
		enter(next);
		return true;
	}

	public void back() {
		if (canGoBack()) {
			path.remove(path.size() - 1);
			show();
		}
	}

	/** Hands the data map to the current step's provider to produce the result. */
	public Object finish() throws WizardException {
		if (!canFinish()) {
			throw new IllegalStateException("The wizard cannot finish on this step");
		}
		return current().wizard.provider.finish(settings);
	}

	/** Asks the current step's provider whether the wizard may close without a result. */
	public boolean cancel() {
		return current().wizard.provider.cancel(settings);
	}
}
