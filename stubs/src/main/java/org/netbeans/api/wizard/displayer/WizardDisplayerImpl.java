// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.api.wizard.displayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;

/**
 * Shows a wizard in a modal dialog: the steps on the left, the current panel in the middle, and
 * below it the current problem and the Back, Next, Finish and Cancel buttons.
 */
public class WizardDisplayerImpl {

	/** The dialog's navigation buttons. */
	public static class ButtonManager {

		final JButton back = new JButton("< Back");
		final JButton next = new JButton("Next >");
		final JButton finish = new JButton("Finish");
		final JButton cancel = new JButton("Cancel");

		public JButton getCancel() {
			return cancel;
		}
	}

	private final ButtonManager buttons = new ButtonManager();
	private final JPanel panelHolder = new JPanel(new BorderLayout());
	private final JLabel problemLabel = new JLabel(" ");
	private final JLabel stepsLabel = new JLabel();
	private Wizard wizard;
	private JDialog dialog;
	private JComponent shownPanel;
	private Object result;

	/**
	 * Shows the wizard, started on the initial data, until the user finishes or cancels it.
	 * Returns the result of the finish, or null when cancelled. The help action is not used.
	 */
	public Object show(Wizard wizard, Rectangle bounds, Action help, Map initialData) {
		this.wizard = wizard;
		result = null;
		dialog = createDialog();
		dialog.setTitle(wizard.getTitle());
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		buttons.back.addActionListener(e -> wizard.back());
		buttons.next.addActionListener(e -> wizard.next());
		buttons.finish.addActionListener(e -> finish());
		buttons.cancel.addActionListener(e -> cancel());

		JPanel sidebar = new JPanel(new BorderLayout()) {

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Object image = UIManager.get("wizard.sidebar.image");
				if (image instanceof Image) {
					g.drawImage((Image) image, 0, 0, this);
				}
			}
		};
		stepsLabel.setVerticalAlignment(JLabel.TOP);
		stepsLabel.setFont(stepsLabel.getFont().deriveFont(Font.PLAIN));
		sidebar.add(stepsLabel);
		sidebar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		problemLabel.setForeground(Color.RED);
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonRow.add(buttons.back);
		buttonRow.add(buttons.next);
		buttonRow.add(buttons.finish);
		buttonRow.add(buttons.cancel);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(problemLabel, BorderLayout.CENTER);
		bottom.add(buttonRow, BorderLayout.SOUTH);
		bottom.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		panelHolder.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(sidebar, BorderLayout.WEST);
		dialog.getContentPane().add(panelHolder, BorderLayout.CENTER);
		dialog.getContentPane().add(bottom, BorderLayout.SOUTH);

		wizard.setListener(this::update);
		wizard.start(initialData);
		// Unlike the library, which falls back to a default size when bounds is null, this stub
		// needs a non-null rectangle; one at 0,0 is centred on the owner.
		dialog.setBounds(bounds);
		if (bounds.x == 0 && bounds.y == 0) {
			dialog.setLocationRelativeTo(dialog.getOwner());
		}
		dialog.setVisible(true);
		wizard.setListener(null);
		return result;
	}

	protected JDialog createDialog() {
		return new JDialog();
	}

	public ButtonManager getButtonManager() {
		return buttons;
	}

	/** Puts the panel of the current step in the dialog. */
	public void setCurrentWizardPanel(JComponent panel) {
		panelHolder.removeAll();
		if (panel != null) {
			panelHolder.add(panel, BorderLayout.CENTER);
		}
		panelHolder.revalidate();
		panelHolder.repaint();
	}

	private void update() {
		if (wizard.getCurrentPanel() != shownPanel) {
			shownPanel = wizard.getCurrentPanel();
			setCurrentWizardPanel(shownPanel);
		}
		String problem = wizard.getProblem();
		problemLabel.setText(problem == null ? " " : problem);
		buttons.back.setEnabled(wizard.canGoBack());
		buttons.next.setEnabled(wizard.canGoNext());
		buttons.finish.setEnabled(wizard.canFinish());
		StringBuilder steps = new StringBuilder("<html>");
		List<String> descriptions = wizard.getStepDescriptions();
		for (int i = 0; i < descriptions.size(); i++) {
			String text = (i + 1) + ". " + escape(descriptions.get(i));
			steps.append(i == wizard.getCurrentStepIndex() ? "<b>" + text + "</b>" : text).append("<br>");
		}
		stepsLabel.setText(steps.append("</html>").toString());
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;");
	}

	private void finish() {
		try {
			result = wizard.finish();
			dialog.dispose();
		} catch (WizardException e) {
			// The user only sees the message and stays on the current step, whereas the library's
			// WizardException can also name a step to return to.
			problemLabel.setText(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	private void cancel() {
		if (wizard.cancel()) {
			result = null;
			dialog.dispose();
		}
	}
}
