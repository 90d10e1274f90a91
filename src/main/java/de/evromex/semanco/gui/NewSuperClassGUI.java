package de.evromex.semanco.gui;

import com.hp.hpl.jena.ontology.OntClass;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Single input dialog to define a new super concept for a selected concept.
 */
public class NewSuperClassGUI extends JDialog {

    /**
     * The released version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Text above the input dialog.
     */
    private String labeltext;

    /**
     * Position of dialog.
     */
    private Point pos = new Point();

    /**
     * comparator method class for to compare two ontology classes by local name.
     */
    class CompareLocalName implements Comparator<OntClass> {

        @Override
        public int compare(OntClass o1, OntClass o2) {

            // The comparison is case-sensitive, so names starting with uppercase letters sort
            // before lowercase ones.
            return o1.getLocalName().compareTo(o2.getLocalName());
        }

    }

    /**
     * Is it a modal window.
     */
    private static boolean modalDialog = true;

    /**
     * Collection of all classes to choose from.
     */
    private ArrayList<OntClass> allClasses;

    /**
     * URI of selected new super class.
     */
    private String selectedURI;

    /**
     * The selection box.
     */
    private JComboBox<String> comboBox;

    /**
     * Additional label width derived from the length of the concept name.
     */
    private int additonalWidth;

    /**
     * This dialog requires the owner frame, the selected concept and a list of all ontClasses
     *
     * @param owner frame from caller
     * @param cif URI of selected subclass
     * @param itemX Location of the label in the tree
     * @param itemY Location of the label in the tree
     * @param ac The list of all classes
     */
    public NewSuperClassGUI(Frame owner, String cif, double itemX, double itemY, ArrayList<OntClass> ac) {
        super(owner, modalDialog);

        // Places the dialog 300 pixels right of and 200 pixels below the tree item.
        this.pos.setLocation(itemX + 300, itemY + 200);
        this.labeltext = "Please choose a new super concept for '" + cif + "':";
        this.allClasses = ac;
        // Sorts the caller's list in place, so the caller sees the new order too. It must run
        // before initialize(), because combo entry i maps to allClasses.get(i - 1).
        Collections.sort(allClasses, new CompareLocalName());
        // An empty string means no class was chosen, whether by Cancel, closing the window or
        // never confirming.
        this.selectedURI = "";
        // Eight pixels per character, e.g. a 20-character name widens the label by 160 to 425
        // pixels.
        this.additonalWidth = cif.length() * 8;
        initialize();
        // The dialog is modal, so this call blocks until OK or Cancel disposes it. Callers read
        // getSelectedURI() after the constructor returns.
        setVisible(true);
    }

    /**
     * @return The selected URI
     */
    public String getSelectedURI() {
        return this.selectedURI;
    }

    /**
     * construct the swing gui.
     */
    private void initialize() {
        this.setResizable(false);
        this.setTitle("New super concept");
        this.setSize(295, 153);
        // Closing the window only hides it, which also ends the modal wait and leaves selectedURI
        // empty.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // Null layout, so every component needs absolute bounds.
        this.getContentPane().setLayout(null);
        this.setLocation(this.pos);

        JLabel lblPleaseChooseA = new JLabel(this.labeltext);
        lblPleaseChooseA.setFont(new Font("Dialog", Font.PLAIN, 14));
        lblPleaseChooseA.setBounds(10, 11, 265 + this.additonalWidth, 27);
        this.getContentPane().add(lblPleaseChooseA);

        this.comboBox = new JComboBox<String>();
        // The blank first entry means nothing is preselected. It shifts every class index by one.
        comboBox.addItem("");
        for (OntClass oc : this.allClasses) {
            comboBox.addItem(oc.getLocalName());
        }
        comboBox.setBackground(Color.WHITE);
        comboBox.setFont(new Font("Dialog", Font.PLAIN, 14));
        comboBox.setBounds(10, 49, 265, 31);
        this.getContentPane().add(this.comboBox);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // index 0 is the empty entry, so no class is chosen
                if (comboBox.getSelectedIndex() < 1) {
                    return;
                }
                // Minus one skips the blank first entry. This relies on the combo and allClasses
                // having the same order.
                OntClass selectedOc = allClasses.get(comboBox.getSelectedIndex() - 1);
                selectedURI = selectedOc.getURI();
                // Disposing ends the modal wait in the constructor.
                dispose();
            }
        });
        okButton.setBounds(10, 91, 89, 23);
        this.getContentPane().add(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        cancelButton.setBounds(186, 91, 89, 23);
        this.getContentPane().add(cancelButton);

    }
}
