package de.evromex.semanco.gui;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;

import de.evromex.semanco.EditorConstants;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GUI to show the classes contained in the given ontology.

 */
public class SearchGUI extends JDialog {

    /**
     * The released version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * main JPanel.
     */
    private final JPanel contentPanel = new JPanel();

    /**
     * where user enters search string.
     */
    private JTextField searchTextField;

    /**
     * list to show found concept names.
     */
    private JList<OntClass> list;

    /**
     * is it a modal dialog.
     */
    private static boolean modalDialog = true;

    /**
     * managing all matching concepts.
     */
    private OntClassListModel ocListModel;

    /**
     * base for searching.
     */
    private ArrayList<OntClass> allOntClasses;

    /**
     * confirms the selection.
     */
    private JButton okButton;

    /**
     * is it a search if a property attached a concept.
     */
    private boolean isPropertySearch = false;

    /**
     * separator entry between names starting with the prefix and names only containing it.
     */
    private OntClass dummyOc;

    /**
     * main constructor building the gui and checking mechanisms.
     *
     * @param owner caller who opened this dialog()
     */
    public SearchGUI(Frame owner) {
        super(owner, modalDialog);
        // A utility window, usually drawn with a smaller title bar.
        setType(Window.Type.UTILITY);
        this.ocListModel = new OntClassListModel();
        this.initialize();
    }

    /**
     * shows the dialog to search a concept name.
     *
     * @param aoc list of all classes to search in
     * @param mainGui is the main Window of SemAnco
     * @param subsumModel is the model for showing the subsumptionhierachy
     */
    public void showWindow(ArrayList<OntClass> aoc, Frame mainGui, OntModel subsumModel) {
        this.allOntClasses = aoc;

        /*
		 * Position of SearchGUI
         */
        int newX = mainGui.getX() + 200;
        int newY = mainGui.getY() + 100;
        setBounds(newX, newY, 300, 400);

        // Creates the separator entry as a class with DUMMY_URI in subsumModel. If the user
        // selects it, getSelectedClass returns this class.
        this.dummyOc = subsumModel.createClass(EditorConstants.DUMMY_URI);

        /*
		 * delete textfield and list
         */
        this.searchTextField.setText("");
        this.ocListModel.clear();
        // The dialog is modal, so this blocks until OK's caller listener or Cancel hides or
        // disposes the dialog.
        setVisible(true);
    }

    /**
     * return selected class after choosing it.
     *
     * @return selected class
     */
    public OntClass getSelectedClass() {
        // -1 means no row is selected, which gives null.
        int selectedIndex = this.list.getSelectedIndex();
        if (selectedIndex == -1) {
            return null;
        } else {
            // The index maps straight to the model, and the separator entry counts as an index.
            return this.ocListModel.getOntClassAt(selectedIndex);
        }
    }

    /**
     * sets ok action listener to main class.
     *
     * @param l ActionListener given from main class to control the dialog
     */
    public void setOkActionListener(ActionListener l) {
        // Each call adds another listener rather than replacing one. The OK button has no listener
        // of its own, so closing the dialog after OK is up to the listener given here.
        this.okButton.addActionListener(l);
    }

    /**
     * get boolean state if mode is for searching intended or general.
     *
     * @return true if searching properties
     */
    public boolean isPropertySearch() {
        return this.isPropertySearch;
    }

    /**
     * set the global variable how searching shall be conducted.
     *
     * @param isPropertySearch true if the the search is performed for properties, otherwise concepts
     */
    public void setPropertySearch(boolean isPropertySearch) {
        this.isPropertySearch = isPropertySearch;
    }

    /**
     * Switches the cursor of the dialog.
     *
     * @param cursorType "wait" switches to wait cursor, "default" to default cursor
     */
    public void setOtherCursor(String cursorType) {
        // A null cursorType throws. Values other than "wait" and "default" leave the cursor
        // unchanged.
        if (cursorType.equals("wait")) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else if (cursorType.equals("default")) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Create the dialog.
     */
    private void initialize() {
        setTitle("Search for concepts");
        setResizable(false);
        setBounds(0, 0, 300, 400);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Null layout, so every child needs absolute bounds.
        contentPanel.setLayout(null);
        {
            searchTextField = new JTextField();
            searchTextField.setFont(new Font("Verdana", Font.PLAIN, 14));
            searchTextField.setBounds(10, 41, 274, 24);
            contentPanel.add(searchTextField);
            searchTextField.setColumns(10);
            searchTextField.getDocument().addDocumentListener(new AutoCompleteListener());
        }
        {
            JLabel lblEnterConceptName = new JLabel("Enter concept name:");
            lblEnterConceptName.setFont(new Font("Verdana", Font.BOLD, 14));
            lblEnterConceptName.setBounds(10, 11, 280, 19);
            contentPanel.add(lblEnterConceptName);
        }
        {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setBounds(10, 76, 274, 256);
            contentPanel.add(scrollPane);
            {
                list = new JList<OntClass>();
                list.setFont(new Font("Verdana", Font.PLAIN, 14));
                scrollPane.setViewportView(list);
                list.setModel(this.ocListModel);
                list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                list.setVisibleRowCount(0);
                list.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 2) {
                            // A double-click goes through the OK button, so the same listeners
                            // run. The first click has already selected the row.
                            okButton.doClick();
                        }
                    }
                });
            }
        }
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                okButton = new JButton("OK");
                okButton.setActionCommand("OK");
                buttonPane.add(okButton);
                // Enter in the dialog triggers OK.
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton = new JButton("Cancel");
                cancelButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent arg0) {
                        setVisible(false);
                        dispose();
                    }
                });
                cancelButton.setActionCommand("Cancel");
                buttonPane.add(cancelButton);
            }
        }
    }

    /**
     * listening to entered characters and updating the list of found concepts.
     */
    class AutoCompleteListener implements DocumentListener {
        /**
         * holds what is entered in text field.
         */
        String prefix = "";

        @Override
        public void changedUpdate(DocumentEvent arg0) {
            System.out.println("changed");
        }

        @Override
        public void insertUpdate(DocumentEvent ev) {
            autoComplete();
        }

        @Override
        public void removeUpdate(DocumentEvent arg0) {
            autoComplete();
        }

        /**
         * find and show all names containing the entered string.
         */
        private void autoComplete() {
            // The list is rebuilt from scratch on every insert or remove. Both the name and the
            // entered text are lowercased, so matching ignores case.
            SearchGUI.this.ocListModel.clear();
            prefix = SearchGUI.this.searchTextField.getText().toLowerCase();

            // Empty text shows an empty list.
            if (prefix.length() > 0) {
                for (OntClass oc : SearchGUI.this.allOntClasses) {
                    if (oc.getLocalName().toLowerCase().startsWith(prefix)) {
                        SearchGUI.this.ocListModel.addElement(oc);
                    }
                }
            }

            /*
			 * Present concept names not starting with prefix at the end
             */
            if (prefix.length() > 2) {
                SearchGUI.this.ocListModel.addElement(SearchGUI.this.dummyOc);
                for (OntClass oc : SearchGUI.this.allOntClasses) {
                    // Names that start with the prefix are excluded here because the first loop
                    // already listed them, so no name appears twice.
                    if (oc.getLocalName().toLowerCase().contains(prefix) && !oc.getLocalName().toLowerCase().startsWith(prefix)) {
                        SearchGUI.this.ocListModel.addElement(oc);
                    }
                }
            }
        }

    }

    /**
     * this model contains the concepts to be shown after matching a search string.
     *
     */
    @SuppressWarnings("rawtypes")
    class OntClassListModel extends DefaultListModel {

        /**
         * release version.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public Object getElementAt(int index) {
            // The list shows local names because this returns a String, not the stored OntClass.
            // The class itself is only available through getOntClassAt.
            OntClass oc = (OntClass) super.getElementAt(index);
            return oc.getLocalName();
        }

        /**
         * get ontclass of selected index.
         *
         * @param index current selected one
         * @return ontclass with that index
         */
        public OntClass getOntClassAt(int index) {
            return (OntClass) super.getElementAt(index);
        }

    }

}
