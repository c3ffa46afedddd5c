package com.branolio.ui.project;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.ui.View;

/**
 * Interface for projects list panels which show a tabbed project details panel.
 *
 */
public interface ProjectSelectionHost extends View {
   
   public final static int MODE_FIRST = 0;
   public final static int MODE_SECOND = 1;
   
   void setProject(Project project);
   
   void reload();
   
   Client getClient();
   
   Project getProject();

   Task getTask();
   
   /**
    * Index of the tab shown in the host's tabbed project details panel.
    */
   int getSelectedTab();
   
}
