package de.evromex.semanco.gui;

import de.evromex.semanco.EditorConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window shown while an ontology is loaded: a progress bar, the loading messages and a cancel button.
 */
public class LoadGUI extends JDialog {

	private static final long serialVersionUID = 1L;

	private JProgressBar loadOwlFilePB = null;

	private JTextArea infoTextPane = null;

	private JButton cancelButton = null;

	/**
	 * Creates the (not modal) load window over the main GUI
	 * 
	 * @param owner
	 *            the main GUI
	 */
	public LoadGUI(MainGUI owner) {
		super(owner, "Loading ontology", false);
		this.setSize(450, 250);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		loadOwlFilePB = new JProgressBar();
		loadOwlFilePB.setStringPainted(true);
		loadOwlFilePB.setFont(EditorConstants.SIDEBAR_HEADERS);

		infoTextPane = new JTextArea();
		infoTextPane.setEditable(false);
		infoTextPane.setFont(EditorConstants.SIDEBAR_TEXT);

		cancelButton = new JButton("Cancel");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(cancelButton);

		JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPanel.setBackground(EditorConstants.SEMANCO_GREY);
		buttonPanel.setBackground(EditorConstants.SEMANCO_GREY);
		contentPanel.add(loadOwlFilePB, BorderLayout.NORTH);
		contentPanel.add(new JScrollPane(infoTextPane), BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		this.setContentPane(contentPanel);
	}

	/**
	 * Shows the window in the middle of the main GUI without blocking it
	 */
	public void showWindow() {
		this.setLocationRelativeTo(getOwner());
		this.setVisible(true);
	}

	/**
	 * @return the progress bar of the loading process
	 */
	public JProgressBar getLoadOwlFilePB() {
		return loadOwlFilePB;
	}

	/**
	 * Shows a message of the loading process
	 * 
	 * @param text
	 *            the message
	 * @param append
	 *            adds the message as a new line instead of replacing the text
	 */
	public void setInfoTextPaneText(String text, boolean append) {
		if (append) {
			infoTextPane.append("\n" + text);
		} else {
			infoTextPane.setText(text);
		}
	}

	public void setCancelButtonListener(ActionListener l) {
		cancelButton.addActionListener(l);
	}
}
