/*
 * Swing list of people kept sorted by name in a DefaultListModel, with single selection. A
 * renderer shows names and greys out inactive people. A helper lists active people not yet added.
 */
package com.branolio.ui.project;

import com.branolio.common.swing.SearchableList;
import com.branolio.data.Person;
import com.branolio.repository.Repository;
import com.branolio.util.sort.PersonNameComparator;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Widget, allowing to choose persons.
 *
 */
public class PersonList extends SearchableList {

   public PersonList() {
      setModel(new DefaultListModel<Person>());
      setVisibleRowCount(10);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            // With single selection, the selected index scrolls the new selection into view.
            ensureIndexIsVisible(getSelectedIndex());
         }            
      });
      
      setCellRenderer(new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(JList list, Object value, int index,
               boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(
                  list, value, index, isSelected, cellHasFocus);
            if (value != null && value instanceof Person) {
               Person p = (Person) value;
               label.setText(p.getName());
               // Inactive people get grey text even when selected, overriding the colour set by
               // the base renderer.
               if (!p.getActive()) label.setForeground(Color.GRAY);
            }
            return label;
         }
      });
   }
   
   public void addPeople(List<Person> people) {
      for (Person person :  people) {
         addPerson(person);
      }
   }

   /**
    * Inserts the person keeping the list sorted by name.
    */
   public void addPerson(Person person) {
      // The insert position comes from sorting a copy of the current entries plus the new one with
      // PersonNameComparator. Example: model Ann, Carl plus Bob sorts to Ann, Bob, Carl, so Bob is
      // inserted at index 1. A person already in the list is added again, at the index of the
      // first equal entry.
      List<Person> people = getPeople();
      people.add(person);
      Collections.sort(people, new PersonNameComparator());
      int index = people.indexOf(person);
      ((DefaultListModel) getModel()).add(index, person); 
   }

   @SuppressWarnings("unchecked")
   public List<Person> getPeople() {
      // Returns a new list copied from the model, so changing it does not change the widget.
      ListModel model = getModel();
      List<Person> cluster = new ArrayList<Person>();
      for (int i = 0; i < model.getSize(); i++) {
         cluster.add((Person) model.getElementAt(i));
      }
      return cluster;
   }
   
   /**
    * @return active people not yet in the list
    */
   public List<Person> getAvailablePeople(){
      // Active people minus current members, matched by equals through removeAll; the current user
      // is also dropped when a manager.
      List<Person> people = new ArrayList<Person>();
      people.addAll(Repository.getInstance().getData().getPeopleActive());
      
      List<Person> members = getPeople();
      people.removeAll(members);
      
      Person me = Repository.getInstance().getPerson();
      if (me.isManager()) people.remove(me);
      
      return people;
   }
   
}
