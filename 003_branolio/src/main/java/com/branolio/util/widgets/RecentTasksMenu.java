/*
 * Tray menu listing the person's most recent tasks, rebuilt each time it is activated; choosing an
 * entry starts a new timing session for that task.
 */
package com.branolio.util.widgets;

import com.branolio.common.settings.Settings;
import com.branolio.common.system.tray.ClickableMenu;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.TimingRegistry;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

public class RecentTasksMenu extends ClickableMenu {

  public RecentTasksMenu(String title) {
    super(title);
  }
  
  @Override
  public void onActivate() {
    removeAll();
    // How many tasks are listed comes from the timerRecentItemsCount setting.
    List<Task> tasks = Repository.getInstance().getDAOAccess().getTaskDAO().getLatestTasks(
        Repository.getInstance().getData(), Settings.getInstance().getInt(PreferenceKeys.timerRecentItemsCount), Repository.getInstance().getPerson());
    if (!tasks.isEmpty()) {
      for (Task task : tasks) {
        add(createTaskMenuItem(task));
      }
    }
    // An empty list leaves the menu disabled with no items.
    setEnabled(!tasks.isEmpty());
  }
    
  private static MenuItem createTaskMenuItem(final Task task) {
    Project project = task.getProject();
    Client client = project.getClient();
    // Labels read client > project > task, so each task needs a project with a client.
    MenuItem menuItem = new MenuItem(client.getName() + " > " + project.getName() + " > " + task.getName());
    menuItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // The session is started on a new thread, off the AWT event thread, with the current time,
        // 0 and an empty string.
        new Thread(new Runnable(){
          public void run() {
            TimingRegistry.getInstance().getStopWatch().startNewSession(
                new Date(), Integer.valueOf(0), task, "");
          }          
        }).start();
      }      
    });
    
    return menuItem;
  }
}
