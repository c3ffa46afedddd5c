/*
 * Wizard page where the user picks the CSV file: Browse opens a file chooser and copies the chosen
 * absolute path into a read-only text field. validateContents blocks moving on until that path
 * names an existing file accepted by FileTypes.csvType. The field's name "file" is the key under
 * which the later pages read the path from the wizard data map.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.util.FileTypes;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.I18nSupport;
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;

public class WizardPageLocateCSV extends WizardPage
{
  private JTextField fileField;
  
  public WizardPageLocateCSV()
  {
    initialize();
  }

  public static String getDescription()
  {
    return I18nSupport.getString("common.action.import.locatefile");
  }

  /**
   * A returned message blocks moving on; null allows it. The path must be non-empty, name an
   * existing regular file and pass FileTypes.csvType.
   */
  @Override
  protected String validateContents(Component component, Object event)
  {
    String filename = fileField.getText();
    File file = new File(filename);

    if (filename.equals("") || !file.exists() || !file.isFile() || !FileTypes.csvType.accept(file))
      return I18nSupport.getString("common.action.import.locatefile.warning");

    return null;
  }

  private void initialize()
  {
    JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));
    
    fileField = new JTextField(10);
    // Not editable, so the text is either empty or an absolute path set from the chooser.
    fileField.setEditable(false);
    fileField.setName("file");

    JButton browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
    browseButton.addActionListener(new ActionListener()
    {
      @SuppressWarnings("unchecked")
      public void actionPerformed(ActionEvent event)
      {
        // The chooser is parented to the frame that WindowManager reports as current.
        final JFrame dialog = WindowManager.getInstance().getCurrentFrame();
        
        File startingFolder = SystemUtilities.getUserHomeDirectory();
        // A raw list, hence the unchecked suppression; it carries the single CSV filter, and the
        // chooser starts in the user's home directory.
        List extensions = new ArrayList();
        extensions.add(FileTypes.csvType);
        
        File file = FileChooser.getOpenFile(dialog,
          getDescription(), I18nSupport.getString("common.action.done"),
          startingFolder, extensions);

        // On a null result the field keeps its previous path.
        if (file != null)
          fileField.setText(file.getAbsolutePath());
      }
    });
    
    setLayout(new GridBagLayout());
    
    add(fileLabel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,5),0,0));
    add(fileField, new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,5),0,0));
    add(browseButton, new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
    // Glue in row 1 spans all three columns and takes all extra height and width, holding the
    // label, field and button at the top.
    add(Box.createHorizontalGlue(), new GridBagConstraints(0,1,3,1,1,1,GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets(10,5,5,5),0,0));
  }
}
