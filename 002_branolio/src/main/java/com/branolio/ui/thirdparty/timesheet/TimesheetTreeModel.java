/*
 * Copies a client list into a Swing tree whose levels are client, project, service and time entry,
 * and each node holds the domain object itself as its user object. The tree is built once in the
 * constructor under a root labelled with an empty string, so later changes to the lists do not
 * change its structure.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.swing.A.B;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.TimeEntry;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Default tree model for selection of services and time entries
 * in the timesheet
 */
public class TimesheetTreeModel extends B {
	
	public TimesheetTreeModel(List<Client> clients) {
		// Assigns the root field that is declared outside this class, and every client node hangs
		// below it.
		root = new DefaultMutableTreeNode("");
		
		Iterator itClients = clients.iterator();
		while ( itClients.hasNext() ) {
			// The raw iterators need casts, so a list element of another type throws
			// ClassCastException here and at the lower levels.
			Client client = (Client)itClients.next();
			
			DefaultMutableTreeNode clientNode = new DefaultMutableTreeNode(client);
			
			Iterator itProjects = client.getProjects().iterator();
			while ( itProjects.hasNext() ) {
				Project project = (Project)itProjects.next();
				
				DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
				
				Iterator itItems = project.getServices().iterator();
				while ( itItems.hasNext() ) {
					Item item = (Item)itItems.next();
					
					DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode(item);
					
					Iterator itTimeEntries = item.getTimeEntries().iterator();
					while ( itTimeEntries.hasNext() ) {
						TimeEntry timeEntry = (TimeEntry)itTimeEntries.next();
						
						DefaultMutableTreeNode timeEntryNode = new DefaultMutableTreeNode(timeEntry);
						
						itemNode.add(timeEntryNode);
					}
					
					projectNode.add(itemNode);
				}
				
				clientNode.add(projectNode);
			}
			
			root.add(clientNode);
		}
	}

}
