/*
 * Lays out the client and project view as nested split panes: the client list on the left, and on
 * the right the projects above the tasks. The three panels are chained at construction, with the
 * client panel given the project panel and the project panel given the task panel, so a choice
 * made in one panel reaches the next. Both divider positions are restored from AppSettings and
 * written back whenever they move. The ProjectSelectionHost methods forward each request to
 * whichever of the three panels holds that state.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.SolidBorder;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.ui.project.ProjectContainerPanel;
import com.branolio.ui.project.ProjectSelectionHost;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ClientProjectPanel extends JPanel implements ProjectSelectionHost {
	private ClientListPanel clientPanel;
	private ProjectsPanel projectPanel;
	private ProjectContainerPanel taskPanel;

	public ClientProjectPanel() {
		buildLayout();
	}

	@Override
	public int getSelectedTab() {
		// This host reports a fixed tab index of 1.
		return 1;
	}

	/**
	 * Panels are created from the end of the chain backwards, because each constructor needs the
	 * panel it feeds.
	 */
	protected void buildLayout() {
		// Tasks
		taskPanel = new ProjectContainerPanel();

		// Projects
		projectPanel = new ProjectsPanel(taskPanel);

		// Clients
		clientPanel = new ClientListPanel(projectPanel);

		// 1. Projects upper side
		// 2. Tasks lower side
		final JSplitPane split1 = createSplitPane(JSplitPane.VERTICAL_SPLIT, projectPanel, taskPanel, 21);
		split1.setDividerLocation(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.projectsHeight));
		split1.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Every divider change stores the new height and starts a separate thread for the
				// save, so writing the settings does not hold up the event thread during a
				// continuous drag.
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectsHeight, split1.getDividerLocation());
				new Thread(new Runnable() {
					@Override
					public void run() {
						AppSettings.getInstance().save();
					}
				}).start();
			}
		});

		// 1. Client panel left side
		// 2. Split 1 right side
		final JSplitPane split2 = createSplitPane(JSplitPane.HORIZONTAL_SPLIT, clientPanel, split1, 15);
		split2.setDividerLocation(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.clientsWidth));
		split2.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Same pattern as the vertical split, but storing the client panel width.
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.clientsWidth, split2.getDividerLocation());
				new Thread(new Runnable() {
					@Override
					public void run() {
						AppSettings.getInstance().save();
					}
				}).start();
			}
		});

		// Compose panels
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		setLayout(new BorderLayout());
		add(split2, BorderLayout.CENTER);
	}

	private static JSplitPane createSplitPane(final int orientation, Component top, Component bottom, int dividerSize) {
		JSplitPane split = new JSplitPane(orientation, top, bottom) {
			@Override
			public void updateUI() {

				// A plain BasicSplitPaneUI is installed on every updateUI instead of the
				// look-and-feel UI, so the divider styling below is reapplied after theme changes.
				BasicSplitPaneUI ui = new BasicSplitPaneUI();
				setUI(ui);

				BasicSplitPaneDivider divider = ui.getDivider();
				divider.setBorder(BorderFactory.createEmptyBorder());
				
				// Only the vertical divider gets a 10 pixel gap above and below plus a one-pixel
				// solid outline; the horizontal divider stays borderless.
				if (orientation == JSplitPane.VERTICAL_SPLIT) {
					divider.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createEmptyBorder(10, 0, 10, 0), new SolidBorder(1, 1, 1, 1)
					));
				}
			}

		};
		split.setOpaque(false);
		split.setBorder(BorderFactory.createEmptyBorder());
		split.setDividerSize(dividerSize);
		split.setContinuousLayout(true);
		// F6 and F8 are the standard split pane keys for moving focus and grabbing the divider;
		// mapping them to none turns them off while focus is inside the split.
		split.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
		split.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
		return split;
	}

	// =========================================================================

	// Implemented methods from ProjectSelectionHost
	// ---------------------------------------------

	@Override
	public void init(Business newData) {
		clientPanel.setBusiness(newData);
	}

	@Override
	public void requestFocus() {
		clientPanel.requestFocus();
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * The client is selected before the project, so the project panel can show that client's
	 * projects first; a null project skips the client step and is still passed to the project
	 * panel.
	 */
	@Override
	public void setProject(Project project) {
		// Select client being shown
		if (project != null) clientPanel.selectClient(project.getClient());
		
		// Then select project being shown
		projectPanel.selectProject(project);
	}

	@Override
	public void reload() {
		taskPanel.clearProject();
	}

	/**
	 * The client panel is reloaded rather than disposed, while the task view is cleared and the
	 * project panel disposed.
	 */
	@Override
	public void dispose() {
		taskPanel.clearProject();
		projectPanel.dispose();
		clientPanel.reload();
	}

	@Override
	public Client getClient() {
		return clientPanel.getSelectedClient();
	}

	@Override
	public Project getProject() {
		return projectPanel.getSelectedProject();
	}

	@Override
	public Task getTask() {
		return taskPanel.getSelectedTask();
	}
}
