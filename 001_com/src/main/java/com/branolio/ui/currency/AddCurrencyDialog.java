/*
 * Lets the user pick one currency that is not yet in a CurrencyTable and appends it to that table.
 * The constructor builds the choice list from the platform's currency set. On OK, the single
 * selected entry goes to CurrencyTable.addCurrency, which is where the addition takes effect.
 */
package com.branolio.ui.currency;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.SearchableList;
import com.branolio.ui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddCurrencyDialog extends OkCancelDialog {
    
    /**
     * Target table, read in the constructor to leave out currencies it already has and written to
     * on OK.
     */
    private CurrencyTable currencyTable;
    private SearchableList currencyList;
    
    public AddCurrencyDialog(Dialog parent, CurrencyTable currencyTable) {
        super( parent, I18nSupport.getString("currency.action.add"), true);
        
        this.currencyTable = currencyTable;
        
        // currencyList is used here but created in createContentPanel, so that method must already
        // have run by this point. The choices are every currency the JDK knows minus those already
        // in the table, ordered by ISO code; with EUR and USD in the table both drop out, and AUD
        // sorts ahead of CAD.
        List <Currency> available = new ArrayList( Currency.getAvailableCurrencies() );
        available.removeAll( currencyTable.getCurrencies() );
        available.sort(Comparator.comparing(Currency::getCurrencyCode));

        // A read-only model over this snapshot list, so a currency added to the table while the
        // dialog is open does not appear here.
        currencyList.setModel( new AbstractListModel() {
            public int getSize() { return available.size(); }
            public Object getElementAt(int index) { 
                return available.get(index); 
            }
        });

        currencyList.setCellRenderer( new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object object, int index, boolean isSelected, boolean focused) {
                JLabel l = (JLabel) super.getListCellRendererComponent(list, object, index, isSelected, focused);
                
                // Non-currency values keep the default text; a currency shows as its code and its
                // name in the configured locale, for example EUR - Euro in English.
                if ( object == null || !(object instanceof Currency) )
                    return l;
                Currency currency = (Currency)object;
                l.setText( currency.getCurrencyCode() + " - " + 
                        currency.getDisplayName( AppSettings.getInstance().getLocale( com.branolio.config.AppSettings.language ) ) );
                return l;
            }
        });
        currencyList.updateFixedCellWidth();

        okButton.setText( I18nSupport.getString("common.action.add") );
    }   

    @Override
    protected boolean isInputValid() {
        // With nothing selected the dialog stays open and nothing is added.
        return currencyList.getSelectedValue() != null;
    }

    @Override
    protected void doInputAction() {
        // The cast holds because the list model only contains Currency objects.
        currencyTable.addCurrency( (Currency)currencyList.getSelectedValue() );
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel pane = new JPanel();
        pane.setLayout( new BorderLayout() );
        
        currencyList = new SearchableList();
        SearchableList.enableSearch(currencyList);

        currencyList.setVisibleRowCount(10);
        // Single selection limits each OK to one currency.
        currencyList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);

        currencyList.addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Under single selection, the last changed index is the higher of the old and new
                // rows, so the list scrolls to the selected index instead.
                currencyList.ensureIndexIsVisible(currencyList.getSelectedIndex());
            }
        });
        pane.add( new JScrollPane( currencyList ), BorderLayout.CENTER );
        return pane;
    }
}
