/*
 * A wizard page where the user chooses a QuickBooks IIF file with a file chooser; the chosen
 * absolute path ends up in a read-only text field named "file". validateContents keeps the wizard
 * from moving on until that path names an existing regular file that the IIF file filter accepts.
 * Picking a file also clears results parsed from any earlier file out of the wizard data map, so
 * the later pages work from the new one.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.util.FileTypes;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;

public class WizardPageLocateIIF extends WizardPage {

    private JTextField fileField;

    /** Creates a new instance of WizardPageLocateIIF */
    public WizardPageLocateIIF() {
        initComponents();
    }

    public static String getDescription() {
        return I18nSupport.getString("common.action.import.locatefile");
    }

    @Override
    protected String validateContents(Component component, Object object) {
        // Returns null when the input is valid; otherwise the localized warning, which the wizard
        // shows as the reason it cannot go on. An empty field fails at the first check and never
        // reaches the file tests.
        boolean valid = true;
        String filename = fileField.getText();
        File file = new File(filename);
        valid = valid && !filename.equals("");
        valid = valid && file.exists() && file.isFile() && FileTypes.iifType.accept(file);
        return valid ? null : I18nSupport.getString("common.action.import.locatefile.warning");
    }

    private void initComponents() {
        JLabel label = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));
        fileField = new JTextField(10);
        // The field is read-only, so its path only ever comes from the browse button's chooser.
        fileField.setEditable(false);
        // The component name "file" matches the key under which WizardPageItems looks up the path.
        fileField.setName("file");
        JButton browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                JFrame window = WindowManager.getInstance().getActiveFrame();
                File homeDir = SystemUtilities.getUserHomeDirectory();
                // Only the IIF file type is offered in the chooser; the list is raw because
                // FileChooser takes it untyped here.
                List filters = new ArrayList<>();
                filters.add(FileTypes.iifType);
                File iifFile = FileChooser.getOpenFile(window, getDescription(), I18nSupport.getString("common.action.done"), homeDir, filters);
                // A cancelled chooser returns null and leaves the previous path and wizard data
                // untouched.
                if (iifFile != null) {
                    fileField.setText(iifFile.getAbsolutePath());
                    Map wizardMap = getWizardDataMap();
                    // remove the old values
                    wizardMap.remove("COMPANYCREATETIME");
                    wizardMap.remove("COMPANYNAME");
                    wizardMap.remove("EMPNAME");
                    wizardMap.remove("taskCategories");
                    wizardMap.remove("clients");
                }
            }
        });

        setLayout(new GridBagLayout());
        add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        add(fileField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The glue in row 1 absorbs all leftover space, keeping the file row pinned to the top of
        // the page.
        add(Box.createHorizontalGlue(), new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
    }
}
