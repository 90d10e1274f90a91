/*
 * Acts as the controller of the ontology editor window: it wires listeners onto the main window,
 * the loading dialog and the search dialog, loads an OWL file into a new MainModel, and keeps two
 * linked tree views in step. A left click in the subsumption tree selects a class, rebuilds the
 * aggregation tree for it, refreshes the metadata panel and records the item in a back/forward
 * history, while clicks in the aggregation tree are routed back through the subsumption handler.
 * Edits in the metadata fields are written into the selected class when the field loses focus, and
 * they mark the file as needing a save. Loading builds the model on the calling thread, builds the
 * views in a worker thread and hands component changes back to the Swing event thread, and closing
 * writes the settings file before asking whether to save.
 */
package de.evromex.semanco.control;

import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import de.evromex.semanco.EditorConstants;
import de.evromex.semanco.StartEditor;
import de.evromex.semanco.gui.AddPropertyDialog;
import de.evromex.semanco.gui.LoadGUI;
import de.evromex.semanco.gui.MainGUI;
import de.evromex.semanco.gui.SearchGUI;
import de.evromex.semanco.gui.SuperClassGUI;
import de.evromex.semanco.gui.TreeDisplay;
import de.evromex.semanco.gui.TreePanel;
import de.evromex.semanco.model.MainModel;
import de.evromex.semanco.model.XmlWriter;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

import prefuse.controls.ControlAdapter;
import prefuse.data.Node;
import prefuse.visual.VisualItem;

/**
 * Holds all editor state for the one open ontology; myModel is replaced on every load, so
 * references taken from the old model are not carried over.
 */
public class MainController {
	private MainGUI myGUI;

	private MainModel myModel;

	private LoadGUI myLoadGUI;

	private SearchGUI myFindConceptsGUI;

	private AddPropertyDialog myPropertyDialog;

	/**
	 * Replaced by TreeDepthListener whenever the subsumption display is rebuilt, so
	 * expandAndFocusClass and simulateSubsumClick always go through the handler of the current
	 * display.
	 */
	private SubsumptionControlAdapter subsumController;

	private AggregationControlAdapter aggrController;

	/**
	 * Passed, together with controlWidget, to each rebuilt subsumption panel, so a depth change
	 * keeps the same panel options.
	 */
	private boolean legend = true;

	private boolean controlWidget = true;

	/**
	 * Raised by updateProgress and shown in the load progress bar; initEditor resets it to zero
	 * for each load.
	 */
	private int progressBarCounter;

	/**
	 * Set by TextAreaFocusListener while the comment field has focus; TextAreaListener counts a
	 * document change as a user edit only while one of the four field flags is true.
	 */
	private boolean commentTextAreaSelected = false;

	private boolean authorTextAreaSelected = false;

	private boolean referenceTextAreaSelected = false;

	private boolean labelTextAreaSelected = false;

	/**
	 * Per-focus edit marker: set on the first insert or remove while a field has focus, consumed
	 * and cleared in focusLost.
	 */
	private boolean somethingChanged = false;

	/**
	 * File-level dirty flag set through setSaveRequired; closeEditor and saveBeforeOpen prompt
	 * only while it is true.
	 */
	private boolean saveRequired = false;

	/**
	 * Class last chosen in the subsumption tree; metadata edits and the abstract combo box act on
	 * it, and it stays null until the first selection.
	 */
	private OntClass selectedClass;

	/**
	 * Looked up in initEditor by the main namespace plus a local name; it is null when the loaded
	 * ontology does not define that property, which setAnnotationText tolerates.
	 */
	private AnnotationProperty authorAnnotation;

	private AnnotationProperty referenceAnnotation;

	private AnnotationProperty abstractAnnotation;

	/**
	 * Navigation history in visit order, newest last; it is created anew by initEditor, so each
	 * loaded file starts with an empty history.
	 */
	private ArrayList<VisualItem> lastVisitedItems;

	/**
	 * Offset from the newest history entry, zero or negative: 0 means the newest item and -1 the
	 * one before it, and a fresh visit resets it to 0.
	 */
	private int lastVisitedItemsCounter = 0;

	private MouseEvent simulatedMouseClick;

	/**
	 * True only while RedoUndoButtonListener replays a history entry, so the replayed selection is
	 * not pushed onto the history again.
	 */
	private boolean redoUndoClick = false;

	/**
	 * Item whose "highlight" flag the tree handlers switch on and off; the subsumption handler and
	 * setHighlightedItem replace it.
	 */
	private VisualItem highlightedItem;

	private Thread loadThread;

	/**
	 * Bare file name of the open ontology, used for the window title and as the save target; "Save
	 * as" replaces it.
	 */
	private String owlFileName;

	/**
	 * Directory last loaded from, used as the file browser start and as the "Save as" folder;
	 * closeEditor writes it to the settings file.
	 */
	private String pathToOntologies;

	private String importedOntologyFile;

	private XmlWriter settingsWriter;

	private ItemListener abstractClassItemListener;

	private String author;

	/**
	 * Most recent paths first; opening through the browser or "Save as" moves the path to the
	 * front, and closeEditor writes the list back to the settings.
	 */
	private ArrayList<String> recentFiles;

	/**
	 * Copied from the sidebar menu toggle so that tree panels rebuilt later keep the same sidebar
	 * visibility.
	 */
	private boolean sideBarIsVisible = true;

	public MainController(String pathToOntologies, String importedOntologyFile,
			ArrayList<String> rf) {
		this.pathToOntologies = pathToOntologies;
		this.importedOntologyFile = importedOntologyFile;
		author = StartEditor.author;
		recentFiles = rf;
		// Fixed window size of 1400 by 900; no model exists yet, so the trees stay empty until a
		// file is loaded.
		myGUI = new MainGUI(1400, 900);
		// replayed by simulateSubsumClick until the first left click in the subsumption tree
		simulatedMouseClick = new MouseEvent(myGUI, MouseEvent.MOUSE_CLICKED, 1, MouseEvent.BUTTON1_MASK, 0, 0, 1, false);
		myLoadGUI = new LoadGUI(myGUI);
		myFindConceptsGUI = new SearchGUI(myGUI);
		myGUI.setMenuItemsListener(new MenuItemsListener());
		myGUI.setTextAreaListener(new TextAreaListener());
		myGUI.setTextAreaClickedListener(new TextAreaFocusListener());
		myGUI.setCloseFrameListener(new CloseWindowListener());
		myGUI.setSideBarCheckBoxMenuListener(new SideBarCheckBoxMenuListener());
		abstractClassItemListener = new AbstractClassComboBoxListener();
		myGUI.setAbstractComboBoxListener(abstractClassItemListener);
		myGUI.setDragNdropMenuListener(new DragNdropMenuListener());
		myLoadGUI.setCancelButtonListener(new LoadProcessCancelListener());
		myFindConceptsGUI.setOkActionListener(new FindConceptOKListener());
		myGUI.setBackButtonActionListener(new BackButtonListener());

		// The recent-files menu entries are added only when the settings provided at least one
		// path.
		if (recentFiles.size() > 0) {
			myGUI.addRecentMenuItems(recentFiles, new MenuItemsListener());
		}
		myGUI.setVisible(true);
	}

	// **************************************************************************
	// *************************** initializes the editor
	// **************************

	private void initEditor() {
		// Runs on the load thread, right after startLoading has created myModel; the progress bar
		// maximum comes from the model so updateProgress can count up to it.
		progressBarCounter = 0;
		myLoadGUI.getLoadOwlFilePB().setMaximum(
				myModel.getLoadProgressBarMax());
		final TreePanel subsumptionView = myModel.createSubsumptionView();
		final TreePanel aggregationView = myModel.createAggregationView();
		// the views are shown on the event thread, initEditor runs in the load thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				myGUI.getJSplitPane().setLeftComponent(subsumptionView);
				myGUI.getJSplitPane().setRightComponent(aggregationView);
			}
		});

		// Control adapters are installed after both views are built, so the model can attach them
		// to its displays.
		aggrController = new AggregationControlAdapter();
		myModel.setAggregationControlAdapter(aggrController);

		myModel.setSubsumTreeDepthListener(new TreeDepthListener());
		myModel.setAggrTreeDepthListener(new TreeDepthListener());

		myModel.setUndoButtonLitener(new RedoUndoButtonListener());
		myModel.setRedoButtonLitener(new RedoUndoButtonListener());

		subsumController = new SubsumptionControlAdapter();
		myModel.setSubsumptionControlAdapter(subsumController);

		// Each annotation is found by main URI plus local name; with a main URI of, say, "...#",
		// the author key is "...#author".
		authorAnnotation = myModel.getAllAnnotationProps()
				.get(myModel.getMainUri() + "author");
		abstractAnnotation = myModel
				.getAllAnnotationProps().get(
						myModel.getMainUri() + "abstractClass");
		referenceAnnotation = myModel
				.getAllAnnotationProps().get(
						myModel.getMainUri() + "reference");
		// The bar is forced to full because the number of updateProgress calls need not reach the
		// maximum exactly.
		myLoadGUI.getLoadOwlFilePB().setValue(
				myLoadGUI.getLoadOwlFilePB().getMaximum());

		// The history is reset here and not in the constructor, so each load starts navigation
		// from scratch.
		lastVisitedItems = new ArrayList<VisualItem>();

	}

	// **************************************************************************
	// *************************** Automatically pans to the defined OntClass
	// ****************

	private void autoPanAndZoom(VisualItem item, long sleepPeriod) {
		try {
			Thread.sleep(sleepPeriod);
		} catch (InterruptedException ie) {
			StartEditor.logger.error("InterruptedException in autoPanAndZoom. "
					+ ie.getMessage());
		}
		// Zoom factor that undoes the current scale: at scale 2 the factor is 0.5, and 2 × 0.5
		// gives 1; at scale 1 no zoom is run.
		double defaultScale = (1.0 / myModel.getSubsumptionTreeDisp().getScale());
		if (defaultScale != 1.0) {
			myModel.getSubsumptionTreeDisp().animateZoom(new Point(0, 0),
					defaultScale, 1);
		}
		// The item position is made relative to the current display offset, giving the point that
		// animatePanTo receives as its target.
		double centerItemX = (item.getX() - myModel.getSubsumptionTreeDisp()
				.getDisplayX());
		double centerItemY = (item.getY() - myModel.getSubsumptionTreeDisp()
				.getDisplayY());
		myModel.getSubsumptionTreeDisp().animatePanTo(
				new Point((int) centerItemX, (int) centerItemY), 1000L);
	}

	// **************************************************************************
	// *************************** closes the editor after saving all settings
	// ***************

	private void closeEditor() {
		settingsWriter = new XmlWriter(EditorConstants.XML_FILE, "settings");
		Element rootElement = settingsWriter.getRootElement();
		settingsWriter.addElement(rootElement, "ontologyPath", pathToOntologies);
		settingsWriter.addElement(rootElement, "importedOntologyFile",
				importedOntologyFile);
		settingsWriter.addElement(rootElement, "loggerLevel",
				StartEditor.loggerLevel);
		settingsWriter.addElement(rootElement, "logFile", StartEditor.logFileName);
		settingsWriter.addElement(rootElement, "author", author);
		settingsWriter.addElement(rootElement, "recent", recentFiles);
		settingsWriter.createFile();

		if (saveRequired) {
			int answer = myGUI.showSaveMessagDialog();
			// Answer 0 saves and then falls through to exit, answer 1 exits without saving, and
			// any other answer leaves the editor open.
			switch (answer) {
			case 0:
				myModel.getSaveit().saveToOwlFile(owlFileName);
			case 1:
				System.exit(0);
				break;
			}
		} else {
			System.exit(0);
		}
	}

	// **************************************************************************
	// *************************** prompts for save if user wants to open a new
	// owl file ******

	private void saveBeforeOpen() {
		if (saveRequired) {
			int answer = myGUI.showSaveMessagDialog();
			if (answer == 0) {
				myModel.getSaveit().saveToOwlFile(owlFileName);
				startLoading(true, "");
			} else if (answer == 1) {
				startLoading(true, "");
			}
		} else {
			startLoading(true, "");
		}
	}

	// **************************************************************************
	// *************************** starts loading the selected owl file
	// **********************

	private void startLoading(boolean showBrowser, String recentFile) {
		String fullPath = "";
		String directory = "";

		if (showBrowser) {
			InputBrowser owlBrowser = new InputBrowser("EN", myGUI);
			String startPath = "";
			// The browser starts in the last ontology folder, or in the parent directory "../"
			// when no folder is known yet.
			if (pathToOntologies.length() > 0) {
				startPath = pathToOntologies;
			} else {
				startPath = "../";
			}
			fullPath = owlBrowser.openFileBrowser(startPath, ".owl", true);
			owlFileName = owlBrowser.getFilename();
			directory = owlBrowser.getDirectory();
		} else {
			fullPath = recentFile;
			// Splits a recent path at its last slash: "/onto/a.owl" gives directory "/onto" and
			// file "a.owl"; with no slash after the first character, both keep their earlier
			// values.
			int lastSlash = fullPath.lastIndexOf("/");
			if (lastSlash > 0) {
				directory = fullPath.substring(0, lastSlash);
				owlFileName = fullPath.substring(lastSlash + 1);
			}
		}

		if (fullPath.length() > 0) {
			// A path that no longer exists shows an error dialog and leaves the open ontology and
			// the recent list as they were.
			if (new File(fullPath).exists()) {
				// Only browser picks are moved to the front of the recent list; reopening from the
				// recent menu keeps the order.
				if (showBrowser) {
					recentFiles.remove(fullPath);
					recentFiles.add(0, fullPath);
					myGUI.addRecentMenuItems(fullPath, new MenuItemsListener());
				}
				myGUI.resetEditor(owlFileName);
				myGUI.setFocusable(false);
				myGUI.setOtherCursor("wait");
				myLoadGUI.showWindow();
				myLoadGUI.setInfoTextPaneText("...", false);
				myLoadGUI.getLoadOwlFilePB().setValue(0);
				myLoadGUI.getLoadOwlFilePB().setString(owlFileName);
				// The folder is remembered before the model is built, so the model and later saves
				// use the newly chosen directory.
				pathToOntologies = directory;
				// The model is constructed on the calling thread; only building the views in
				// initEditor is moved to loadThread.
				myModel = new MainModel(fullPath, this, owlFileName, myGUI,
						pathToOntologies, importedOntologyFile);
				// initializes the editor views in a separate thread
				loadThread = new Thread(new Runnable() {
					public void run() {
						initEditor();
						// After loading, the UI is unlocked on the event thread and the dirty flag
						// is cleared, since loading itself is not an edit.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setSaveRequired(false);
								myLoadGUI.setVisible(false);
								myGUI.setFocusable(true);
								myGUI.setOtherCursor("default");
								myGUI.enDisableMetadataPanel(true);
								myGUI.enDisbleMenuItems(true);
							}
						});
					}
				});
				loadThread.start();
			} else {
				JOptionPane.showMessageDialog(null, "Can't find file '"
						+ fullPath + "'", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// **************************************************************************
	// *************************** adds a visual item to an ArrayList if it is
	// not already top of the list
	// **************

	private void addVisitedItem(VisualItem vi) {
		VisualItem lastItem = null;
		if (lastVisitedItems.size() > 0) {
			// Any visit that finds earlier history enables the back button, even when vi is a
			// duplicate and is not stored.
			myModel.getSubsumptionTreePanel().enDisAbleButtons("backward", true);
			lastItem = lastVisitedItems
					.get(lastVisitedItems.size() - 1);
			if (!(lastItem.equals(vi))) {
				lastVisitedItems.add(vi);
				lastVisitedItemsCounter = 0;
			}
		} else {
			lastVisitedItems.add(vi);
		}
	}

	// **************************************************************************
	// *************************** show the selected class in subsumption tree
	// and focus it **

	private void expandAndFocusClass(String uri, MouseEvent e) {
		if (e == null) {
			e = simulatedMouseClick;
		}
		VisualItem visItInSubsum = myModel.getSubsumptionTreeDisp()
				.getVisualtItem(uri);
		// The full selection handler runs first, which rebuilds the aggregation tree and may add a
		// history entry, and only then is the item focused and made visible.
		subsumController.itemClicked(visItInSubsum, e);
		visItInSubsum.setVisible(true);
		myModel.getSubsumptionTreeDisp().getFocusControl().itemClicked(
				visItInSubsum, e);
		// The pan runs only when the item ended up visible after focusing.
		if (visItInSubsum.isVisible()) {
			autoPanAndZoom(visItInSubsum, EditorConstants.PAN_SLEEP_PERIOD);
		}
	}

	// **************************************************************************
	// *************************** updates the metadata panel
	// ************************************

	public void updateClassDetail(OntClass oc) {
		myGUI.setClassInfoText("name", oc.getLocalName(), false);
		myGUI.setClassInfoText("uri", oc.getURI(), false);
		myGUI.setClassInfoText("comment", oc.getComment(null), false);
		myGUI.setClassInfoText("label", oc.getLabel(null), false);

		setAnnotationText(oc, authorAnnotation, "author");
		setAnnotationText(oc, referenceAnnotation, "reference");
		listSubOrSuperClassesInfo("super", oc);
		listSubOrSuperClassesInfo("sub", oc);

		if (oc.hasProperty(abstractAnnotation)) {
			RDFNode abstracClassValue = oc.getPropertyValue(abstractAnnotation);
			// Only the start of the text is tested, so a typed literal whose text begins with
			// "true" also counts as abstract.
			if (abstracClassValue.toString().startsWith("true")) {
				myGUI.setAbstractComboBox("true", abstractClassItemListener);
			} else {
				myGUI.setAbstractComboBox("false", abstractClassItemListener);
			}
		} else {
			myGUI.setAbstractComboBox("false", abstractClassItemListener);
		}
	}

	// **************************************************************************
	// *************************** lists the direct sub- or superclasses in the
	// metadata panel *********************

	private void listSubOrSuperClassesInfo(String subOrSuper,
			OntClass selectedClass) {
		ExtendedIterator<OntClass> allSubOrSuperClasses = null;
		if (subOrSuper.equals("super")) {
			allSubOrSuperClasses = selectedClass.listSuperClasses(true);
		} else if (subOrSuper.equals("sub")) {
			allSubOrSuperClasses = selectedClass.listSubClasses(true);
		}
		// The first call with a null list empties the button row before the new buttons are added.
		myGUI.addSubSuperButton(null, subOrSuper, null, true);
		ArrayList<OntClass> allSubOrSuper = new ArrayList<OntClass>();
		while (allSubOrSuperClasses.hasNext()) {
			OntClass tempClass = allSubOrSuperClasses.next();
			// Classes without a local name, such as anonymous restriction classes, get no button.
			if (tempClass.getLocalName() != null) {
				allSubOrSuper.add(tempClass);
			}
		}
		myGUI.addSubSuperButton(allSubOrSuper, subOrSuper,
				new SubOrSuperButtonLister(), false);
	}

	// **************************************************************************
	// *************************** gets the value of an annotation property and
	// updates the metadata panel field ***

	private void setAnnotationText(OntClass oc, AnnotationProperty ap,
			String textPaneName) {
		if (ap != null && oc.hasProperty(ap)) {
			myGUI.setClassInfoText(textPaneName, oc.getPropertyValue(ap)
					.toString(), false);
		} else {
			myGUI.setClassInfoText(textPaneName, "", false);
		}
	}

	// **************************************************************************
	// *************************** update the progress bar in the LoadGUI
	// **********************

	public void updateProgress() {
		progressBarCounter++;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				myLoadGUI.getLoadOwlFilePB().setValue(progressBarCounter);
			}
		});
	}

	// **************************************************************************
	// *************************** on any change in the editor the save_required
	// state is set
	// **************

	public void setSaveRequired(boolean state) {

		saveRequired = state;
		if (state) {
			myGUI.setGuiTitle(owlFileName + " *");
		} else {
			myGUI.setGuiTitle(owlFileName);
		}

		myGUI.enDisAbleMenuItem("saveMenuItem", "fileMenu", state);
		myGUI.enDisAbleMenuItem("saveAsMenuItem", "fileMenu", state);
	}

	// **************************************************************************
	// *************************** forwards a text that will be set in the
	// infoTextPane in the LoadGUI ***********

	public void forwardInfoTextPaneText(String text, boolean append) {
		myLoadGUI.setInfoTextPaneText(text, append);
	}

	// **************************************************************************
	// *************************** simulated click is a saved MouseEvent that is
	// used to simulate a click in the
	// subsumption tree
	public void simulateSubsumClick(VisualItem visItInSubsum) {
		if (visItInSubsum != null) {
			subsumController.itemClicked(visItInSubsum, simulatedMouseClick);
		}
	}

	// **************************************************************************
	// *************************** shows a dialog that allows the user to enter a
	// name for a new property **********************

	public String getNewPropertyDialog(HashMap<String, String> allClasses,
			HashMap<String, String> allAbstractClasses, String domainName) {
		if (domainName.length() > 0) {
			myPropertyDialog = new AddPropertyDialog(myGUI, allClasses,
					domainName, "Add new property", new SearchPropertyListener());
		} else if (allAbstractClasses != null) {
			myPropertyDialog = new AddPropertyDialog(myGUI, allClasses,
					allAbstractClasses, "Add new multiple property",
					new SearchPropertyListener());
		} else if (allClasses == null) {
			myPropertyDialog = new AddPropertyDialog(myGUI, domainName,
					"Add new data property", new SearchPropertyListener());
		}
		myPropertyDialog.setVisible(true);
		String existingClassName = myPropertyDialog.getExistingClassName();
		String newClassName = myPropertyDialog.getNewClassName();
		String datatype = myPropertyDialog.getDatatype();

		// On OK the result is the existing class name if given, else a new class name (created
		// first as a suspense class), else the datatype; cancel or all-empty input returns "".
		if (myPropertyDialog.isOk()) {
			if (existingClassName.length() > 0) {
				return existingClassName;
			} else if (newClassName.length() > 0) {
				myModel.addNewSuspenseClass(newClassName, myPropertyDialog
						.isMultipleProperty());
				return newClassName;
			} else if (datatype.length() > 0) {
				return datatype;
			}
		}
		return "";
	}

	// **************************************************************************
	// *************************** sets the cursor type
	// *

	public void setMouseCursor(String cursorType) {
		myGUI.setOtherCursor(cursorType);
	}

	public String getSuperClass(String classInFocus, double itemX,
			double itemY, ArrayList<OntClass> allClasses) {
		// The URI comes from whatever selection the SuperClassGUI reports after construction.
		SuperClassGUI superClassGUI = new SuperClassGUI(myGUI, classInFocus, itemX,
				itemY, allClasses);
		return superClassGUI.getSelectedURI();
	}

	// **************************************************************************
	// *************************** saves a reference to the highlighted
	// item to access it in other classes ************

	public void setHighlightedItem(VisualItem item) {
		highlightedItem = item;
	}

	// **************************************************************************
	// *************************** returns the loaded author string
	// ********************************

	public String getAuthor() {
		return author;
	}

	public Point getMainGuiLocation() {
		return myGUI.getGuiLocation();
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class AggregationControlAdapter extends ControlAdapter {
		public void itemClicked(VisualItem item, MouseEvent e) {
			// Data property nodes and nodes without a type are ignored.
			if (item.getString("type") != null
					&& item.getString("type").equals(EditorConstants.NODE_TYPE_CLASS)
					&& item.getBoolean("isDataProperty") == false) {
				// The aggregation panel is disabled and the wait cursor shown while the change
				// runs, and both are restored at the end.
				myGUI.getJSplitPane().getRightComponent().setEnabled(false);
				myGUI.setOtherCursor("wait");
				VisualItem visItInSubsum = myModel
						.getSubsumptionTreeDisp().getVisualtItem(
								item.getString("URI"));

				// A double click performs a full selection, rebuilding the aggregation tree around
				// that class; a single click only focuses the matching subsumption node and
				// highlights it.
				if (e.getClickCount() == 2) {
					subsumController.itemClicked(visItInSubsum, e);
					highlightedItem.setBoolean("highlight", false);
				} else {
					myModel.getSubsumptionTreeDisp().getFocusControl()
							.itemClicked(visItInSubsum, e);
					highlightedItem.setBoolean("highlight", true);
				}
				visItInSubsum.setVisible(true);
				myModel.getSubsumptionTreeDisp().getVisualization().run(
						"repaint");
				// Auto-pan is limited to left clicks; the history entry is recorded for every
				// handled click.
				if (visItInSubsum.isVisible()
						&& SwingUtilities.isLeftMouseButton(e)) {
					autoPanAndZoom(visItInSubsum, 700L);
				}
				addVisitedItem(visItInSubsum);
				myGUI.setOtherCursor("default");
				myGUI.getJSplitPane().getRightComponent().setEnabled(true);
			}
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class SubsumptionControlAdapter extends ControlAdapter {
		public void itemClicked(VisualItem item, MouseEvent e) {
			// Every left click is kept as the event to replay later from search results, history
			// and sub/superclass buttons.
			if (SwingUtilities.isLeftMouseButton(e))
				simulatedMouseClick = e;
			myGUI.setFocusLost();
			// Only left clicks on tree nodes change the selection; other items or buttons just
			// clear field focus.
			if (item.getGroup().equals(EditorConstants.TREE_NODES)
					&& SwingUtilities.isLeftMouseButton(e)) {
				myGUI.getJSplitPane().getLeftComponent().setEnabled(false);
				myGUI.setOtherCursor("wait");

				// The same URI is looked up in both ontology models, because the two trees are
				// backed by separate models.
				selectedClass = myModel.getSubsumptionOntModel()
						.getOntClass(item.getString("URI"));
				OntClass selectedClassInAggrModel = myModel
						.getAggregationOntModel().getOntClass(
								item.getString("URI"));

				if (highlightedItem != null) {
					highlightedItem.setBoolean("highlight", false);
				}
				// The current aggregation depth is carried over, so the rebuilt tree keeps the
				// depth the user chose.
				int oldTreeDepth = myModel.getAggregationTreeDisp()
						.getTreeDepth();

				myModel.getAggregationTreeConverter()
						.createObjectPropertyTree(selectedClassInAggrModel,
								myModel.getClassIsDomainOf(),
								myModel.getImportedUris());
				myModel.setAggregationTreeDisp(new TreeDisplay(myModel
						.getAggregationTreeConverter().getTree(), EditorConstants.AGGR_LEVEL_DISTANCE,
						EditorConstants.AGGR_SIBLING_DISTANCE,
						myModel, oldTreeDepth));
				myModel.getAggregationTreeDisp().addControlListener(
						new AggregationControlAdapter());
				myModel.setAggregationTreePanel(new TreePanel(myModel
						.getAggregationTreeDisp(), false, false, true, false,
						false, "aggregation", oldTreeDepth, sideBarIsVisible));
				myModel
						.setAggrTreeDepthListener(new TreeDepthListener());

				// The divider position is saved and restored around replacing the right component,
				// keeping the split where the user left it.
				int deviderLocation = myGUI.getJSplitPane()
						.getDividerLocation();
				myGUI.getJSplitPane().setRightComponent(
						myModel.getAggregationTreePanel());
				myGUI.getJSplitPane().setDividerLocation(deviderLocation);

				Node rootNode = myModel.getAggregationTreeConverter().getTree()
						.getRoot();
				OntClass rootOntClass = myModel.getAggregationOntModel()
						.getOntClass(rootNode.getString("URI"));
				// When the aggregation root is a range class, a back button is placed on the
				// display; BackButtonListener steps the model back from there.
				if (myModel.classIsRange(rootOntClass)) {
					myModel
							.getAggregationTreeDisp()
							.getVisualization()
							.getDisplay(0)
							.add(myGUI.createBackButton(
									myModel.getAggregationTreeDisp()
											.getHeight()));
				}

				highlightedItem = item;
				// The root row and imported-ontology classes are shown read-only.
				if (item.getRow() == 0
						|| item.getBoolean("isImportedOntology")) {
					myGUI.enDisableEditableField(false);
				} else {
					myGUI.enDisableEditableField(true);
				}
				updateClassDetail(selectedClass);
				if (e == null) {
					autoPanAndZoom(item, 50L);
				} else if (e.getClickCount() == 2) {
					autoPanAndZoom(item, 50L);
				}
				// Skipped while a history entry is replayed, so back and forward do not grow the
				// history.
				if (redoUndoClick == false) {
					addVisitedItem(item);
				}
				myGUI.setOtherCursor("default");
				myGUI.getJSplitPane().getLeftComponent().setEnabled(true);
			}
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class TreeDepthListener implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			// Acts on every state change that is not SELECTED, so one depth change rebuilds the
			// tree only once.
			if (e.getStateChange() != ItemEvent.SELECTED) {
				JComponent eventSource = (JComponent) e.getSource();
				if (eventSource.getName().equals("subsumption")) {
					int selectedTreeDepth = myModel
							.getSubsumptionTreePanel().getSelectedTreeDepth();
					TreeDisplay newTreeDisplay = new TreeDisplay(myModel
							.getSubsumptionTree(), selectedTreeDepth, myModel
							.getAllClassNames(), myModel);
					// A fresh adapter replaces subsumController, so later simulated clicks go to
					// the handler of the new display.
					subsumController = new SubsumptionControlAdapter();
					newTreeDisplay.addControlListener(subsumController);
					myModel
							.setSubsumptionTreeDisp(newTreeDisplay);
					myModel
							.setSubsumptionTreePanel(new TreePanel(newTreeDisplay, legend,
							controlWidget, true, false, true, "subsumption", EditorConstants.DEFAULT_TREE_DEPTH,
							sideBarIsVisible));

					// The panel is built with the default depth and then set to the chosen one;
					// the new depth listener is added only afterwards, so that setting cannot
					// reach it.
					myModel.getSubsumptionTreePanel()
							.setSelectedTreeDepth(selectedTreeDepth);
					myModel.getSubsumptionTreePanel().setTreeDepthListener(
							new TreeDepthListener());
					// The new panel has its own history buttons, so the back/forward listeners are
					// attached again.
					myModel.setUndoButtonLitener(new RedoUndoButtonListener());
					myModel.setRedoButtonLitener(new RedoUndoButtonListener());

					int deviderLocation = myGUI.getJSplitPane()
							.getDividerLocation();
					myGUI.getJSplitPane().setLeftComponent(
							myModel.getSubsumptionTreePanel());
					myGUI.getJSplitPane().setDividerLocation(deviderLocation);

				} else if (eventSource.getName().equals("aggregation")) {
					int selectedTreeDepth = myModel
							.getAggregationTreePanel().getSelectedTreeDepth();
					TreeDisplay newTreeDisplay = new TreeDisplay(myModel
							.getAggregationTreeConverter().getTree(), EditorConstants.AGGR_LEVEL_DISTANCE,
							EditorConstants.AGGR_SIBLING_DISTANCE, myModel, selectedTreeDepth);
					aggrController = new AggregationControlAdapter();
					newTreeDisplay.addControlListener(aggrController);
					myModel.setAggregationTreeDisp(newTreeDisplay);
					myModel.setAggregationTreePanel(new TreePanel(newTreeDisplay,
							false, false, true, false, false, "aggregation", EditorConstants.DEFAULT_TREE_DEPTH,
							sideBarIsVisible));
					myModel.getAggregationTreePanel().setSelectedTreeDepth(
							selectedTreeDepth);
					myModel.getAggregationTreePanel().setTreeDepthListener(
							new TreeDepthListener());

					int deviderLocation = myGUI.getJSplitPane()
							.getDividerLocation();
					myGUI.getJSplitPane().setRightComponent(
							myModel.getAggregationTreePanel());
					myGUI.getJSplitPane().setDividerLocation(deviderLocation);
				}
			}
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class SubOrSuperButtonLister implements ActionListener {

		/**
		 * The action command carries the URI of the sub- or superclass whose button was pressed.
		 */
		public void actionPerformed(ActionEvent e) {
			expandAndFocusClass(e.getActionCommand(), simulatedMouseClick);
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class TextAreaListener implements DocumentListener {
		/**
		 * Counts a change only while one of the four metadata fields has focus; changes made while
		 * none has focus are ignored.
		 */
		public void insertUpdate(DocumentEvent e) {
			if (somethingChanged == false
					&& (commentTextAreaSelected || authorTextAreaSelected
							|| referenceTextAreaSelected || labelTextAreaSelected)) {
				somethingChanged = true;
			}
		}

		public void removeUpdate(DocumentEvent e) {
			if (somethingChanged == false
					&& (commentTextAreaSelected || authorTextAreaSelected
							|| referenceTextAreaSelected || labelTextAreaSelected)) {
				somethingChanged = true;
			}
		}

		public void changedUpdate(DocumentEvent e) {
			// needed for event listener but doesn't fire for plain text fields
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class TextAreaFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			if (e.getComponent().getName().equals("comment")) {
				commentTextAreaSelected = true;
			} else if (e.getComponent().getName().equals("author")) {
				authorTextAreaSelected = true;
			} else if (e.getComponent().getName().equals("reference")) {
				referenceTextAreaSelected = true;
			} else if (e.getComponent().getName().equals("label")) {
				labelTextAreaSelected = true;
			}
		}

		public void focusLost(FocusEvent e) {
			// Commits only if text changed during this focus; the field name decides the target:
			// comment and label are set with no language tag, author and reference as annotations
			// through the model.
			if (somethingChanged) {

				String alteredComponentName = e.getComponent().getName();
				String alteredText = myGUI
						.getClassInfoText(alteredComponentName);

				if (alteredComponentName.equals("comment")) {
					selectedClass.setComment(alteredText, null);
				} else if (alteredComponentName.equals("author")) {
					myModel.annotateClass(alteredText, selectedClass, "author");
				} else if (alteredComponentName.equals("reference")) {
					myModel.annotateClass(alteredText, selectedClass,
							"reference");
				} else if (alteredComponentName.equals("label")) {
					selectedClass.setLabel(alteredText, null);
				}

				// The change is registered with the save helper and the file is marked dirty.
				myModel.getSaveit().registerChange(selectedClass,
						alteredComponentName);
				setSaveRequired(true);

			}
			if (e.getComponent().getName().equals("comment")) {
				commentTextAreaSelected = false;
			} else if (e.getComponent().getName().equals("author")) {
				authorTextAreaSelected = false;
			} else if (e.getComponent().getName().equals("reference")) {
				referenceTextAreaSelected = false;
			} else if (e.getComponent().getName().equals("label")) {
				labelTextAreaSelected = false;
			}
			// Cleared after each focus loss, so the next field starts with no pending edit.
			somethingChanged = false;
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class MenuItemsListener implements ActionListener {
		private boolean isVisible = true;
		private boolean saveCanceled = false;

		public void actionPerformed(ActionEvent e) {
			JComponent listenerSource = (JComponent) e.getSource();
			String sourceName = listenerSource.getName();
			saveCanceled = false;

			// "Save as" asks for a bare name, appends ".owl", places it in the current ontology
			// folder and puts it first in the recent list; an empty or cancelled name skips the
			// save.
			if (sourceName.equals("saveAsMenuItem")) {
				String filename = JOptionPane
						.showInputDialog(
								myGUI.getMainGUI(),
								"Please enter name of the ontology file:\n(existing files will be overwritten!)",
								"Enter filename", JOptionPane.PLAIN_MESSAGE);

				if (filename != null && filename.length() > 0) {
					owlFileName = filename + ".owl";
					String newFullPath = pathToOntologies + "/" + owlFileName;
					recentFiles.remove(newFullPath);
					recentFiles.add(0, newFullPath);
					myGUI.addRecentMenuItems(newFullPath,
							new MenuItemsListener());
					saveCanceled = false;
				} else {
					saveCanceled = true;
				}
			}

			// Both save items reach this branch because their names begin with "save"; the dirty
			// flag is cleared only when saving reports success.
			if (sourceName.startsWith("save") && !saveCanceled) {
				boolean successfullySaved = myModel.getSaveit()
						.saveToOwlFile(owlFileName);
				if (successfullySaved) {
					setSaveRequired(false);
				}
			}
			if (sourceName.equals("closeMenuItem")) {
				closeEditor();
			}
			if (sourceName.equals("openMenuItem")) {
				saveBeforeOpen();
			}
			// The sidebar toggle state lives in this listener instance and is copied to
			// sideBarIsVisible, so rebuilt panels follow it.
			if (sourceName.equals("sidebarMenuItem")) {
				if (isVisible) {
					isVisible = false;
				} else {
					isVisible = true;
				}
				sideBarIsVisible = isVisible;
				myModel
						.getSubsumptionTreePanel().showSideBar(isVisible);
				myModel.getAggregationTreePanel()
						.showSideBar(isVisible);
			}

			if (sourceName.equals("authorSettingMenuItem")) {
				String newAuthor = (String) JOptionPane.showInputDialog(
						myGUI, "Enter or change author name:",
						"Author setting", JOptionPane.PLAIN_MESSAGE,
						UIManager.getIcon("OptionPane.questionIcon"), null,
						author);
				// A cancelled dialog returns null and keeps the earlier author.
				if (newAuthor != null) {
					author = newAuthor;
				}
			}

			// Recent-file items carry the full path as their action command and load without the
			// browser.
			if (sourceName.equals("recentFile")) {
				JMenuItem source = (JMenuItem) listenerSource;
				startLoading(false, source.getActionCommand());
			}

			if (sourceName.equals("findConcept")) {
				// Property search is turned off, so FindConceptOKListener focuses the chosen class
				// in the tree.
				myFindConceptsGUI.setPropertySearch(false);
				myFindConceptsGUI.showWindow(myModel.getAllOntClasses(),
						myGUI, myModel.getSubsumptionOntModel());
			}
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class RedoUndoButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			VisualItem tempItem = null;
			if (e.getActionCommand().equals("backward")) {
				lastVisitedItemsCounter--;
				myModel.getSubsumptionTreePanel().enDisAbleButtons("forward", true);
			}
			if (e.getActionCommand().equals("forward")) {
				lastVisitedItemsCounter++;
				myModel.getSubsumptionTreePanel().enDisAbleButtons("backward", true);
			}
			int arrayListIndex = lastVisitedItems.size()
					+ lastVisitedItemsCounter - 1;
			// An index outside the list undoes the offset step, so repeated presses at either end
			// leave the offset in range.
			if (arrayListIndex > -1
					&& arrayListIndex < lastVisitedItems.size()) {
				tempItem = lastVisitedItems.get(arrayListIndex);
				redoUndoClick = true;
				expandAndFocusClass(tempItem.getString("URI"), null);
				redoUndoClick = false;
			} else {
				if (e.getActionCommand().equals("backward")) {
					lastVisitedItemsCounter++;
				}
				if (e.getActionCommand().equals("forward")) {
					lastVisitedItemsCounter--;
				}
			}
			// The back button is disabled at the oldest entry and the forward button at the
			// newest.
			if (arrayListIndex == 0) {
				myModel.getSubsumptionTreePanel().enDisAbleButtons("backward", false);
			}
			if (arrayListIndex == lastVisitedItems.size() - 1) {
				myModel.getSubsumptionTreePanel().enDisAbleButtons("forward", false);
			}
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class CloseWindowListener extends WindowAdapter implements WindowListener {
		public void windowActivated(WindowEvent arg0) {
		}

		public void windowClosed(WindowEvent arg0) {
		}

		public void windowClosing(WindowEvent e) {
			closeEditor();
		}

		public void windowDeactivated(WindowEvent arg0) {
		}

		public void windowDeiconified(WindowEvent arg0) {
		}

		public void windowIconified(WindowEvent arg0) {
		}

		public void windowOpened(WindowEvent arg0) {
		}

	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class SideBarCheckBoxMenuListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			JCheckBoxMenuItem tempCbmi = (JCheckBoxMenuItem) ae.getSource();
			myModel.getSubsumptionTreePanel().showHideSidebarComponents(
					tempCbmi.getName(), tempCbmi.isSelected());
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class LoadProcessCancelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.exit(0);
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class AbstractClassComboBoxListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.DESELECTED) {
				@SuppressWarnings("unchecked")
				JComboBox<String> tempCB = (JComboBox<String>) e.getSource();

				// Ignored before any class has been selected.
				if (selectedClass != null) {
					myModel.changeAbstractState(tempCB.getSelectedItem()
							.toString(), selectedClass);
					setSaveRequired(true);
				}
			}
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class DragNdropMenuListener implements ActionListener {
		boolean activated = false;

		public void actionPerformed(ActionEvent ae) {
			activated = myModel.getSubsumptionTreeDisp().activateDragNdop(
					activated);
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class FindConceptOKListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			myFindConceptsGUI.setOtherCursor("wait");
			OntClass selectedClass = myFindConceptsGUI.getSelectedClass();
			if (selectedClass != null
					&& !selectedClass.getURI().equals(
							EditorConstants.DUMMY_URI)) {
				// In property search the class name goes into the open property dialog; otherwise
				// the class is focused in the tree.
				if (myFindConceptsGUI.isPropertySearch()) {
					myPropertyDialog.setSelectedClass(selectedClass
							.getLocalName());
				} else {
					// A new left click with the search window as source replaces the stored click
					// and drives the focus.
					simulatedMouseClick = new MouseEvent(myFindConceptsGUI,
							MouseEvent.MOUSE_CLICKED, 1, MouseEvent.BUTTON1_MASK, 0, 0, 1, false);
					expandAndFocusClass(selectedClass.getURI(),
							simulatedMouseClick);
				}
				myFindConceptsGUI.setVisible(false);
				myFindConceptsGUI.dispose();
			}
			myFindConceptsGUI.setOtherCursor("default");
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class SearchPropertyListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			myFindConceptsGUI.setPropertySearch(true);
			if (myPropertyDialog.isMultipleProperty()) {
				myFindConceptsGUI.showWindow(myModel
						.getAllAbstractClasses(), myGUI, myModel
						.getSubsumptionOntModel());
			} else {
				myFindConceptsGUI.showWindow(myModel.getAllOntClasses(),
						myGUI, myModel.getSubsumptionOntModel());
			}
		}
	}

	// **************************************************************************
	// *************************** Inner listener
	// **********************************************************

	class BackButtonListener implements ActionListener {
		/**
		 * Delegates to the model; the button is placed on the aggregation display by the
		 * subsumption selection handler.
		 */
		public void actionPerformed(ActionEvent ae) {
			myModel.stepBack();
		}
	}

}
