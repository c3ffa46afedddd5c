/*
 * Picker for a region locale, editing the locale kept on a link label passed in. The constructor
 * lists the JVM's available locales that name a country, sorts them by display name, and
 * preselects the one stored in the label's app.locale client property. doInputAction writes the
 * chosen locale back there and sets the label text to its localized name.
 */
package com.branolio.settings;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.AutoWidthList;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.ui.BaseDialog;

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

public class RegionDialog extends BaseDialog 
{
	/*------------------------------------------------------------------------------
	 *  M E M B E R
	 *----------------------------------------------------------------------------*/
	private AutoWidthList localeList;
	/**
	 * The label both supplies the current choice and receives the result, so it carries the value
	 * between openings of the dialog.
	 */
	private JXLinkLabel localeLabel;

	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public RegionDialog(Dialog parent, JXLinkLabel regionLabel)
	{
		super(parent, I18nSupport.getString("dialog.region.title"), true);

		this.localeLabel = regionLabel;

		final List <Locale> locales = new ArrayList<Locale> (Arrays.asList(Locale.getAvailableLocales()));
		// The copy into an ArrayList is needed because Arrays.asList is fixed-size and the
		// iterator below removes entries.
		Collections.sort(locales, new Comparator<Locale>() { public int compare(Locale l1, Locale l2) { return l1.getDisplayName().compareTo(l2.getDisplayName()); } });

		// keep only locales that name a country
		Iterator<Locale> it=locales.iterator();
		while (it.hasNext()) 
		{
			Locale locale=it.next();
			String country=locale.getCountry();
			// Language-only locales, such as one for plain English, have an empty country and are
			// dropped.
			if(country==null||country.equals(""))
			{
				it.remove();
			}
		}

		// localeList is created in createContentPanel, so this code needs that method to have run
		// during the superclass constructor; the anonymous model reads the filtered list captured
		// above.
		localeList.setModel(new AbstractListModel() 
		{ 
			public int getSize() { return locales.size(); }
			public Object getElementAt(int i) { return locales.get(i); } 
		});

		// Passing true scrolls to the stored locale; if the property is unset or not in the list,
		// nothing is selected.
		localeList.setSelectedValue((Locale)localeLabel.getClientProperty("app.locale"), true);
		localeList.fitWidthToContent();

		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	/*------------------------------------------------------------------------------
	 *  P R O T E C T E D 
	 *----------------------------------------------------------------------------*/
	@Override
	protected void doInputAction()
	{
		Locale locale=(Locale) localeList.getSelectedValue();
		// With nothing selected, confirming leaves the label unchanged.
		if(locale==null)
		{
			return;
		}
		localeLabel.putClientProperty("app.locale", locale);
		localeLabel.setText(locale.getDisplayName(this.getLocale()));
	}

	@Override
	protected JPanel createContentPanel()
	{
		JPanel panel=new JPanel();
		panel.setLayout(new BorderLayout());

		localeList=new AutoWidthList();
		localeList.setVisibleRowCount(10);
		localeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		localeList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event) 
			{
				// Scrolls the last index of the changed selection range into view.
				localeList.ensureIndexIsVisible(event.getLastIndex());
			}
		});
		localeList.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
			{
				JLabel label=(JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if(value!=null&&value instanceof Locale)
				{
					// Names are rendered in the dialog's own locale, matching the text later
					// written to the label.
					label.setText(((Locale)value).getDisplayName(RegionDialog.this.getLocale()));
				} 
				return label;
			}		
		});

		JScrollPane scrollPane=new JScrollPane(localeList);

		panel.add(scrollPane,BorderLayout.CENTER);
		return panel; 
	}
}
