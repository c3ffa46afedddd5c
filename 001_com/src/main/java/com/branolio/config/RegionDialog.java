/*
 * Modal picker for the application locale stored in the "app.locale" client property of a link
 * label. The constructor fills the SearchableList made by createContentPanel with every available
 * locale that has a country, sorted by display name, and preselects the label's current locale.
 * doInputAction writes the chosen locale back to the property and shows its name as the label
 * text.
 */
package com.branolio.config;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.SearchableList;
import com.branolio.ui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class RegionDialog extends OkCancelDialog {
  private SearchableList localeList;
  
  private JXLinkLabel linkLabel;
  
  public RegionDialog(Dialog parentDialog, JXLinkLabel linkLabel) {
    super(parentDialog, I18nSupport.getString("dialog.region.title"), true);
    this.linkLabel = linkLabel;
    
    // Create a sorted list of all available locales
    final List<Locale> locales = new ArrayList<Locale>(
        Arrays.asList(Locale.getAvailableLocales()));
    Collections.sort(locales, new Comparator<Locale>() {
      public int compare(Locale left, Locale right) {
        return left.getDisplayName().compareTo(right.getDisplayName());
      }
    });
    
    // Filter out any country-less languages
    Iterator<Locale> I = locales.iterator();
    while (I.hasNext()) {
      String country = I.next().getCountry();
      // Drops language-only locales such as plain French and keeps, for example, French (France)
      // and French (Canada).
      if (country == null || country.equals("")) {
        I.remove();
      }
    }
    
    // A read-only model over the filtered list; the list is not changed after this point, so the
    // model never needs to fire change events.
    localeList.setModel(new AbstractListModel() {
      public int getSize() {
        return locales.size();
      }
      
      public Object getElementAt(int index) {
        return locales.get(index);
      }
    });
    // Selects the label's current locale and scrolls it into view; if that locale was filtered out
    // or is absent, nothing ends up selected.
    localeList.setSelectedValue((Locale) linkLabel.getClientProperty("app.locale"), true);
    localeList.updateFixedCellWidth();
    
    // Customize buttons
    okButton.setText(I18nSupport.getString("common.action.done"));
  }
  
  protected void doInputAction() {
    Locale locale = (Locale) localeList.getSelectedValue();
    // With no selection, both the property and the label text stay as they were.
    if (locale == null) {
      return;
    }
    linkLabel.putClientProperty("app.locale", locale);
    linkLabel.setText(locale.getDisplayName(getLocale()));
  }
  
  protected JPanel createContentPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    
    localeList = new SearchableList();
    SearchableList.enableSearch(localeList);
    localeList.setVisibleRowCount(10);
    localeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    localeList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Keeps the newly selected row in view.
        localeList.ensureIndexIsVisible(localeList.getSelectedIndex());
      }
    });
    localeList.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
        if (value != null && value instanceof Locale) {
          label.setText(((Locale) value).getDisplayName(RegionDialog.this.getLocale()));
        }
        return label;
      }
    });
    
    panel.add(new JScrollPane(localeList), BorderLayout.CENTER);
    
    return panel;
  }
}
