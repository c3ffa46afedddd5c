/*
 * Marks an invoice as cancelled once the user confirms. The invoice arrives as the first element
 * of the inherited arguments array. On a Yes answer its cancelled flag and update time are set and
 * it is persisted through the invoice DAO.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;

public class CancelInvoiceAction extends BaseAction
{
  /*--------------------------------------------------------------------------------------------------------------------
   * C O N S T R U C T O R
   *------------------------------------------------------------------------------------------------------------------*/
  public CancelInvoiceAction()
  {
    super(I18nSupport.getString("invoice.action.cancel"));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    Invoice invoice = null;
    if (arguments!=null&&arguments.length>0)
    {
      invoice = (Invoice) arguments[0];
    }
    else return;
    // Clearing the arguments means a repeat trigger without new arguments returns early instead of
    // reusing this invoice.
    arguments = null;

    int result = JOptionPane.showConfirmDialog(WindowManager.getInstance().getCurrentFrame(),
        I18nSupport.getStringWithFormat("invoice.message.cancelwarning", new Object[]{invoice.getNumber()}),
        I18nSupport.getString("invoice.action.cancel"), JOptionPane.YES_NO_OPTION);

    // Answering No or closing the dialog leaves the invoice untouched.
    if (result==JOptionPane.YES_OPTION)
    {
      DAOAccess access = Repository.getInstance().getDAOAccess();
      invoice.setCancelled(true);
      invoice.setUpdated(new Date());
      access.getInvoiceDAO().persist(invoice);
    }
  }
}
