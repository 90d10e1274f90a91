package de.evromex.semanco.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Modal dialog to choose the range of a new property: an existing concept, the name of a new
 * concept or, for a data property, a datatype.
 */
public class AddPropertyDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** the datatypes a new data property can have */
	private static final String[] DATATYPES = { "", "string", "integer", "date", "decimal" };

	private JComboBox<String> comboBox;

	private JTextField newClassTextField = null;

	private boolean isDataProperty = false;

	private boolean isMultipleProperty = false;

	private boolean ok = false;

	/**
	 * Dialog for a new property of the concept domainName
	 * 
	 * @param owner
	 *            the main GUI
	 * @param allClasses
	 *            < name of class, URI of class> of the concepts to choose from
	 * @param domainName
	 *            name of the domain concept
	 * @param title
	 *            title of the dialog
	 * @param searchListener
	 *            opens the search dialog
	 */
	public AddPropertyDialog(MainGUI owner, HashMap<String, String> allClasses, String domainName, String title,
			ActionListener searchListener) {
		super(owner, title, true);
		initialize("Add a property to '" + domainName + "' with an existing concept:", sortedNames(allClasses.keySet()),
				searchListener);
	}

	/**
	 * Dialog for a new multiple property, whose range is an abstract concept
	 * 
	 * @param allClasses
	 *            all concepts of the ontology
	 * @param allAbstractClasses
	 *            < name of class, URI of class> of the abstract concepts to choose from
	 */
	public AddPropertyDialog(MainGUI owner, HashMap<String, String> allClasses,
			HashMap<String, String> allAbstractClasses, String title, ActionListener searchListener) {
		super(owner, title, true);
		isMultipleProperty = true;
		initialize("Add a multiple property with an existing abstract concept:",
				sortedNames(allAbstractClasses.keySet()), searchListener);
	}

	/**
	 * Dialog for a new data property, whose range is a datatype
	 */
	public AddPropertyDialog(MainGUI owner, String domainName, String title, ActionListener searchListener) {
		super(owner, title, true);
		isDataProperty = true;
		initialize("Please choose the datatype of the new data property:", DATATYPES, searchListener);
	}

	/**
	 * construct the swing gui.
	 */
	private void initialize(String labelText, String[] choices, ActionListener searchListener) {
		this.setResizable(false);
		this.setSize(420, isDataProperty ? 160 : 230);
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.getContentPane().setLayout(null);
		this.setLocationRelativeTo(getOwner());

		JLabel chooseLabel = new JLabel(labelText);
		chooseLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
		chooseLabel.setBounds(10, 11, 390, 27);
		this.getContentPane().add(chooseLabel);

		comboBox = new JComboBox<String>(choices);
		comboBox.setBackground(Color.WHITE);
		comboBox.setFont(new Font("Dialog", Font.PLAIN, 14));
		comboBox.setBounds(10, 45, isDataProperty ? 390 : 290, 31);
		this.getContentPane().add(comboBox);

		int buttonY = 91;
		if (!isDataProperty) {
			JButton searchButton = new JButton("Search");
			searchButton.addActionListener(searchListener);
			searchButton.setBounds(310, 49, 90, 23);
			this.getContentPane().add(searchButton);

			JLabel newClassLabel = new JLabel("or enter the name of a new concept:");
			newClassLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
			newClassLabel.setBounds(10, 85, 390, 27);
			this.getContentPane().add(newClassLabel);

			newClassTextField = new JTextField();
			newClassTextField.setFont(new Font("Dialog", Font.PLAIN, 14));
			newClassTextField.setBounds(10, 115, 390, 27);
			this.getContentPane().add(newClassTextField);
			buttonY = 160;
		}

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok = true;
				setVisible(false);
			}
		});
		okButton.setBounds(10, buttonY, 89, 23);
		this.getContentPane().add(okButton);
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		cancelButton.setBounds(311, buttonY, 89, 23);
		this.getContentPane().add(cancelButton);
	}

	/**
	 * @return the names with an empty entry first, the others in alphabetical order
	 */
	private String[] sortedNames(Collection<String> names) {
		ArrayList<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		sorted.add(0, "");
		return sorted.toArray(new String[sorted.size()]);
	}

	/**
	 * @return true if the dialog was closed with OK
	 */
	public boolean isOk() {
		return ok;
	}

	public boolean isMultipleProperty() {
		return isMultipleProperty;
	}

	/**
	 * @return the name of the chosen existing concept, or an empty string
	 */
	public String getExistingClassName() {
		return isDataProperty ? "" : comboBox.getSelectedItem().toString();
	}

	/**
	 * @return the name entered for a new concept, or an empty string
	 */
	public String getNewClassName() {
		return isDataProperty ? "" : newClassTextField.getText().trim();
	}

	/**
	 * @return the chosen datatype, or an empty string
	 */
	public String getDatatype() {
		return isDataProperty ? comboBox.getSelectedItem().toString() : "";
	}

	/**
	 * Selects the concept found by the search dialog
	 * 
	 * @param localName
	 *            name of the concept
	 */
	public void setSelectedClass(String localName) {
		comboBox.setSelectedItem(localName);
	}
}
