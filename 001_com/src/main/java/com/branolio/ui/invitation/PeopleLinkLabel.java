/*
 * Shows a chosen set of people as link text: the first name, with "..." when there are more, and
 * every name in an HTML tooltip. A null list stands for all people and shows a localized label
 * with no tooltip.
 */
package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Person;
import com.branolio.util.sort.PersonNameComparator;

import java.util.Collections;
import java.util.List;

/**
 * A link label showing a selection of people.
 */
public class PeopleLinkLabel extends JXLinkLabel {
    
    private List<Person> people;
        
    /**
     * Creates a PeopleLinkLabel object
     */
    public PeopleLinkLabel() {
        setPeople(null);
    }
    
    /**
     * Sorts the given list in place, so the caller's list changes order; a non-null list needs at
     * least one person because the first name is read without a size check. Example: [Carol, Ann]
     * becomes [Ann, Carol], the text "Ann..." and a tooltip with both names.
     */
    public void setPeople(List<Person> people) {
    	this.people = people;
    	if (people != null) {
    		Collections.sort(people, new PersonNameComparator());
            StringBuffer tooltipBuffer = new StringBuffer();
            tooltipBuffer.append("<html><body>");
            for (Person person : people) {
            	tooltipBuffer.append("<p>" + person.getName() + "</p>");	
            }
            tooltipBuffer.append("</body></html>");
    		StringBuffer textBuffer = new StringBuffer();
    		textBuffer.append(people.get(0).getName());
    		if (people.size() > 1) {
    		   textBuffer.append("...");	
    		}
            setText(textBuffer.toString());
            setToolTipText(tooltipBuffer.toString());
    	}
    	else {
        	setText(I18nSupport.getString("timereport.people.all"));
    		setToolTipText(null);	
    	}
    }
    
    public List<Person> getPeople() {
    	return people;
    }
    
}
