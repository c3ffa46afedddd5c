/*
 * Builds and shows a start-timer popup menu beneath the button that triggered the action. The menu
 * offers the new-timer and custom-timer actions. After a separator it lists recently used tasks,
 * up to a count read from the settings.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.ui.MainWindow;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Action that creates a popup menu for new timer.
 * 
 * 
 */
public class StartTimerPopupAction extends BaseAction {
    /**
     * A 9x5 triangle drawn centred in a 19x32 area serves as the large icon, so the toolbar button
     * shows a drop-down marker.
     */
    private final Icon icon = new PaddedIcon(new TriangleIcon(9, 5), 19, 32);

    /**
     * Constructor.
     */
    public StartTimerPopupAction() {
        super(I18nSupport.getString("timer.action.start"));
        putValue("LargeIcon", icon);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // Only a Swing component can anchor the popup. For any other source the event is ignored
        // and no menu is shown.
        if (source instanceof JComponent) {
            JComponent component = (JComponent) source;
            JPopupMenu popup = createPopupMenu();
            // Showing the popup at (0, height) places its top-left corner at the bottom-left of
            // the component, directly under the button.
            popup.show(component, 0, component.getHeight());
        }
    }

    /**
     * The menu is rebuilt on every click, so the recent task list reflects the latest data each
     * time it opens.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(ActionManager.getInstance().getAction(
                ActionIds.TIMER_NEW));
        popupMenu.add(ActionManager.getInstance().getAction(
                ActionIds.TIMER_NEW_CUSTOM));

        // The setting key is taken from the config AppSettings class and read through the common
        // settings AppSettings instance. The two classes share a name, which is why one is written
        // with its full package.
        List<Task> recentTasks = Repository.getInstance().getDAOAccess().getTaskDAO().getLatestTasks(
                Repository.getInstance().getData(),
                AppSettings.getInstance().getInt(com.branolio.config.AppSettings.timerRecentItemsCount),
                Repository.getInstance().getPerson());

        // With no recent tasks the separator is left out, so the menu ends with the two timer
        // actions.
        if (!recentTasks.isEmpty()) {
            popupMenu.addSeparator();

            for (Task task : recentTasks) {
                popupMenu.add(MainWindow.createTaskMenuItem(task));
            }
        }

        return popupMenu;
    }
}
