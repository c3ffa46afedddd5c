package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.util.FileFormats;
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

/**
 * Locates the csv file for the clients import
 */
public class WizardPageLocateCSV extends WizardPage
{
	private JTextField fileField;

	public WizardPageLocateCSV()
	{
		buildUi();
	}

	/**
	 * Return the display name for this page
	 */
	public static String getDescription()
	{
		return I18nSupport.getString("common.action.import.locatefile");
	}

	/**
	 * Returning null marks the page valid, and any string is shown as the problem. The path must
	 * be non-empty, name an existing regular file, and pass the CSV format filter.
	 */
	protected String validateContents(Component component, Object object)
	{
		String filename = fileField.getText();
		File file = new File(filename);
		if (!filename.equals("") && file.exists() && file.isFile() &&
				FileFormats.CSV_FORMAT.accept(file))
			return null;
		return I18nSupport.getString("common.action.import.locatefile.warning");
	}

	private void buildUi()
	{
		JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));
		fileField = new JTextField(10);
		// Read-only, so a path can only come from the chooser.
		fileField.setEditable(false);
		// Later pages call map.get("file").toString(), so this name must match.
		fileField.setName("file"); // Key of the value in the wizard data map

		JButton browseFileButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
		browseFileButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFrame frame = WindowManager.getInstance().getCurrentFrame();
				// The chooser always opens in the user's home directory.
				File currentDirectory = SystemUtilities.getUserHomeDirectory();
				List formats = new ArrayList();
				formats.add(FileFormats.CSV_FORMAT);
				File selectedFile = FileChooser.getOpenFile(frame,
						getDescription(),
						I18nSupport.getString("common.action.done"),
						currentDirectory,
						formats);

				// Cancelling the chooser leaves the previous path in place.
				if (selectedFile != null)
					fileField.setText(selectedFile.getAbsolutePath());
			}
		});

		setLayout(new GridBagLayout());
		add(fileLabel, new GridBagConstraints(0,
				0, // x, y
				1,
				1, // width, height
				0,
				0, // wx, wy
				GridBagConstraints.EAST,
				GridBagConstraints.NONE, // anchor, fill
				new Insets(0, 0, 0, 5), // top, left, bottom, right
				0,
				0)); // padx, pady

		add(fileField, new GridBagConstraints(1,
				0, // x, y
				1,
				1, // width, height
				1.0,
				0, // wx, wy
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, // anchor, fill
				new Insets(0, 0, 0, 5), // top, left, bottom, right
				0,
				0)); // padx, pady

		add(browseFileButton, new GridBagConstraints(2,
				0, // x, y
				1,
				1, // width, height
				0,
				0, // wx, wy
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, // anchor, fill
				new Insets(0, 0, 0, 0), // top, left, bottom, right
				0,
				0)); // padx, pady

		// The glue takes all the spare weight so the file row stays at the top.
		add(Box.createHorizontalGlue(),
				new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
	}
}
