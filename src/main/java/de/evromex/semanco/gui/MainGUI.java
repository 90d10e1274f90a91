package de.evromex.semanco.gui;

import com.hp.hpl.jena.ontology.OntClass;

import de.evromex.semanco.EditorConstants;
import de.evromex.semanco.StartEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Main editor window: a meta data panel of fixed height above a split pane. This class only builds
 * and updates widgets; behaviour comes from the listeners passed in through the set...Listener
 * methods.
 */
public class MainGUI extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JSplitPane jSplitPane = null;

	private int defaultWidth = 1400;
	private int defaultHeight = 900;

	private JMenuBar myMenuBar = null;

	private JMenu fileMenu = null;

	private JMenuItem openMenuItem = null;

	private JMenu helpMenu = null;

	private JMenuItem aboutMenuItem = null;

	private JMenuItem closeMenuItem = null;

	private JPanel metadataPanel = null;

	private JMenu viewMenu = null;

	private JMenuItem sidebarMenuItem = null;

	private ArrayList<JTextArea> editableTextAreas = new ArrayList<JTextArea>();

	private JMenuItem saveAsMenuItem = null;

	private JCheckBoxMenuItem treeDepthCheckBoxMenuItem = null;

	private JCheckBoxMenuItem dragNdropMenuItem = null;

	private JCheckBoxMenuItem orientationCheckBoxMenuItem = null;

	private JCheckBoxMenuItem legendCheckBoxMenuItem = null;

	private AboutFrame myAboutFrame = null;

	private JMenuItem saveMenuItem = null;

	private JComboBox<String> abstractComboBox = null;

	private String[] trueFalseArray = { "false", "true" };

	private JMenuItem authorSettingMenuItem = null;

	private JScrollPane subClassScroller = null;

	private JScrollPane superClassScroller = null;

	private JMenu mnOpenRecent;

	private JMenu editMenu;

	private JMenuItem findConceptMenuItem;

	private JButton backButton = null;

	/**
	 * This is the main GUI of the ontology editor
	 */
	public MainGUI() {
		super();
		initialize();
	}

	/**
	 * The size fields must be set before initialize(), because the meta data panel and split pane
	 * sizes are computed from them.
	 */
	public MainGUI(int newWidth, int newHeight) {
		defaultHeight = newHeight;
		defaultWidth = newWidth;

		initialize();
	}

	/**
	 * Initialises the GUI
	 */
	private void initialize() {
		this.setSize(defaultWidth, defaultHeight);
		this.setLocation(new Point(300, 100));
		// The minimum size must be set before the content pane is built, since getJSplitPane()
		// derives its own minimum from it.
		this.setMinimumSize(new Dimension(900, 750));
		this.setJMenuBar(getMyMenuBar());
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/Logo_small1.jpg")));
		// Closing the window does nothing by itself; only the WindowAdapter given to
		// setCloseFrameListener decides what happens.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setContentPane(getJContentPane());
		this.setTitle(EditorConstants.GUI_TITLE);

		// The no-argument JSplitPane holds two placeholder buttons; empty panels replace them here
		// and again in resetEditor.
		getJSplitPane().setLeftComponent(new JPanel());
		getJSplitPane().setRightComponent(new JPanel());
		initBackButton();
	}

	/**
	 * 
	 * @return the JContentPane that contains the JSplitPane
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The inner getJContentPane() call returns the panel just assigned above, so BoxLayout
			// is given the same panel it is installed on.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			// The meta data panel must be built before the split pane, because getJSplitPane()
			// reads metadataPanel's maximum height and would throw on a null field.
			jContentPane.add(getMetadataPanel(), null);
			jContentPane.add(getJSplitPane(), null);

		}
		return jContentPane;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return the JSplitPane below the meta data panel
	 */

	public JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			// When the frame is resized, extra width is shared equally between the two sides.
			jSplitPane.setResizeWeight(0.5);
			jSplitPane.setDividerLocation(EditorConstants.SPLIT_PANE_DIVIDER);
			// With the defaults the meta data panel is 900 / 4 = 225 high, so the minimum becomes
			// 900 x (750 - 225 - 60) = 900 x 465.
			jSplitPane.setMinimumSize(new Dimension(getMinimumSize().width,
					getMinimumSize().height
							- metadataPanel.getMaximumSize().height - 60));
			// With the defaults the preferred size becomes 1400 x (900 - 225 - 30) = 1400 x 645.
			jSplitPane.setPreferredSize(new Dimension(defaultWidth,
					defaultHeight
							- metadataPanel.getMaximumSize().height - 30));
			// An unbounded maximum lets BoxLayout stretch the split pane. Both children use
			// LEFT_ALIGNMENT so they line up at the left edge.
			jSplitPane.setMaximumSize(new Dimension(Short.MAX_VALUE,
					Short.MAX_VALUE));
			jSplitPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return jSplitPane;
	}

	/**
	 * Returns the text of the meta data text area with the given name
	 * 
	 * @param nameOfTextpane
	 *            name of the text area
	 * @return its text, or an empty string if none matches
	 */
	public String getClassInfoText(String nameOfTextpane) {

		String classInfoText = "";
		Component[] componentsList = metadataPanel.getComponents();

		for (int i = 0; i < componentsList.length; i++) {
			// Every component added to metadataPanel is given a name, since getName() is
			// dereferenced here. Text areas are found through their "scrolly" scroll pane and then
			// matched by the inner area's name.
			if (componentsList[i].getName().equals("scrolly")) {
				JScrollPane tempScroll = (JScrollPane) componentsList[i];

				JTextComponent tempTextComponent = (JTextComponent) tempScroll
						.getViewport().getView();

				// If several areas shared a name the last one would win; an unknown name leaves
				// the empty string.
				if (tempTextComponent.getName().equals(nameOfTextpane)) {
					classInfoText = tempTextComponent.getText();
				}
			}
		}
		return classInfoText;
	}

	/**
	 * Adds a scroller object for sub or superclass view depends on OntClass
	 * list
	 * 
	 * @param allSubOrSuper
	 *            list of super or subclasses of a concept
	 * @param subOrSuper
	 *            "super" or "sub"
	 * @param l
	 *            class info listener
	 * @param clearScrollPane
	 *            clears sub and superclass scroller from previous content
	 */
	public void addSubSuperButton(ArrayList<OntClass> allSubOrSuper,
			String subOrSuper, ActionListener l, boolean clearScrollPane) {

		JScrollPane subOrSuperScroller = null;
		// Any value other than "sub" or "super" returns without touching either scroller.
		if (subOrSuper.equals("sub")) {
			subOrSuperScroller = subClassScroller;
		} else if (subOrSuper.equals("super")) {
			subOrSuperScroller = superClassScroller;
		} else {
			return;
		}

		// Passing true swaps in a fresh empty white panel. Passing false appends buttons to the
		// panel already shown without removing earlier ones, so callers clear first and then add.
		if (!clearScrollPane) {
			JViewport viewport = subOrSuperScroller.getViewport();
			// The viewport's only child is the panel set by the scroller factory or by the clear
			// branch below.
			JPanel buttonPanel = (JPanel) viewport.getComponent(0);
			buttonPanel.setLayout(new WrapLayout(FlowLayout.LEFT));

			for (Iterator<OntClass> iterator = allSubOrSuper.iterator(); iterator
					.hasNext();) {
				OntClass oc = iterator.next();
				String buttonText = "<html><u>"
						+ oc.getLocalName() + "</u><html>";
				final JButton newBtn = new JButton(buttonText);

				// The hand cursor over the button marks it as a clickable link.
				newBtn.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						e.getComponent().setCursor(
								Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}

					public void mouseExited(MouseEvent e) {
						e.getComponent().setCursor(
								Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});
				newBtn.setForeground(Color.BLUE);
				newBtn.setBackground(Color.WHITE);
				newBtn.setFont(new Font("Verdana", Font.PLAIN, 11));
				newBtn.setOpaque(false);
				newBtn.setBorder(new EmptyBorder(0, 4, 0, 4));
				// A basic button UI drops the look-and-feel styling so the button shows as plain
				// underlined text.
				newBtn.setUI((ButtonUI) BasicButtonUI.createUI(newBtn));

				// The listener receives the class URI as action command, not the displayed local
				// name.
				newBtn.setActionCommand(oc.getURI());
				newBtn.addActionListener(l);
				buttonPanel.add(newBtn);
				// Setting the same panel again refreshes the viewport after each button; with an
				// empty list the panel stays empty.
				subOrSuperScroller.setViewportView(buttonPanel);
			}// for
		} else {
			JPanel tempPanel = new JPanel();
			tempPanel.setBackground(Color.white);
			subOrSuperScroller.setViewportView(tempPanel);
		}
	}

	/**
	 * Sets the MetaData text at component with ID nameOfTextpane
	 * 
	 * @param nameOfTextpane
	 *            Name of jTextPanel
	 * @param text
	 *            Text that will be set in jTextPane
	 * @param appendText
	 *            appends the text instead of replacing it
	 */
	public void setClassInfoText(String nameOfTextpane, String text,
			boolean appendText) {

		Component[] componentsList = metadataPanel.getComponents();

		for (int i = 0; i < componentsList.length; i++) {
			if (componentsList[i].getName().equals("scrolly")) {
				JScrollPane tempScroll = (JScrollPane) componentsList[i];

				JTextComponent tempTextComponent = (JTextComponent) tempScroll
						.getViewport().getView();

				if (tempTextComponent.getName().equals(nameOfTextpane)) {
					if (appendText) {
						// Appending inserts at the current end of the document with no attributes;
						// a BadLocationException is only logged.
						try {
							tempTextComponent.getDocument().insertString(
									tempTextComponent.getDocument().getLength(),
									text, null);
						} catch (BadLocationException e) {
							StartEditor.logger
									.error("BadLocationException in setClassInfoText. "
											+ e.getMessage());
						}
					} else {
						tempTextComponent.setText(text);
					}

				}
			}

		}

	}

	/**
	 * Returns the document of the first editable text area with the given name
	 * 
	 * @param textAreaName
	 *            name of the text area
	 * @return its document, or null if none matches
	 */
	public Document getTextAreaDocument(String textAreaName) {

		// Only the editable areas (comment, author, reference, label) are searched, so "name" and
		// "uri" yield null.
		for (JTextArea textAreas : editableTextAreas) {
			if (textAreas.getName().equals(textAreaName))
				return textAreas.getDocument();
		}

		return null;
	}

	/**
	 * Enables and disables the editable text areas and the combobox of the
	 * meta data panel
	 * 
	 * @param state
	 *            enable when "true" disable when "false"
	 */
	public void enDisableEditableField(boolean state) {

		for (JTextArea textArea : editableTextAreas) {
			textArea.setEditable(state);
			// Editable areas are shown green, read-only ones white.
			if (state) {
				textArea.setBackground(EditorConstants.SEMANCO_GREEN);
			} else {
				textArea.setBackground(Color.white);
			}
		}
		// The abstract combo box always follows the same state as the text areas.
		abstractComboBox.setEnabled(state);
	}

	/**
	 * 
	 * @param itemName
	 *            menu item name to be enabled or disabled
	 * @param menuName
	 *            name of parent menu
	 * @param state
	 *            enable of disable boolean
	 */
	public void enDisAbleMenuItem(String itemName, String menuName,
			boolean state) {

		Component[] menuComponents = myMenuBar.getComponents();
		for (int i = 0; i < menuComponents.length; i++) {
			// Menus and items are matched by the names given with setName (e.g. "fileMenu",
			// "saveMenuItem"), not by their display text.
			if (menuComponents[i].getName().equals(menuName)) {
				JMenu tempMenu = (JMenu) menuComponents[i];
				Component[] menuItemComponents = tempMenu.getMenuComponents();
				for (int j = 0; j < menuItemComponents.length; j++) {
					if (menuItemComponents[j].getName().equals(itemName)) {
						menuItemComponents[j].setEnabled(state);
					}
				}
			}
		}
	}

	/**
	 * shows message dialog asking for saving current document of return to main
	 * GUI
	 * 
	 * @return a integer value depending in chosen button. 0 = "Yes" 1 = "NO" 2
	 *         = "Cancel"
	 */
	public int showSaveMessagDialog() {

		// The result is the index in this array (0 Yes, 1 No, 2 Cancel), or
		// JOptionPane.CLOSED_OPTION (-1) if the dialog is closed. Cancel is the default button.
		Object[] options = { "Yes", "No", "Cancel" };
		int n = JOptionPane.showOptionDialog(this,
				"Would you like save your changes?", "Ontology was changed",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[2]);
		return n;
	}

	/**
	 * Resets the title, clears the meta data text areas and replaces both
	 * sides of the jSplitPane with empty panels
	 */
	public void resetEditor(String newFileName) {

		// The title becomes the base title followed by " - " with nothing after it.
		setGuiTitle("");
		resetAllComponents(metadataPanel.getComponents());
		getJSplitPane().setLeftComponent(new JPanel());
		getJSplitPane().setRightComponent(new JPanel());

	}

	/**
	 * Sends a focus lost event to every editable text area
	 */
	public void setFocusLost() {

		for (JTextArea textAreas : editableTextAreas) {
			// A synthetic focus-lost event makes the listeners added through
			// setTextAreaClickedListener run as if the user had left each field.
			textAreas.dispatchEvent(new FocusEvent(textAreas,
					FocusEvent.FOCUS_LOST));
		}

	}

	/**
	 * Returns the current object.
	 * 
	 * @return current MainGUI object
	 */
	public MainGUI getMainGUI() {
		return this;
	}

	public void setGuiTitle(String title) {
		setTitle(EditorConstants.GUI_TITLE + " - " + title);
	}

	/**
	 * The listener is removed while the selection is set so this programmatic change does not fire
	 * it, then added back. If il was not registered before, this call registers it.
	 */
	public void setAbstractComboBox(String element, ItemListener il) {
		abstractComboBox.removeItemListener(il);
		abstractComboBox.setSelectedItem(element);
		abstractComboBox.addItemListener(il);
	}

	/**
	 * Open, save, close and author items are not part of this group.
	 */
	public void enDisbleMenuItems(boolean state) {
		legendCheckBoxMenuItem.setEnabled(state);
		treeDepthCheckBoxMenuItem.setEnabled(state);
		dragNdropMenuItem.setEnabled(state);
		sidebarMenuItem.setEnabled(state);
		orientationCheckBoxMenuItem.setEnabled(state);
		findConceptMenuItem.setEnabled(state);
	}

	// ######### Action Listener #################################

	public void addRecentMenuItems(ArrayList<String> recentFiles,
			ActionListener al) {
		// Items are appended in list order; the single-file variant below inserts at the top
		// instead.
		for (String rf : recentFiles) {
			mnOpenRecent.add(configureNewMenuItem(rf, al));
		}
	}

	public void addRecentMenuItems(String recentFile, ActionListener al) {
		mnOpenRecent.insert(configureNewMenuItem(recentFile, al), 0);
	}

	/**
	 * Apart from findConcept, these items set no action command, so the listener receives their
	 * menu text, such as "Save as"; renaming an item changes its command.
	 */
	public void setMenuItemsListener(ActionListener l) {
		getOpenMenuItem().addActionListener(l);
		saveAsMenuItem.addActionListener(l);
		saveMenuItem.addActionListener(l);
		getCloseMenuItem().addActionListener(l);
		sidebarMenuItem.addActionListener(l);
		authorSettingMenuItem.addActionListener(l);
		findConceptMenuItem.addActionListener(l);
	}

	public void setCloseFrameListener(WindowAdapter wa) {
		this.addWindowListener(wa);
	}

	public void setAbstractComboBoxListener(ItemListener il) {
		abstractComboBox.addItemListener(il);
	}

	public void setBackButtonActionListener(ActionListener al) {
		backButton.addActionListener(al);
	}

	public void setOtherCursor(String cursorType) {
		// Any other string leaves the cursor unchanged.
		if (cursorType.equals("hand")) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else if (cursorType.equals("wait")) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else if (cursorType.equals("default")) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

	/**
	 * Enable and disable the JPanel that displays meta data information
	 * about current concept
	 * 
	 * @param state
	 *            enable of disable the metadataPanel display
	 */
	public void enDisableMetadataPanel(boolean state) {

		// Only the panel and its direct children change; the text areas inside the scroll panes
		// keep their own enabled state.
		metadataPanel.setEnabled(state);

		Component[] allMetaDataComponents = metadataPanel.getComponents();
		for (int m = 0; m < allMetaDataComponents.length; m++) {
			allMetaDataComponents[m].setEnabled(state);
		}

	}

	public void setTextAreaListener(DocumentListener dl) {
		for (JTextArea textAreas : editableTextAreas) {
			textAreas.getDocument().addDocumentListener(dl);
		}
	}

	public void setTextAreaClickedListener(FocusListener fl) {
		for (JTextArea textAreas : editableTextAreas) {
			textAreas.addFocusListener(fl);
		}
	}

	public void setSideBarCheckBoxMenuListener(ActionListener l) {
		getLegendCheckBoxMenuItem().addActionListener(l);
		getOrientationCheckBoxMenuItem().addActionListener(l);
		getTreeDepthCheckBoxMenuItem().addActionListener(l);
	}

	public void setDragNdropMenuListener(ActionListener l) {
		getDragNdropMenuItem().addActionListener(l);
	}

	public Point getGuiLocation() {
		return this.getLocation();
	}

	/**
	 * Creates a transparent panel holding the back button.
	 * 
	 * @param displayHeight
	 *            height used to place the panel vertically
	 */
	public JPanel createBackButton(int displayHeight) {

		// The panel's top sits 35 px below the vertical middle; for displayHeight 600 it is at 600
		// / 2 + 35 = 335.
		int panelHeight = 35;
		JPanel backButtonPanel = new JPanel();
		backButtonPanel.setSize(10, panelHeight);
		backButtonPanel.setLocation(3, displayHeight / 2 + panelHeight);
		backButtonPanel.setBackground(EditorConstants.BACKGROUND);
		// Not opaque, so its background colour is not painted and whatever lies behind shows
		// through.
		backButtonPanel.setOpaque(false);
		backButtonPanel.add(backButton);
		return backButtonPanel;
	}

	/**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private javax.swing.JMenuBar getMyMenuBar() {
		if (myMenuBar == null) {
			myMenuBar = new javax.swing.JMenuBar();
			myMenuBar.setBackground(EditorConstants.SEMANCO_GREY);
			myMenuBar.add(getFileMenu());
			myMenuBar.add(getEditMenu());
			myMenuBar.add(getViewMenu());
			myMenuBar.add(getHelpMenu());
		}
		return myMenuBar;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText("File");
			fileMenu.setBackground(EditorConstants.SEMANCO_GREY);
			fileMenu.add(getOpenMenuItem());
			fileMenu.add(getMnOpenRecent());
			fileMenu.add(getSaveMenuItem());
			fileMenu.add(getSaveAsMenuItem());
			fileMenu.add(getCloseMenuItem());
			fileMenu.setName("fileMenu");
		}
		return fileMenu;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getOpenMenuItem() {
		if (openMenuItem == null) {
			openMenuItem = new JMenuItem();
			openMenuItem.setText("Open OWL-ontology");
			openMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
			openMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/resources/OpenIcon3.png")));
			openMenuItem.setName("openMenuItem");
		}
		return openMenuItem;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText("Help");
			helpMenu.setBackground(EditorConstants.SEMANCO_GREY);
			helpMenu.setName("helpMenu");
			helpMenu.add(getAboutMenuItem());
		}
		return helpMenu;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAboutMenuItem() {
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText("About");
			aboutMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
			aboutMenuItem.setName("aboutMenuItem");
			aboutMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/resources/aboutIcon2.png")));
			aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(
						java.awt.event.ActionEvent e) {
					getAboutFrame().setVisible(true);
				}
			});
		}
		return aboutMenuItem;
	}

	/**
	 * This method initialises closeMenuItem
	 * 
	 * @return JMenuItem closeMenuItem
	 */
	private JMenuItem getCloseMenuItem() {
		if (closeMenuItem == null) {
			closeMenuItem = new JMenuItem();
			closeMenuItem.setText("Close ontology Editor");
			closeMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
			closeMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/resources/ExitIcon2.png")));
			closeMenuItem.setName("closeMenuItem");
		}
		return closeMenuItem;
	}

	// ################# JPanel for Ontology Metadata #################

	/**
	 * 
	 * @param c
	 *            panel container
	 * @param gbl
	 *            panel container layout manager
	 * @param component
	 *            component that will be added
	 * @param x
	 *            x - coordinate grib layout manager
	 * @param y
	 *            y - coordinate grib layout manager
	 * @param width
	 *            cell width grip layout in terms of cell
	 * @param height
	 *            cell height grip layout in terms of cell
	 * @param weightx
	 *            cell width grip layout in terms of weight
	 * @param weighty
	 *            cell height grip layout in terms of weight
	 */

	private void addComponent(Container c, GridBagLayout gbl,
			Component component, int x, int y, int width, int height,
			double weightx, double weighty) {
		// Every cell fills its whole area; the weights decide how spare width and height are
		// shared among columns and rows.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.insets = new Insets(3, 5, 3, 2);
		gbl.setConstraints(component, gbc);
		c.add(component);
	}

	private JFrame getAboutFrame() {
		if (myAboutFrame == null) {
			// The frame takes this window's location on first open only; later openings reuse the
			// same frame.
			myAboutFrame = new AboutFrame(this.getLocation());
		}
		return myAboutFrame;
	}

	/**
	 * This method initializes the upper Jpanel that displays meta data about
	 * the current concept
	 * 
	 * @return JPanel metadataPanel
	 */
	private JPanel getMetadataPanel() {
		if (metadataPanel == null) {
			metadataPanel = new JPanel();
			metadataPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
					10));
			metadataPanel.setName("metaDataPanel");
			metadataPanel.setBackground(EditorConstants.SEMANCO_GREY);
			// Minimum, preferred and maximum height are all defaultHeight / 4 (225 for 900), so
			// the vertical BoxLayout keeps this panel's height fixed and gives the remaining
			// height to the split pane.
			metadataPanel
					.setMinimumSize(new Dimension(defaultWidth,
							defaultHeight / 4));
			metadataPanel.setPreferredSize(new Dimension(defaultWidth,
					defaultHeight / 4));
			metadataPanel.setMaximumSize(new Dimension(Short.MAX_VALUE,
					defaultHeight / 4));
			metadataPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

			Container c = metadataPanel;
			GridBagLayout gbl = new GridBagLayout();
			c.setLayout(gbl);

			// The grid has eight columns (0 to 7). "uri" and the sub concept scroller span columns
			// 3 to 7, "comment" spans 1 to 7, and row 3 uses every column.
			addComponent(c, gbl, createNewLabel("nameLabel", "Name:  ", 95), 0,
					0, 1, 1, 0.0, 0.1);
			addComponent(c, gbl, createNewTextArea("name", "", false), 1, 0, 1,
					1, 0.2, 0.1);
			addComponent(c, gbl, createNewLabel("uriLabel", "URI:  ", 85), 2, 0,
					1, 1, 0.0, 0.1);
			addComponent(c, gbl, createNewTextArea("uri", "", false), 3, 0, 5,
					1, 0.8, 0.1);

			addComponent(c, gbl,
					createNewLabel("superclassLabel", "Super concept(s):  ", 95),
					0, 1, 1, 1, 0, 0.1);
			addComponent(c, gbl, createNewSuperClassScroller("superclass"), 1,
					1, 1, 1, 0.2, 0.2);
			addComponent(c, gbl,
					createNewLabel("subclassLabel", "Sub concept(s):  ", 85), 2,
					1, 1, 1, 0.0, 0.1);
			addComponent(c, gbl, createNewSubClassScroller("subclasses"), 3, 1,
					5, 1, 0.8, 0.2);

			addComponent(c, gbl,
					createNewLabel("commentLabel", "Comment:  ", 95), 0, 2, 1, 1,
					0.0, 0.6);
			addComponent(c, gbl, createNewTextArea("comment", "", true), 1, 2,
					7, 1, 1, 0.6);

			addComponent(c, gbl, createNewLabel("authorLabel", "Author:  ", 95),
					0, 3, 1, 1, 0.0, 0.1);
			addComponent(c, gbl, createNewTextArea("author", "", true), 1, 3, 1,
					1, 0.3, 0.1);
			addComponent(c, gbl,
					createNewLabel("referenceLabel", "Reference:  ", 85), 2, 3,
					1, 1, 0.0, 0.1);
			addComponent(c, gbl, createNewTextArea("reference", "", true), 3, 3,
					1, 1, 0.4, 0.1);
			addComponent(c, gbl, createNewLabel("labelLabel", "Label:  ", 55),
					4, 3, 1, 1, 0.0, 0.1);
			addComponent(c, gbl, createNewTextArea("label", "", true), 5, 3, 1,
					1, 0.4, 0.1);
			addComponent(c, gbl,
					createNewLabel("abstractLabel", "Abstract:  ", 55), 6, 3, 1,
					1, 0.0, 0.1);
			addComponent(
					c,
					gbl,
					getAbstractComboBox("abstractCB",
							trueFalseArray), 7, 3, 1, 1, 0.1, 0.1);

			metadataPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.black, 1),
					"Concept meta data", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Verdana",
							Font.BOLD, 14), Color.black));
			// The panel and all its direct children start disabled.
			enDisableMetadataPanel(false);

		}
		return metadataPanel;
	}

	/**
	 * Creates a scroller of clickable buttons for subclass view
	 * 
	 * @param name
	 *            scroller name
	 * @return configured subClassScroller
	 */
	private JScrollPane createNewSubClassScroller(String name) {
		JPanel tempPanel = new JPanel();
		tempPanel.setBackground(Color.white);
		subClassScroller = new JScrollPane(tempPanel);
		return configureButtonScroller(subClassScroller, name);
	}

	/**
	 * Creates a scroller of clickable buttons for superclass view
	 * 
	 * @param name
	 *            scroller name
	 * @return configured superClassScroller
	 */
	private JScrollPane createNewSuperClassScroller(String name) {
		JPanel tempPanel = new JPanel();
		tempPanel.setBackground(Color.white);
		superClassScroller = new JScrollPane(tempPanel);
		return configureButtonScroller(superClassScroller, name);
	}

	/**
	 * 
	 * @param jcp
	 *            JScrollPane object that will be configured
	 * @param name
	 *            scroller name
	 * @return configured JScrollPane jcp object
	 */
	private JScrollPane configureButtonScroller(JScrollPane jcp, String name) {
		jcp.setName(name);
		// Horizontal scrolling is off, so the buttons must wrap to fit the width; each arrow or
		// wheel step scrolls 20 pixels.
		jcp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jcp.getVerticalScrollBar().setUnitIncrement(20);
		return jcp;
	}

	/**
	 * creates a new Jtextarea with a JScrolly
	 * 
	 * @param name
	 *            name of textarea
	 * @param editable
	 *            is textarea editable or not
	 * @return JScrollPane inclusive JTextarea
	 */
	private JScrollPane createNewTextArea(String name, String text,
			boolean editable) {
		JTextArea tempTextArea = new JTextArea();
		tempTextArea.setName(name);
		tempTextArea.setText(text);
		tempTextArea.setEditable(false);
		// Every area starts read-only; only the editable ones are registered, so
		// enDisableEditableField can switch them on later.
		if (editable)
			editableTextAreas.add(tempTextArea);

		tempTextArea.setLineWrap(true);
		tempTextArea.setWrapStyleWord(true);

		JScrollPane scrollPane = new JScrollPane(tempTextArea);
		scrollPane.setName("scrolly");
		return scrollPane;
	}

	/**
	 * create the abstract combobox
	 * 
	 * @param name
	 *            comboboxname
	 * @param elements
	 *            display elements
	 * @return JComboBox object
	 */
	private JComboBox<String> getAbstractComboBox(String name, String[] elements) {

		if (abstractComboBox == null) {
			// Created only once; later calls return the first box regardless of their arguments.
			// Index 0 is "false" and index 1 is "true".
			abstractComboBox = new JComboBox<String>(elements);
			abstractComboBox.setName(name);
			abstractComboBox.setBackground(Color.white);
			abstractComboBox.setEnabled(false);
			ListCellRenderer renderer = new DefaultListCellRenderer();
			((JLabel) renderer).setHorizontalAlignment(SwingConstants.CENTER);
			abstractComboBox.setRenderer(renderer);
		}
		return abstractComboBox;
	}

	private JLabel createNewLabel(String name, String text, int prefWidth) {

		JLabel tempLabel = new JLabel(text, JLabel.RIGHT);
		tempLabel.setName(name);
		// The height 10 is only a preferred value; GridBagConstraints.BOTH stretches the label to
		// its row height.
		tempLabel.setPreferredSize(new Dimension(prefWidth, 10));
		return tempLabel;
	}

	/**
	 * This method initializes viewMenu
	 * 
	 * @return JMenu viewMenu
	 */
	private JMenu getViewMenu() {
		if (viewMenu == null) {
			viewMenu = new JMenu();
			viewMenu.setText("View");
			viewMenu.setName("viewMenu");
			viewMenu.add(getLegendCheckBoxMenuItem());
			viewMenu.add(getOrientationCheckBoxMenuItem());
			viewMenu.add(getTreeDepthCheckBoxMenuItem());
			viewMenu.add(getSidebarMenuItem());
			viewMenu.add(new JSeparator());
			viewMenu.add(getDragNdropMenuItem());
			viewMenu.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return viewMenu;
	}

	/**
	 * This menu initialises sidebarMenuItem
	 * 
	 * @return JMenuItem sidebarMenuItem
	 */
	private JMenuItem getSidebarMenuItem() {
		if (sidebarMenuItem == null) {
			sidebarMenuItem = new JMenuItem();
			sidebarMenuItem.setEnabled(false);
			sidebarMenuItem.setText("Show/Hide sidebar");
			sidebarMenuItem.setName("sidebarMenuItem");
			sidebarMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
			sidebarMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/resources/settingsIcon.png")));
		}
		return sidebarMenuItem;
	}

	/**
	 * This method initialises saveAsMenuItem
	 * 
	 * @return JMenuItem saveAsMenuItem
	 */
	private JMenuItem getSaveAsMenuItem() {
		if (saveAsMenuItem == null) {
			saveAsMenuItem = new JMenuItem();
			saveAsMenuItem.setText("Save as");
			saveAsMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
			saveAsMenuItem.setName("saveAsMenuItem");
			saveAsMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/resources/Save-as-icon.png")));
			saveAsMenuItem.setEnabled(false);
		}
		return saveAsMenuItem;
	}

	/**
	 * This method initialises dragNdropMenuItem
	 * 
	 * @return JCheckBoxMenuItem dragNdropMenuItem
	 */
	private JCheckBoxMenuItem getDragNdropMenuItem() {
		if (dragNdropMenuItem == null) {
			dragNdropMenuItem = new javax.swing.JCheckBoxMenuItem();
			dragNdropMenuItem.setEnabled(false);
			dragNdropMenuItem.setText("Drag and Drop");
			dragNdropMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return dragNdropMenuItem;
	}

	/**
	 * This method initialises treeDepthCheckBoxMenuItem
	 * 
	 * @return JCheckBoxMenuItem treeDepthCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getTreeDepthCheckBoxMenuItem() {
		if (treeDepthCheckBoxMenuItem == null) {
			treeDepthCheckBoxMenuItem = new JCheckBoxMenuItem();
			treeDepthCheckBoxMenuItem.setEnabled(false);
			treeDepthCheckBoxMenuItem.setText("Tree depth control");
			treeDepthCheckBoxMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
			treeDepthCheckBoxMenuItem.setSelected(true);
			treeDepthCheckBoxMenuItem.setName("treeDepthCheckBoxMenuItem");
			treeDepthCheckBoxMenuItem
					.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return treeDepthCheckBoxMenuItem;
	}

	/**
	 * This method initialises orientationCheckBoxMenuItem
	 * 
	 * @return JCheckBoxMenuItem orientationCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getOrientationCheckBoxMenuItem() {
		if (orientationCheckBoxMenuItem == null) {
			orientationCheckBoxMenuItem = new JCheckBoxMenuItem();
			orientationCheckBoxMenuItem.setEnabled(false);
			orientationCheckBoxMenuItem.setText("Orientation control");
			orientationCheckBoxMenuItem.setFont(new Font("Dialog", Font.PLAIN,
					12));
			orientationCheckBoxMenuItem.setSelected(true);
			orientationCheckBoxMenuItem.setName("orientationCheckBoxMenuItem");
			orientationCheckBoxMenuItem
					.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return orientationCheckBoxMenuItem;
	}

	/**
	 * This method initialises legendCheckBoxMenuItem
	 * 
	 * @return JCheckBoxMenuItem legendCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getLegendCheckBoxMenuItem() {
		if (legendCheckBoxMenuItem == null) {
			legendCheckBoxMenuItem = new JCheckBoxMenuItem();
			legendCheckBoxMenuItem.setEnabled(false);
			legendCheckBoxMenuItem.setText("Legend");
			legendCheckBoxMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
			legendCheckBoxMenuItem.setSelected(true);
			legendCheckBoxMenuItem.setName("legendCheckBoxMenuItem");
			legendCheckBoxMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return legendCheckBoxMenuItem;
	}

	/**
	 * This method initialises saveMenuItem
	 * 
	 * @return JMenuItem saveMenuItem
	 */
	private JMenuItem getSaveMenuItem() {
		if (saveMenuItem == null) {
			saveMenuItem = new JMenuItem();
			saveMenuItem.setText("Save");
			saveMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
			saveMenuItem.setName("saveMenuItem");
			saveMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/resources/Save-icon.png")));
			saveMenuItem.setEnabled(false);
		}
		return saveMenuItem;
	}

	/**
	 * Clears the text and resets the background of every text area in the
	 * given components
	 * 
	 * @param componentsList
	 *            components of the meta data panel
	 */
	private void resetAllComponents(Component[] componentsList) {

		for (int i = 0; i < componentsList.length; i++) {
			if (componentsList[i].getName().equals("scrolly")) {
				JScrollPane tempScroll = (JScrollPane) componentsList[i];

				JTextComponent tempTextComponent = (JTextComponent) tempScroll
						.getViewport().getView();

				// Only "scrolly" panes are cleared; the sub and super concept scrollers keep their
				// buttons.
				tempTextComponent.setText("");
				tempTextComponent.setBackground(Color.white);
			}
		}
	}

	private JMenuItem getAuthorSettingMenuItem() {
		if (authorSettingMenuItem == null) {
			authorSettingMenuItem = new JMenuItem();
			authorSettingMenuItem.setText("Change author setting");
			authorSettingMenuItem.setBackground(EditorConstants.SEMANCO_GREY);
			authorSettingMenuItem.setIcon(new ImageIcon(getClass()
					.getResource("/resources/Xml-tool-icon.png")));
			authorSettingMenuItem.setName("authorSettingMenuItem");
		}

		return authorSettingMenuItem;
	}

	/**
	 * This method initializes jMnOpenRecent
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getMnOpenRecent() {
		if (mnOpenRecent == null) {
			mnOpenRecent = new JMenu("Open recent...");
			mnOpenRecent.setIcon(new ImageIcon(getClass().getResource(
					"/resources/OpenRecent2.png")));
			mnOpenRecent.setName("recentFiles");
			mnOpenRecent.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return mnOpenRecent;
	}

	/**
	 * Configures new JMenuItem with name = actionCommand
	 * 
	 * @param name
	 *            display text name
	 * @param l
	 *            ActionListener for new menu item
	 * @return the configured menu item
	 */
	private JMenuItem configureNewMenuItem(String name, ActionListener l) {
		JMenuItem newMenuItem = new JMenuItem(name);
		// The action command is the file string itself, so the listener gets the entry's full
		// text.
		newMenuItem.setActionCommand(name);
		newMenuItem.setName("recentFile");
		newMenuItem.addActionListener(l);
		newMenuItem.setIcon(new ImageIcon(getClass().getResource(
				"/resources/ontology_icon2.png")));

		return newMenuItem;
	}

	private JMenu getEditMenu() {
		if (editMenu == null) {
			editMenu = new JMenu("Edit");
			editMenu.setName("Edit");
			editMenu.add(getMntmSearchConcept());

			editMenu.add(getAuthorSettingMenuItem());
			editMenu.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return editMenu;
	}

	private JMenuItem getMntmSearchConcept() {
		if (findConceptMenuItem == null) {
			findConceptMenuItem = new JMenuItem("Find concept");
			findConceptMenuItem.setEnabled(false);
			findConceptMenuItem.setMnemonic('F');
			findConceptMenuItem.setName("findConcept");
			findConceptMenuItem.setActionCommand("findConcept");
			// Ctrl+F triggers the item even while the menu is closed, but only when it is enabled.
			findConceptMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_F, ActionEvent.CTRL_MASK));
			findConceptMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/resources/searchIcon2.png")));
			findConceptMenuItem
					.setBackground(EditorConstants.SEMANCO_GREY);
		}
		return findConceptMenuItem;
	}

	/**
	 * creates a backbutton to navigate backwards in an aggregation hierarchy
	 */
	private void initBackButton() {
		// Must run before createBackButton or setBackButtonActionListener, both of which use this
		// field.
		backButton = new JButton();
		backButton.setContentAreaFilled(false);
		backButton.setBorderPainted(false);
		backButton.setIcon(new ImageIcon(getClass().getResource(
				"/resources/backButton3.png")));
		backButton.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/resources/backButton4.png")));
		backButton.setToolTipText("Step back in aggregation hierarchy");
	}
}
