package de.evromex.semanco.control;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Calls browser dialog for finding the ontology OWL file.
 */

public class InputBrowser extends JPanel {
	private static final long serialVersionUID = 1L;
	private File selectedFile;
	private String selectedFileTemp = "";
	/**
	 * German texts are the default. Only the exact string "EN" switches to English.
	 */
	private String fileType = " Dateien";
	private String dialogTitle = "Datei öffnen";
	private String pathBrowserTitle = "Ordner wählen";
	private String aproveButtonToolTipText = "Ordner übernehmen";
	private JFrame parent;

	/**
	 * Standard constructor, title = german
	 */

	public InputBrowser()
	{
	}
	
	/**
	 * Constructor with parameter for Title of the dialog and the aprove-button. If using external Frame for dialog.
	 * @param lang language
	 * @param parent parent frame of the dialog
	 */

	public InputBrowser(String lang, JFrame parent)
	{
		if (lang.equals("EN"))
		{
			fileType = " files";
			dialogTitle = "Open file";
			pathBrowserTitle = "Choose folder";
			aproveButtonToolTipText = "Use this folder";
		}
		this.parent = parent;
	}

	/**
	 * Opens a Dialog for entering a path + filename. the filetype ( .txt, .css, .xml...) can be restricted by parameter "typ". 
	 * Path to the file can be absolute or relativ. 
	 * @param start String Begin the dialog in this folder.
	 * @param typ String restrict filetype to this typ (e.g. ".txt", ".xml").
	 * @param absolutPath boolean If true, method returns an absolute path to file, otherwise relative.
	 * @return the selected path, or an empty string if no file was chosen
	 */
	public String openFileBrowser(String start, String typ, boolean absolutPath)
	{
		final String startverzeichnis = start;	//Ausgangsverzeichnis
		final String dateityp = typ;
		final JFileChooser fc = new JFileChooser(startverzeichnis);
		fc.setDialogTitle(this.pathBrowserTitle);
		fc.setApproveButtonToolTipText(this.aproveButtonToolTipText);
		fc.setDialogTitle(dialogTitle);
		fc.setFileFilter(new FileFilter()
			{
				public boolean accept(File f)
				{
					// Directories always pass so the user can navigate. The name is lower-cased
					// before comparison, so typ must be given in lower case: ".owl" matches
					// "A.OWL", ".OWL" matches nothing.
					return f.isDirectory() || f.getName().toLowerCase().endsWith(dateityp);			
				}
				public String getDescription()
				{
					// For typ ".owl" in English this shows "*.owl files".
					return ("*" + dateityp + fileType);
				}
			}
		);
		// parent is null after the no-argument constructor, and the dialog then has no owner
		// frame.
		int state = fc.showOpenDialog(parent);				// This is the "Browse" window

		if (state == JFileChooser.APPROVE_OPTION)
		{
			// das war der Ok-Button
			selectedFile = fc.getSelectedFile();
			if (absolutPath)
			{
				selectedFileTemp = selectedFile.getAbsolutePath();
				// Returned paths always use '/' as separator, also on Windows.
				return selectedFileTemp.replace('\\', '/');
			}
			else
			{
				// In relative mode only the bare file name is returned, with no directory part.
				selectedFileTemp = selectedFile.getName();
				return selectedFileTemp.replace('\\', '/');
			}
		}
		// Cancel or error returns "" and keeps the previous selection for getFilename and
		// getDirectory.
		return "";
	}

	/**
	 * Returns only the filename.
	 * @return String filename 
	 */

	public String getFilename()
	{
		// selectedFileTemp is non-empty only after an approved selection, so both getters report
		// the last approved file.
		if (!selectedFileTemp.equals(""))
			return selectedFile.getName();
		return "";
	}

	/**
	 * Returns the directory containing the file.
	 * @return  String directory
	 */

	public String getDirectory()
	{
		if (!selectedFileTemp.equals(""))
			return selectedFile.getParent().replace('\\', '/');
		return "";
	}
}
