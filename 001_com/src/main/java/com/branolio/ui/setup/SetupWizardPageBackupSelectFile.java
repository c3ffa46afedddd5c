/*
 * Wizard page that lets the user pick an existing backup file through a file chooser, and holds
 * the wizard until one is chosen. The text field is read-only, so the Browse handler is the only
 * thing that fills it. That handler also stores the same file in wizard data under "backupFile".
 * validateContents then checks the field text through getSelectedFile.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.util.FileTypes;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageBackupSelectFile
    extends WizardPage
{
    private JTextField fileField;
    private JButton browseButton;

    public SetupWizardPageBackupSelectFile()
    {
        super(I18nSupport.getString("application.action.setup.repository.backup"));
        initComponents();
    }
    
    /**
     * Returns null when the field is empty or holds only whitespace. Otherwise it builds the File
     * from the untrimmed text, which the Browse handler sets to an absolute path.
     */
    private File getSelectedFile()
    {
      	File file = null;
      	if (fileField.getText().trim().length() != 0)
      	{
      		file = new File(fileField.getText());
      	}
      	
        return file;
    }

    /**
     * A non-null return is shown as the problem message and keeps the wizard from advancing; null
     * accepts the page.
     */
    protected String validateContents(Component component, Object event)
    {
		if (getSelectedFile() == null)
		{
		    return I18nSupport.getString("common.action.import.locatefile.warning");
		}
		else
		{
		    return null;
		}
    }
    
	/**
	 * Passes null as the starting directory and offers only the fro and zip file types. Returns
	 * null when nothing is picked, which the Browse handler checks.
	 */
	private File showFileChooser()
	{
    	List fileTypes = new ArrayList();
    	fileTypes.add(FileTypes.froType);
    	fileTypes.add(FileTypes.zipType);
        return FileChooser.getOpenFile(
        	this,  
            I18nSupport.getString("application.action.setup.repository.backup"),
            I18nSupport.getString("common.action.select"), 
            null, 
            fileTypes);
	}

    private void initComponents()
    {
        JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));
        fileField = new LimitedTextField();
        fileField.setEditable(false);
        
        browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				File file = showFileChooser();
                // A cancelled or nonexistent selection leaves both the field and the wizard data
                // unchanged.
                if (file != null && file.exists())
                {
                    fileField.setText(file.getAbsolutePath());
                    putWizardData("backupFile", file);
                }
			}
        });
        
        JPanel selectPanel = new JPanel(
        	new FormLayout("pref:grow, 10px, pref", "center:pref:grow"));
        selectPanel.add(fileField, new CellConstraints(1, 1));
        selectPanel.add(browseButton, new CellConstraints(3, 1));
        
        setLayout(new GridBagLayout());
        add(fileLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0));
        add(selectPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 0 ), 0, 0));
        // The glue takes all spare height (weighty 1.0), which keeps the label and selector row at
        // the top of the page.
        add(Box.createHorizontalGlue(), new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0));
    }
}
