package de.evromex.semanco.gui;

import de.evromex.semanco.EditorConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import prefuse.Constants;
import prefuse.util.ColorLib;

/**
 * Panel that holds a tree display and its sidebar with the legend, the orientation control,
 * the tree depth chooser and the back and forward buttons.
 */
public class TreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int MAX_TREE_DEPTH = 10;

	private JPanel sideBar;

	private JPanel sideBarComponents;

	private JPanel legendPanel = null;

	private JPanel orientationPanel = null;

	private JPanel treeDepthPanel = null;

	private JComboBox<Integer> treeDepthComboBox = null;

	private JButton backwardButton = null;

	private JButton forwardButton = null;

	/**
	 * @param display
	 *            the tree display that fills the panel
	 * @param legend
	 *            shows the legend of the node colors
	 * @param controlWidget
	 *            shows the orientation control
	 * @param treeDepthControl
	 *            shows the tree depth chooser
	 * @param fourth
	 *            not used, false at every caller
	 * @param backForward
	 *            shows the back and forward buttons
	 * @param name
	 *            name of the tree depth chooser ("subsumption" or "aggregation")
	 * @param treeDepth
	 *            selected tree depth
	 * @param sideBarVisible
	 *            shows the sidebar
	 */
	public TreePanel(final TreeDisplay display, boolean legend, boolean controlWidget, boolean treeDepthControl,
			boolean fourth, boolean backForward, String name, int treeDepth, boolean sideBarVisible) {
		super(new BorderLayout());
		sideBarComponents = new JPanel();
		sideBarComponents.setLayout(new BoxLayout(sideBarComponents, BoxLayout.Y_AXIS));
		sideBarComponents.setBackground(EditorConstants.SEMANCO_BLUE);
		sideBar = new JPanel(new BorderLayout());
		sideBar.setBackground(EditorConstants.SEMANCO_BLUE);
		sideBar.setPreferredSize(new Dimension(170, 0));
		sideBar.add(sideBarComponents, BorderLayout.NORTH);

		if (legend) {
			legendPanel = createSideBarPanel("Legend", new GridLayout(0, 1, 2, 2));
			addLegendEntry(EditorConstants.NODE_COLOR_FOCUS, "selected concept");
			addLegendEntry(EditorConstants.NODE_COLOR_HIGHLIGHTED, "concept of the property view");
			addLegendEntry(EditorConstants.NODE_COLOR_SUBCLASSES, "concept with sub concepts");
			addLegendEntry(EditorConstants.NODE_COLOR_NOSUBCLASSES, "concept without sub concepts");
			addLegendEntry(EditorConstants.NODE_COLOR_DATAPROPERTY, "data property");
		}
		if (controlWidget) {
			orientationPanel = createSideBarPanel("Orientation", new FlowLayout(FlowLayout.LEFT));
			final String[] directions = { "left to right", "right to left", "top to bottom", "bottom to top" };
			final int[] orientations = { Constants.ORIENT_LEFT_RIGHT, Constants.ORIENT_RIGHT_LEFT,
					Constants.ORIENT_TOP_BOTTOM, Constants.ORIENT_BOTTOM_TOP };
			final JComboBox<String> orientationComboBox = new JComboBox<String>(directions);
			orientationComboBox.setFont(EditorConstants.SIDEBAR_TEXT);
			orientationComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					display.setOrientation(orientations[orientationComboBox.getSelectedIndex()]);
				}
			});
			orientationPanel.add(orientationComboBox);
		}
		if (treeDepthControl) {
			treeDepthPanel = createSideBarPanel("Tree depth", new FlowLayout(FlowLayout.LEFT));
			treeDepthComboBox = new JComboBox<Integer>();
			for (int depth = 1; depth <= MAX_TREE_DEPTH; depth++) {
				treeDepthComboBox.addItem(depth);
			}
			treeDepthComboBox.setSelectedItem(treeDepth);
			treeDepthComboBox.setName(name);
			treeDepthComboBox.setFont(EditorConstants.SIDEBAR_TEXT);
			treeDepthPanel.add(treeDepthComboBox);
		}
		if (backForward) {
			JPanel backForwardPanel = createSideBarPanel("Visited concepts", new FlowLayout(FlowLayout.LEFT));
			backwardButton = createButton("< back", "backward");
			forwardButton = createButton("forward >", "forward");
			backForwardPanel.add(backwardButton);
			backForwardPanel.add(forwardButton);
		}
		sideBar.setVisible(sideBarVisible);

		add(display, BorderLayout.CENTER);
		add(sideBar, BorderLayout.WEST);
	}

	/**
	 * Creates a titled part of the sidebar and adds it
	 */
	private JPanel createSideBarPanel(String header, LayoutManager layout) {
		JPanel panel = new JPanel(layout);
		panel.setBackground(EditorConstants.SEMANCO_BLUE);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(
				EditorConstants.SEMANCO_DARKGREY), header, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, EditorConstants.SIDEBAR_HEADERS, EditorConstants.FOREGROUND));
		sideBarComponents.add(panel);
		return panel;
	}

	private void addLegendEntry(int nodeColor, String meaning) {
		JLabel entry = new JLabel(meaning);
		entry.setFont(EditorConstants.SIDEBAR_TEXT);
		entry.setOpaque(true);
		entry.setBackground(ColorLib.getColor(nodeColor));
		entry.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		legendPanel.add(entry);
	}

	private JButton createButton(String text, String actionCommand) {
		JButton button = new JButton(text);
		button.setFont(EditorConstants.SIDEBAR_TEXT);
		button.setActionCommand(actionCommand);
		button.setEnabled(false);
		return button;
	}

	public void setTreeDepthListener(ItemListener listener) {
		treeDepthComboBox.addItemListener(listener);
	}

	public int getSelectedTreeDepth() {
		return (Integer) treeDepthComboBox.getSelectedItem();
	}

	public void setSelectedTreeDepth(int treeDepth) {
		treeDepthComboBox.setSelectedItem(treeDepth);
	}

	public void setUndoButtonListener(ActionListener listener) {
		backwardButton.addActionListener(listener);
	}

	public void setRedoButtonListener(ActionListener listener) {
		forwardButton.addActionListener(listener);
	}

	/**
	 * Enables or disables the back or the forward button
	 * 
	 * @param backwardOrForward
	 *            "backward" or "forward"
	 * @param state
	 *            enables the button when true
	 */
	public void enDisAbleButtons(String backwardOrForward, boolean state) {
		if (backwardOrForward.equals("backward")) {
			backwardButton.setEnabled(state);
		} else if (backwardOrForward.equals("forward")) {
			forwardButton.setEnabled(state);
		}
	}

	public void showSideBar(boolean visible) {
		sideBar.setVisible(visible);
		revalidate();
	}

	/**
	 * Shows or hides a part of the sidebar
	 * 
	 * @param menuItemName
	 *            name of the check box menu item of the part
	 * @param visible
	 *            shows the part when true
	 */
	public void showHideSidebarComponents(String menuItemName, boolean visible) {
		if (menuItemName.equals("legendCheckBoxMenuItem")) {
			legendPanel.setVisible(visible);
		} else if (menuItemName.equals("orientationCheckBoxMenuItem")) {
			orientationPanel.setVisible(visible);
		} else if (menuItemName.equals("treeDepthCheckBoxMenuItem")) {
			treeDepthPanel.setVisible(visible);
		}
		sideBar.revalidate();
	}
}
