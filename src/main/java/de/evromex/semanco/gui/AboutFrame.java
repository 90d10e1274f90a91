package de.evromex.semanco.gui;

import de.evromex.semanco.EditorConstants;

import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Frame that shows the title and a short description of the editor.
 */
public class AboutFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * @param location
	 *            location of the main GUI, the frame is placed relative to it
	 */
	public AboutFrame(Point location) {
		super(EditorConstants.GUI_TITLE);
		JLabel aboutLabel = new JLabel("<html><b>" + EditorConstants.GUI_TITLE + "</b><br><br>"
				+ "Opens an OWL ontology, shows its concept hierarchy and the properties of each concept "
				+ "as two trees, lets you edit concepts, properties and their meta data "
				+ "and saves the changes back into the OWL file.</html>", SwingConstants.CENTER);
		aboutLabel.setFont(EditorConstants.ABOUT_TEXT);
		aboutLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		this.getContentPane().setBackground(EditorConstants.SEMANCO_GREY);
		this.getContentPane().add(aboutLabel);
		this.setSize(450, 250);
		this.setLocation(location.x + 200, location.y + 150);
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}
}
