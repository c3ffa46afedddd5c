/*
 * Lets the user tick any of a given set of people and, on OK, writes the ticked people into a
 * PeopleLinkLabel. One check box per person is built in name order and kept in a map keyed by
 * person; the same map drives select-all, select-none, validation and the result. The ticks start
 * from the label's current people, and isInputValid refuses an empty selection. The buttons row is
 * rebuilt to put the two selection buttons beside OK and Cancel.
 */
package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ConsumerPanel;
import com.branolio.data.Person;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.sort.PersonNameComparator;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A dialog to select people.
 */
public class PeopleSelectionDialog extends OkCancelDialog {
	
	/**
	 * Keyed by Person, so lookups here and the label's contains check rely on Person equality;
	 * HashMap iteration order is unrelated to the name order on screen.
	 */
	protected Map<Person, JCheckBox> personCheckBoxes;
    /**
     * Built in createContentPanel; the constructor adds the check boxes to it, so it must exist
     * before the loop below runs.
     */
    private JPanel checkBoxPanel;
    private PeopleLinkLabel peopleLabel;
    
    /**
     * Constructs a PeopleSelectionDialog for the given people.
     */
    public PeopleSelectionDialog(Dialog dialog, PeopleLinkLabel peopleLabel, 
            Collection<Person> people) { 
        
    	super(dialog, I18nSupport.getString("people.selection"), true);
                
        this.peopleLabel = peopleLabel;
        
        okButton.setText(I18nSupport.getString("common.action.done"));
               
        // Creates the corresponding check box for each person
        personCheckBoxes = new HashMap<Person, JCheckBox>();
        // Copied before sorting so the caller's collection keeps its own order.
        List<Person> sortedPeople = new ArrayList<Person>(people);
        Collections.sort(sortedPeople, new PersonNameComparator());
        for (Person person : sortedPeople) {
        	JCheckBox checkBox = new JCheckBox(person.getName());
            checkBox.setOpaque(false);
            // When the label's list is null, which the label shows as all people, every box starts
            // unticked.
            if (peopleLabel.getPeople() != null) {
                checkBox.setSelected(peopleLabel.getPeople().contains(person)); 
            }
            personCheckBoxes.put(person, checkBox);
            checkBoxPanel.add(checkBox);
        }
    }
    
    /**
     * Obtains the selected people
     */
    private List<Person> getSelectedPeople() {
    	// The result follows the map's iteration order, not the display order;
    	// PeopleLinkLabel.setPeople sorts it by name anyway.
    	List<Person> selectedPeople = new ArrayList<Person>();
    	for (Person person : personCheckBoxes.keySet()) {
    		JCheckBox checkBox = personCheckBoxes.get(person);
    		if (checkBox.isSelected()) {
    			selectedPeople.add(person);	
    		}
    	}
    	return selectedPeople;
    }

    private void selectAll() {
    	for (JCheckBox checkBox : personCheckBoxes.values()) {
    		checkBox.setSelected(true);	
    	}
    }
    
    private void selectNone() {
    	for (JCheckBox checkBox : personCheckBoxes.values()) {
    		checkBox.setSelected(false);	
    	}
    }

    /**
     * Updates a people link label with the selected people
     */
    @Override
    protected void doInputAction() {
    	// Hands over a new list each time, which setPeople then sorts in place.
    	peopleLabel.setPeople(getSelectedPeople());
    }
    
    /**
	 * Verifies if the user input is valid.
	 * @return valid input (<code>true</code> if input is valid, <code>false</code> otherwise)
	 */
    @Override
    protected boolean isInputValid() {
    	List<Person> selectedPeople = getSelectedPeople();
        // Refusing an empty selection keeps this dialog from giving PeopleLinkLabel a list with no
        // first name to show.
        if (selectedPeople.isEmpty()) {
            JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.selectionwarning"), 
                this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Creates the content panel
     */
    @Override
    protected JPanel createContentPanel() {
        // The lambda sets the panel background to the look-and-feel's text colour, and making it
        // opaque shows that colour behind the transparent check boxes.
        checkBoxPanel = new ConsumerPanel(panel -> panel.setBackground(UIManager.getColor("text")));
        checkBoxPanel.setOpaque(true);
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));
        checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JScrollPane scrollPane = new JScrollPane(checkBoxPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(30);
        // A tiny preferred viewport size lets the FormLayout minimums below (200dlu wide, 150dlu
        // high) set the dialog size instead of the number of people.
        scrollPane.getViewport().setPreferredSize(new Dimension(10, 10));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    	                
        // One growing column; row 1 is the label, row 2 a 4dlu gap and row 3 the scroll pane,
        // which takes any extra height.
        JPanel panel = new JPanel(new FormLayout(
                "fill:max(200dlu;pref):grow",
                "pref, 4dlu, fill:max(150dlu;pref):grow"
        ));
        
        panel.add(new JLabel(I18nSupport.getStringWithColon("people")), "1, 1");
        panel.add(scrollPane, "1, 3");
        
        return panel;
    }
    
    /**
     * Replaces the standard buttons row: Select all and Select none on the left, OK and Cancel on
     * the right, with a growing gap column between them.
     */
    @Override
    protected JComponent createButtonsPanel() {
        JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent event) {
        		selectAll();	
        	}
        });
    	
        JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent event) {
        		selectNone();	
        	}
        });
        
        JPanel utilityButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        utilityButtonsPanel.add(selectAllButton);
        utilityButtonsPanel.add(Box.createHorizontalStrut(5));
        utilityButtonsPanel.add(selectNoneButton);
        
        JPanel commandsButtonsPanel = new JPanel();
        // One row of two equal-width cells with a 5-pixel gap, so OK and Cancel always get the
        // same width.
        commandsButtonsPanel.setLayout(new GridLayout(1, 2, 5, 0));
        // The order of OK and Cancel follows getCancelButtonPosition(); with RIGHT, OK comes first.
        if (getCancelButtonPosition() == SwingConstants.RIGHT) {
            commandsButtonsPanel.add(okButton);
            commandsButtonsPanel.add(cancelButton);
        }
        else {
            commandsButtonsPanel.add(cancelButton);         
            commandsButtonsPanel.add(okButton);
        }
        
        JPanel buttonsPanel = new JPanel(new FormLayout(
                "left:pref, 4dlu:grow, left:pref",
                "center:pref:grow"
        ));
          
        buttonsPanel.add(utilityButtonsPanel, "1, 1");
        buttonsPanel.add(commandsButtonsPanel, "3, 1");
        
        return buttonsPanel;
    }
        
}
