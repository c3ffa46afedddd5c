/*
 * Modal dialog with two tabs, one for people and one for invitations, each with a table, action
 * buttons, an export button and a row-count label. The constructor builds both tabs through
 * createContent before initData loads copies of the repository's people and invitations. Buttons,
 * labels and tables are fields shared between the builders and the update methods. Selection
 * changes re-enable buttons, and model or column changes refresh the labels. New, edit, resend and
 * invite open child dialogs, while delete and revoke write straight to repository DAOs. Deleting a
 * person is refused when isPersonReferenced finds that person anywhere in the business data.
 */
package com.branolio.ui.invitation;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.PersonInvitation;
import com.branolio.data.PersonInvitationStatus;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TaskCategory;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;

/**
 * Every field is assigned while the tabs are built, so the update methods below can only run after
 * createPeopleTab and createInvitationsTab.
 */
public class PeopleManageDialog extends StandardDialog
{

    /**	Creates a dialog to manage people and invitations.
     */
    public PeopleManageDialog( JFrame parent )
    {
        // The third argument makes the dialog modal. The title uses the same resource key as the
        // action that opens it.
        super( parent, I18nSupport.getString( "people.action.manage" ), true );

        getContentPane().setLayout( new BorderLayout() );
        // createContent must run before initData, because initData uses personTable and
        // invitationTable, which the tab builders create.
        getContentPane().add( BorderLayout.CENTER, createContent() );

        initData();

        // closeButton exists only after createContent, so the default button is set last; Enter
        // then triggers close.
        getRootPane().setDefaultButton( closeButton );
    }

    /**	Initializes the people table and the invitations table.
     */
    private void initData()
    {
        // The tables receive copies of the repository collections, so rows they add or remove
        // change only their own lists.
        personTable.loadPeople( new ArrayList<>( Repository.getInstance().getData().getPeople() ) );
        invitationTable.setInvitations( new ArrayList<>( Repository.getInstance().getData().getInvitations() ) );

        // These model listeners are attached after loading, so the labels are set once by the
        // explicit calls at the end of this method.
        personTable.getModel().addTableModelListener( new EdtTableModelListener()
        {
            public void onTableModelChanged( TableModelEvent e )
            {
                updatePeopleStatus();
            }
        } );
        invitationTable.getModel().addTableModelListener( new EdtTableModelListener()
        {
            public void onTableModelChanged( TableModelEvent e )
            {
                updateInvitationStatus();
            }
        } );

        // Sets both count labels for the loaded data; the earlier calls during tab building ran
        // while the tables were still empty.
        updatePeopleStatus();
        updateInvitationStatus();
    }

    protected JComponent createContent()
    {
        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );

        // Created before the tabs so the constructor can install it as the default button;
        // pressing it goes through closeHandler.
        closeButton = new JButton( I18nSupport.getString( "common.action.close" ) );
        closeButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                closeHandler();
            }
        } );

        tabbedPane = new TransparentTabbedPane();
        tabbedPane.addTab( I18nSupport.getString( "people" ), createPeopleTab() );
        tabbedPane.addTab( I18nSupport.getString( "person.invitations" ), createInvitationsTab() );

        // The tabbed pane in row 0 takes all extra space (weights 1, fill BOTH). The close button
        // in row 1 keeps its preferred size, anchored at the trailing top corner.
        panel.add( tabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH,
            new Insets( 7, 7, 7, 7 ), 0, 0 ) );
        panel.add( closeButton, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE,
            new Insets( 7, 7, 7, 7 ), 0, 0 ) );

        return panel;
    }

    /**	Initializes the people tab.
     */
    protected JComponent createPeopleTab()
    {
        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );

        // This first selection listener keeps the buttons in step; a second one below refreshes
        // the status labels.
        personTable = new PersonTable();
        personTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                updatePeopleButtons();
            }
        } );

        // Shared by the New button and the table's new action, so both paths check the license
        // limit.
        AbstractAction newAction = new AbstractAction()
        {
            public void actionPerformed( ActionEvent evt )
            {
                //Check for the maximum number of users according the product registration.
                int activeUsers = Repository.getInstance().getData().getPeopleActive().size();
                int activeUsersLimit = PersonTable.getLicensedUserCount();
                // The check counts active people in the repository, not table rows. With a limit
                // of 5 and 5 active people, 5 >= 5, so the warning shows and no dialog opens.
                if( activeUsers >= activeUsersLimit )
                {
                    JOptionPane.showMessageDialog( PeopleManageDialog.this, 
                    	I18nSupport.getStringWithFormat( "license.registration.userslimitreached", 
                    		new Object[] { activeUsersLimit } ), 
                    	I18nSupport.getString( "license.registration" ), 
                    	JOptionPane.WARNING_MESSAGE );
                    return;
                }

                NewPersonDialog dlg = new NewPersonDialog( PeopleManageDialog.this );
                dlg.pack();
                dlg.setLocationRelativeTo( PeopleManageDialog.this );
                dlg.setVisible( true );
            }
        };

        // Edits the selected person. The Edit button is enabled only with a selection
        // (updatePeopleButtons), so that path always passes a selected row value.
        BaseAction editAction = new BaseAction( "" )
        {
            public void actionPerformed( ActionEvent evt )
            {
                Person person = (Person)personTable.getSelectedRowValue();
                EditPersonDialog dlg = new EditPersonDialog( PeopleManageDialog.this, person );
                dlg.pack();
                dlg.setLocationRelativeTo( PeopleManageDialog.this );
                dlg.setVisible( true );
            }
        };
        personTable.setNewAction( newAction );
        personTable.setEditAction( editAction );

        // Only column additions and removals refresh the status labels; selection, move and margin
        // events are ignored.
        personTable.getColumnModel().addColumnModelListener( new TableColumnModelListener()
        {
            public void columnSelectionChanged( ListSelectionEvent e )
            {
            }

            public void columnMoved( TableColumnModelEvent e )
            {
            }

            public void columnMarginChanged( ChangeEvent e )
            {
            }

            public void columnRemoved( TableColumnModelEvent e )
            {
                updatePeopleStatus();
            }

            public void columnAdded( TableColumnModelEvent e )
            {
                updatePeopleStatus();
            }
        } );

        // The same selection model has a second listener, used only to refresh the status labels.
        personTable.getSelectionModel().addListSelectionListener( new MultiRowSelectionListener( personTable )
        {
            protected void onMultiRowSelectionChanged( ListSelectionEvent e )
            {
                updatePeopleStatus();
            }
        } );

        newButton = new JButton( I18nSupport.getString( "common.action.new" ) );
        newButton.addActionListener( newAction );

        editButton = new JButton( I18nSupport.getString( "common.action.edit" ) );
        editButton.addActionListener( editAction );

        deleteButton = new JButton( I18nSupport.getString( "common.action.delete" ) );
        deleteButton.addActionListener( new ActionListener()
        {

            /**	Delete the selected person from the repository.
             */
            public void actionPerformed( ActionEvent e )
            {
                // There is no confirmation prompt; a referenced person is refused, and anyone else
                // is removed at once.
                final Person person = (Person)personTable.getSelectedRowValue();

                // fail if the person is used in books.
                if( isPersonReferenced( person ) )
                {
                    JOptionPane.showMessageDialog( PeopleManageDialog.this, I18nSupport.getString(
                            "person.message.nondeletablewarning" ), I18nSupport.getString( "person.action.delete" ),
                            JOptionPane.WARNING_MESSAGE );

                    return;
                }
                // Removal goes through the DAO only; this handler does not remove the row from
                // personTable itself.
                Repository.getInstance().getDAOAccess().getPersonDAO().removePerson( person );
            }

        } );
        // At this point nothing is selected, so Edit and Delete start disabled and New is enabled.
        updatePeopleButtons();

        JButton exportButton = new JButton( new ExportTableAction( personTable, I18nSupport.getString( "people" ) ) );
        
        licenseStatusLabel = new JLabel();
        peopleCountLabel = new JLabel();
        // Both labels must exist before this call. The table has no data yet; initData refreshes
        // the count after loading.
        updatePeopleStatus();

        JPanel buttonPanel = new JPanel();
        // Buttons sit in columns 1, 3, 5 and 7 with related gaps. The growing gap in column 8
        // pushes the count label in column 9 to the right edge.
        buttonPanel.setLayout( new FormLayout( "pref, $rg, pref, $rg, pref, $ug, pref, $ug:grow, right:pref", "center:pref:grow" ) );
        buttonPanel.add( newButton, new CellConstraints( 1, 1 ) );
        buttonPanel.add( editButton, new CellConstraints( 3, 1 ) );
        buttonPanel.add( deleteButton, new CellConstraints( 5, 1 ) );
        buttonPanel.add( exportButton, new CellConstraints( 7, 1 ) );
        buttonPanel.add( peopleCountLabel, new CellConstraints( 9, 1 ) );

        // License status in row 0, the table in row 1 taking all vertical space, and the button
        // row in row 2.
        panel.add( licenseStatusLabel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0 ) );
        panel.add( StripedTable.createStripedScrollPane( personTable ), new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        panel.add( buttonPanel, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        return panel;
    }

    /**	Initializes the invitations tab.
     */
    protected JComponent createInvitationsTab()
    {
        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );

        // Like the people table, this table gets one listener for buttons and a separate one for
        // the count label.
        invitationTable = new InvitationTable();
        invitationTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                updateInvitationButtons();
            }
        } );

        AbstractAction inviteAction = new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Any count of zero or less blocks the invite, and that count is formatted into
                // the warning.
                int remaining = InvitationDialog.getRemainingInvitations();
                if( remaining <= 0 )
                {
                    JOptionPane.showMessageDialog( PeopleManageDialog.this, 
                        I18nSupport.getStringWithFormat( "person.invitation.action.invite.contacts.limitreached", 
                        	new Object[] { remaining } ), 
                        getTitle(), 
                        JOptionPane.WARNING_MESSAGE );
                    return;
                }

                // Invitations need a configured email notification account. A null raw setting
                // stops the invite before the dialog opens. The key comes from
                // com.branolio.config.AppSettings, a different class from the imported AppSettings
                // used for the lookup.
                Object notificationAccount = AppSettings.getInstance().getRawValue( com.branolio.config.AppSettings.serverEmailNotificationAccount );
                if( notificationAccount == null )
                {
                    JOptionPane.showMessageDialog( PeopleManageDialog.this, 
                    	I18nSupport.getString( "person.invitation.action.invite.emailwarning" ), 
                    	getTitle(),
                    	JOptionPane.WARNING_MESSAGE );
                    return;
                }

                InvitationDialog dialog = new InvitationDialog( PeopleManageDialog.this );
                dialog.pack();
                dialog.setLocationRelativeTo( PeopleManageDialog.this );
                dialog.setVisible( true );
            }

        };
        // The table's new action and the Invite button share inviteAction, so both apply the same
        // two checks.
        invitationTable.setNewAction( inviteAction );

        invitationTable.getColumnModel().addColumnModelListener( new TableColumnModelListener()
        {
            public void columnSelectionChanged( ListSelectionEvent e )
            {
            }

            public void columnMoved( TableColumnModelEvent e )
            {
            }

            public void columnMarginChanged( ChangeEvent e )
            {
            }

            public void columnRemoved( TableColumnModelEvent e )
            {
                updateInvitationStatus();
            }

            public void columnAdded( TableColumnModelEvent e )
            {
                updateInvitationStatus();
            }
        } );

        // Refreshes only the count label, which does not depend on the selection itself.
        invitationTable.getSelectionModel().addListSelectionListener( new MultiRowSelectionListener( invitationTable )
        {
            protected void onMultiRowSelectionChanged( ListSelectionEvent e )
            {
                updateInvitationStatus();
            }
        } );

        inviteButton = new JButton( I18nSupport.getString( "person.invitation.action.invite.confirm" ) );
        inviteButton.addActionListener( inviteAction );

        resendButton = new JButton( I18nSupport.getString( "person.invitation.action.resend.confirm" ) );
        resendButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Resend is enabled only for a selected pending invitation, so a pending
                // invitation is passed here.
                PersonInvitation invitation = (PersonInvitation)invitationTable.getSelectedRowValue();
                ResendInvitationDialog dialog = new ResendInvitationDialog( PeopleManageDialog.this, invitation );
                dialog.pack();
                dialog.setLocationRelativeTo( PeopleManageDialog.this );
                dialog.setVisible( true );
            }
        } );

        revokeButton = new JButton( I18nSupport.getString( "person.invitation.action.revoke.confirm" ) );
        revokeButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                PersonInvitation invitation = (PersonInvitation)invitationTable.getSelectedRowValue();

                // Any answer except YES, including closing the prompt, leaves the invitation
                // unchanged.
                int ret = JOptionPane.showConfirmDialog( PeopleManageDialog.this,
                    I18nSupport.getString( "person.invitation.action.revoke.question" ), I18nSupport
                        .getString( "person.invitation.action.revoke" ), JOptionPane.YES_NO_OPTION );
                if( ret != JOptionPane.YES_OPTION )
                {
                    return;
                }

                // Revoking keeps the record: it is marked REVOKED, stamped with the current time
                // and persisted, so it drops out of the pending state that enables Revoke and
                // Resend.
                invitation.setStatus( PersonInvitationStatus.REVOKED );
                invitation.setUpdated( new Date() );
                Repository.getInstance().getDAOAccess().getPersonInvitationDAO().persist( invitation );
            }
        } );

        deleteInvitationButton = new JButton( I18nSupport.getString( "person.invitation.action.delete.confirm" ) );
        deleteInvitationButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                PersonInvitation invitation = (PersonInvitation)invitationTable.getSelectedRowValue();

                int ret = JOptionPane.showConfirmDialog( PeopleManageDialog.this, I18nSupport.getString(
                    "person.invitation.action.delete.question" ), I18nSupport
                    .getString( "person.invitation.action.delete" ), JOptionPane.YES_NO_OPTION );
                if( ret != JOptionPane.YES_OPTION )
                {
                    return;
                }

                // Delete removes the invitation record entirely, whatever its status.
                Repository.getInstance().getDAOAccess().getPersonInvitationDAO().removePersonInvitation( invitation );
            }
        } );

        JButton exportButton = new JButton( new ExportTableAction( invitationTable, I18nSupport.getString( "person.invitations" ) ) );
        // Runs before any selection, so Revoke, Resend and Delete start disabled.
        updateInvitationButtons();

        invitationCountLabel = new JLabel();
        // invitationCountLabel must exist before this call; initData updates it again after
        // loading.
        updateInvitationStatus();

        JPanel buttonPanel = new JPanel();
        // Four action buttons in odd columns 1 to 7, then export in column 9. A growing gap pushes
        // the count label in column 11 to the right.
        buttonPanel.setLayout( new FormLayout( "pref, $rg, pref, $rg, pref, $rg, pref, $ug, pref, $ug:grow, right:pref", "center:pref:grow" ) );
        buttonPanel.add( inviteButton, new CellConstraints( 1, 1 ) );
        buttonPanel.add( resendButton, new CellConstraints( 3, 1 ) );
        buttonPanel.add( revokeButton, new CellConstraints( 5, 1 ) );
        buttonPanel.add( deleteInvitationButton, new CellConstraints( 7, 1 ) );
        buttonPanel.add( exportButton, new CellConstraints( 9, 1 ) );
        buttonPanel.add( invitationCountLabel, new CellConstraints( 11, 1 ) );
        
        // This tab has no status row, so the table starts at row 1; with nothing in row 0, it sits
        // at the top.
        panel.add( StripedTable.createStripedScrollPane( invitationTable ), new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        panel.add( buttonPanel, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        return panel;
    }

    /**
     * Detaches the listeners both tables hold before StandardDialog closes the dialog. Both tables
     * must already exist.
     */
    protected void closeHandler()
    {
        personTable.unregisterListener();
        invitationTable.unregisterListener();
        super.closeHandler();
    }

    /**	Updates the buttons according to the selected people.
     */
    private void updatePeopleButtons()
    {
        // Called on every selection change of personTable, and once after the buttons are created.
        boolean selected = personTable.hasSelectedRow();

        int count = personTable.getRowCount();
        Person selectedPerson = (Person)personTable.getSelectedRowValue();
        boolean self = false;
        if( selectedPerson != null )
        {
            // Compares by UUID against Repository.getPerson(), so the repository's own person is
            // recognised even if the object instances differ.
            self = Repository.getInstance().getPerson().getUuid().equals( selectedPerson.getUuid() );
        }

        newButton.setEnabled( true );
        editButton.setEnabled( selected );
        // Delete needs a selection, more than one row, and a person other than
        // Repository.getPerson(). With a single row, count > 1 fails and Delete stays disabled
        // even when that row is selected.
        deleteButton.setEnabled( selected && count > 1 && !self );
    }

    /**	Updates the license status label and the people count label.
     */
    private void updatePeopleStatus()
    {
        // Both numbers come from the repository and the license, not from the table. They fill the
        // format's two arguments in order: active count, then limit.
        int activeUsers = Repository.getInstance().getData().getPeopleActive().size();
        int activeUsersLimit = PersonTable.getLicensedUserCount();
        licenseStatusLabel.setText( I18nSupport.getStringWithFormat( "license.registration.usersstatus", 
        	new Object[] { activeUsers, activeUsersLimit } ) );

        StringBuffer sb = new StringBuffer();
        // The count shown is getTotalRowsCount, not getRowCount, which updatePeopleButtons uses.
        sb.append( I18nSupport.getStringWithColon( "people" ) ).append( ' ' ).append(	personTable.getTotalRowsCount() );

        peopleCountLabel.setText( sb.toString() );
    }

    /**	Updates the invitations table buttons according to the selection.
     */
    private void updateInvitationButtons()
    {
        boolean selected = invitationTable.hasSelectedRow();
        PersonInvitation invitation = (PersonInvitation)invitationTable.getSelectedRowValue();

        inviteButton.setEnabled( true );
        // The && short-circuits, so invitation is dereferenced only when a row is selected; with
        // no selection it is never touched.
        revokeButton.setEnabled( selected && invitation.isPending() );
        resendButton.setEnabled( selected && invitation.isPending() );
        deleteInvitationButton.setEnabled( selected );
    }

    /**	Updates the invitations table status label.
     */
    private void updateInvitationStatus()
    {
        // Same format as the people count: the localized label with a colon, a space, then the
        // table's total row count.
        StringBuffer sb = new StringBuffer();
        sb.append( I18nSupport.getStringWithColon( "person.invitations" ) ).append( ' ' ).append(
                invitationTable.getTotalRowsCount() );

        invitationCountLabel.setText( sb.toString() );
    }

    /**	Checks if a person is referenced by any of the business data.
     */
    private boolean isPersonReferenced( Person person )
    {
        // Scans every collection of the business data and returns true at the first match. Matches
        // compare UUIDs, not object identity.
        Business data = Repository.getInstance().getData();

        // Checks top-level collections first: invitations, task and expense categories, trip rates
        // and catalog items, each by creator.
        for( PersonInvitation invitation : data.getInvitations() )
        {
            if( invitation.getCreator().getUuid().equals( person.getUuid() ) )
            {
                return true;
            }
        }
        for( TaskCategory category : data.getTaskCategories() )
        {
            if( category.getCreator().getUuid().equals( person.getUuid() ) )
            {
                return true;
            }
        }
        for( ExpenseCategory category : data.getExpenseCategories() )
        {
            if( category.getCreator().getUuid().equals( person.getUuid() ) )
            {
                return true;
            }
        }
        for( TripRate rate : data.getTripRates() )
        {
            if( rate.getCreator().getUuid().equals( person.getUuid() ) )
            {
                return true;
            }
        }
        for( CatalogItem item : data.getCatalogItems() )
        {
            if( item.getCreator().getUuid().equals( person.getUuid() ) )
            {
                return true;
            }
        }
        // Each client is checked by creator, then its deposits, its invoices with their items and
        // payments, and its projects.
        for( Client client : data.getClients() )
        {
            if( client.getCreator().getUuid().equals( person.getUuid() ) )
            {
                return true;
            }
            for( Deposit deposit : client.getDeposits() )
            {
                if( deposit.getCreator().getUuid().equals( person.getUuid() ) )
                {
                    return true;
                }
            }
            for( Invoice invoice : client.getInvoices() )
            {
                if( invoice.getCreator().getUuid().equals( person.getUuid() ) )
                {
                    return true;
                }
                for( Item i : invoice.getItems() )
                {
                    if( i.getCreator().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                }
                for( Payment payment : invoice.getPayments() )
                {
                    if( payment.getCreator().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                }
            }
            for( Project project : client.getProjects() )
            {
                if( project.getCreator().getUuid().equals( person.getUuid() ) )
                {
                    return true;
                }
                // A membership counts both when the person created it and when the person is the
                // member.
                for( ProjectMembership membership : project.getMemberships() )
                {
                    if( membership.getCreator().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                    if( membership.getPerson().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                }
                for( Task task : project.getTasks() )
                {
                    if( task.getCreator().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                    // Task assignments, like memberships, match on either the creator or the
                    // assigned person.
                    for( TaskAssignment assignment : task.getAssignments() )
                    {
                        if( assignment.getCreator().getUuid().equals( person.getUuid() ) )
                        {
                            return true;
                        }
                        if( assignment.getPerson().getUuid().equals( person.getUuid() ) )
                        {
                            return true;
                        }
                    }
                    for( TimeEntry timeEntry : task.getTimeEntries() )
                    {
                        if( timeEntry.getCreator().getUuid().equals( person.getUuid() ) )
                        {
                            return true;
                        }
                        // onBehalfOf may be null, so it is checked first; every other getCreator
                        // and getPerson result here is dereferenced without a null check.
                        if( timeEntry.getOnBehalfOf() != null && timeEntry.getOnBehalfOf().getUuid().equals( person.getUuid() ) )
                        {
                            return true;
                        }
                    }
                }
                for( Expense expense : project.getExpenses() )
                {
                    if( expense.getCreator().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                }
                for( Trip trip : project.getTrips() )
                {
                    if( trip.getCreator().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                }
                for( Product product : project.getProducts() )
                {
                    if( product.getCreator().getUuid().equals( person.getUuid() ) )
                    {
                        return true;
                    }
                }
            }
        }

        // Reached only after every collection above is scanned with no match.
        return false;
    }

    /**
     * Assigned in createContent; nothing else in this class reads it.
     */
    private TransparentTabbedPane tabbedPane;
    private JButton newButton;
    private JButton editButton;
    private JButton deleteButton;
    private JLabel peopleCountLabel;
    /**
     * Created in createPeopleTab and used by nearly every method. initData, the update methods and
     * closeHandler all need it non-null.
     */
    private PersonTable personTable;
    private JLabel licenseStatusLabel;
    private JButton inviteButton;
    private JButton resendButton;
    private JButton revokeButton;
    private JButton deleteInvitationButton;
    private JLabel invitationCountLabel;
    private InvitationTable invitationTable;

    /**
     * Also installed as the root pane's default button in the constructor.
     */
    private JButton closeButton;
}
