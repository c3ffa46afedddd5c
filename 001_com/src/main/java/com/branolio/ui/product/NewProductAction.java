/*
 * Opens the new-product dialog, by default for a blank product dated from the configured project
 * product date range. Arguments may supply a project and a product that replace these defaults.
 * createNewProduct builds the blank product only when the main window is active and showing the
 * dashboard section; otherwise it returns null. defaultDate picks today or a range boundary.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import static com.branolio.common.I18nSupport.getString;

import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.DateRange;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Opens the dialog for creating a new product.
 */
public class NewProductAction extends BaseAction
{

    public NewProductAction()
    {
        super(getString("product.action.new"));

        putValue(SMALL_ICON, null);
        // Alt-style mnemonic U in menus, and the accelerator U combined with the platform's menu
        // shortcut modifier.
        putValue(MNEMONIC_KEY, KeyEvent.VK_U);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        Project project = null;
        // This default may be null; a Product argument replaces it.
        Product product = createNewProduct();
        
        if (arguments != null && arguments.length > 0)
        {
            // Arguments are scanned in order, so when two Projects or two Products are passed, the
            // later one wins; arguments of any other type are ignored.
            for (int i = 0; i < arguments.length; i++)
            {
                Object arg = arguments[i];
                if (arg instanceof Project)
                {
                    project = (Project)arg;
                }
                else if (arg instanceof Product)
                {
                    product = (Product)arg;
                }
            }
        }
        // Cleared so that the next invocation starts from defaults unless new arguments are set.
        arguments = null;
        
        JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
        JDialog dialog = new NewProductDialog(activeFrame, project, product);
        dialog.pack();
        dialog.setLocationRelativeTo(activeFrame);
        dialog.setVisible(true);
    }
    
    /**
     * Creates a default product when the main frame is active and shows the matching section,
     * otherwise returns null.
     */
    private static Product createNewProduct()
    {        
        // The cast requires the frame registered under DialogKeys.dialogKey to be a MainWindow.
        MainWindow mainFrame = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        // Both conditions must hold: the active window key must match DialogKeys.dialogKey and the
        // main window must show DASHBOARD_TYPE.
        if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) && 
                mainFrame.getCurrentSection().equals(ViewType.DASHBOARD_TYPE))
        {
            Date date = defaultDate((DateRange)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectProductDateRange));
            // Blank product: chosen date, empty name and description fields, zero quantity, unit
            // quantity type and a Money from Money.valueOf().
            Product product = new Product(
                    date,
                    "", null, "",
                    new BigDecimal("0.0"),
                    QuantityType.UNIT.toString(),
                    Money.valueOf());
            return product;
        }
        return null;
    }

    /**
     * Returns today if it lies in the range, otherwise the range's start or stop date.
     */
    private static Date defaultDate(DateRange dateRange)
    {
        // For a range containing today the result is today. For a range only in the future it is
        // the start date. For a range with only a past stop date it is that stop date. For a range
        // with neither boundary that excludes today, it stays today.
        Date date = new Date();
        if (dateRange.contains(new Date()))
        {
            date = new Date();
        }
        else if (dateRange.getStartDate() != null)
        {
            date = dateRange.getStartDate();
        }
        else if (dateRange.getStopDate() != null)
        {
            date = dateRange.getStopDate();
        }
        return date;
    }
    
}
