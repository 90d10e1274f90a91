/*
 * Drives the running editor through EditorFixture the way a user would, and checks the concept
 * tree, the aggregation tree, the metadata panel and navigation after the test ontology is loaded.
 * Each test keeps its fixture in f, which starts the editor on a temporary copy of the ontology.
 * Clicks and mouse events are sent on the Swing event thread, and settle then waits for the filter
 * and animate activities to end before any assertion. tearDown drops a System.exit trap and closes
 * every window so the next test begins with a fresh editor.
 */
package de.evromex.semanco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.vocabulary.XSD;

import de.evromex.semanco.gui.LoadGUI;
import de.evromex.semanco.gui.TreeDisplay;
import de.evromex.semanco.gui.TreePanel;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import prefuse.Visualization;
import prefuse.data.Node;
import prefuse.visual.VisualItem;

/**
 * Opening an ontology, the concept tree, the aggregation view and the navigation.
 */
public class ConceptViewTest {

	/**
	 * Set by each test; it stays null if creating the fixture threw, which is why tearDown checks
	 * it.
	 */
	private EditorFixture f;

	/**
	 * Runs after each test, even a failing one. releaseExit comes first so a SecurityManager
	 * installed by trapExit does not outlive the test. dispose then closes every window in the
	 * JVM, not only this fixture's.
	 */
	@After
	public void tearDown() {
		EditorFixture.releaseExit();
		if (f != null) {
			f.dispose();
		}
	}

	/**
	 * True when the concept's tree node is in the focus group of the concept display, which is how
	 * the tests see which concept the editor selected.
	 */
	private boolean isFocused(String name) throws Exception {
		return f.concepts().getVisualization().getFocusGroup(Visualization.FOCUS_ITEMS)
				.containsTuple(f.concept(name));
	}

	/**
	 * Name of the root of the aggregation tree built by the model's converter, that is, the
	 * concept the aggregation view is showing.
	 */
	private String aggregationRoot() throws Exception {
		return f.model().getAggregationTreeConverter().getTree().getRoot().getString("name");
	}

	@Test
	public void openShowsTheConceptTreeAndAnEmptyAggregationView() throws Exception {
		f = new EditorFixture().start();
		// The file chooser is modal and would block onEdt until it closed, so the menu item is
		// clicked with clickNamedLater and the dialog is awaited.
		f.clickNamedLater("openMenuItem");
		final JFileChooser chooser = EditorFixture.find(EditorFixture.waitForWindow("Open file"), JFileChooser.class,
				null);
		// The chooser must be changed on the event thread; approveSelection closes the dialog so
		// the load can begin.
		EditorFixture.onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(f.owlFile);
				chooser.approveSelection();
			}
		});
		// waitUntilLoaded joins the controller's loadThread, so the test polls until that field is
		// set rather than joining null before the load has started.
		while (EditorFixture.get(f.controller, "loadThread") == null) {
			Thread.sleep(50);
		}
		f.waitUntilLoaded();

		assertTrue(f.gui.getJSplitPane().getLeftComponent() instanceof TreePanel);
		assertEquals("Thing", f.model().getSubsumptionTree().getRoot().getString("name"));
		for (String name : new String[] { "Building", "Room", "Window", "Energy_System", "Office_Building" }) {
			assertTrue(name, f.concept(name).isVisible());
		}
		// Before any concept is selected, the aggregation display must hold two tree nodes: the
		// count minus one gives 1.
		assertEquals(1, f.properties().getVisualization().getVisualGroup(EditorConstants.TREE_NODES)
				.getTupleCount() - 1);
		// The recentFiles list the fixture handed to the controller must have the opened path
		// first.
		assertEquals(f.owlFile.getPath(), f.recentFiles.get(0));
		assertEquals(EditorConstants.GUI_TITLE + " - building.owl", f.gui.getTitle());

		// The load dialog is read from its private field. It must be hidden again but still hold
		// the log text and a full progress bar.
		LoadGUI load = EditorFixture.get(f.controller, "myLoadGUI");
		assertFalse(load.isShowing());
		assertTrue(EditorFixture.find(load, JTextArea.class, null).getText()
				.contains("...finished detecting inferred property ranges."));
		JProgressBar progress = load.getLoadOwlFilePB();
		assertEquals("building.owl", progress.getString());
		assertEquals(progress.getMaximum(), progress.getValue());
		// Cancel on the load dialog ends in System.exit, so the exit is trapped first; otherwise
		// it would stop the test JVM. tearDown releases the trap.
		EditorFixture.trapExit();
		EditorFixture.clickButton(load, "Cancel");
		assertTrue(EditorFixture.exitCalled);
	}

	@Test
	public void openRecentLoadsTheOntology() throws Exception {
		f = EditorFixture.opened();
		assertTrue(f.concept("Heating_System").isVisible());
		// Location comes from the imported ontology and carries that flag.
		assertTrue(f.concept("Location").getBoolean("isImportedOntology"));
	}

	@Test
	public void selectingAConceptShowsItsMetadataAndItsAggregation() throws Exception {
		f = EditorFixture.opened();
		f.select("Building");
		assertEquals("Building", f.gui.getClassInfoText("name"));
		assertEquals(EditorFixture.NS + "Building", f.gui.getClassInfoText("uri"));
		assertEquals("A construction with a roof and walls.", f.gui.getClassInfoText("comment"));
		assertEquals("Alex Example", f.gui.getClassInfoText("author"));
		assertEquals("ISO 6707", f.gui.getClassInfoText("reference"));
		assertEquals("building", f.gui.getClassInfoText("label"));
		// find compares button text exactly, so these strings must equal the underlined HTML
		// labels the editor builds for super and sub concept links.
		assertNotNull(EditorFixture.find(f.gui, JButton.class, "<html><u>Thing</u><html>"));
		assertNotNull(EditorFixture.find(f.gui, JButton.class, "<html><u>Office_Building</u><html>"));
		assertEquals("Building", aggregationRoot());
		JTextArea comment = EditorFixture.find(f.gui, JTextArea.class, "comment");
		// The comment area is editable for a concept of this ontology, but not for Thing or for
		// Location from the imported ontology.
		assertTrue(comment.isEditable());

		f.select("Thing");
		assertFalse(comment.isEditable());
		f.select("Location");
		assertFalse(comment.isEditable());
	}

	@Test
	public void aggregationViewShowsPropertiesAndSelectsConcepts() throws Exception {
		f = EditorFixture.opened();
		f.select("Building");
		assertTrue(f.property("Heating_System").isVisible());
		assertTrue(f.property("Cooling_System").isVisible());
		assertTrue(f.property("decimal").getBoolean("isDataProperty"));
		// The cycle back to Building appears as a node of its own, named with the *loop* suffix.
		assertNotNull(f.property("Building *loop*"));
		List<String> labels = new ArrayList<String>();
		// Edge labels are gathered from the decorator group, because the property names show there
		// and not on the nodes.
		Iterator<?> decorators = f.properties().getVisualization().items(EditorConstants.EDGE_DECORATORS);
		while (decorators.hasNext()) {
			labels.add(((VisualItem) decorators.next()).getString(VisualItem.LABEL));
		}
		assertTrue(labels.contains("hasRoom"));
		assertTrue(labels.contains("hasEnergy_System"));

		// A single click in the aggregation view focuses the concept in the concept tree and keeps
		// the aggregation root. The double click below re-roots the view on Room.
		f.click(f.properties(), f.property("Room"), MouseEvent.BUTTON1, 1);
		assertTrue(isFocused("Room"));
		assertEquals("Building", aggregationRoot());

		f.click(f.properties(), f.property("Room"), MouseEvent.BUTTON1, 2);
		assertEquals("Room", aggregationRoot());
		// With a null text, find returns the first JButton in the aggregation display. Here that
		// is the back button, which puts Building back as root.
		final JButton back = EditorFixture.find(f.properties(), JButton.class, null);
		EditorFixture.onEdt(new Runnable() {
			public void run() {
				back.doClick();
			}
		});
		f.settle();
		assertEquals("Building", aggregationRoot());
	}

	@Test
	public void abstractRangeExpandsTheConcreteSubConceptsAfterAnAbstractOne() throws Exception {
		String ns = EditorFixture.NS;
		// Solar_System comes first of the sub concepts of Energy_System
		f = EditorFixture.openedWith("<owl:Class rdf:about=\"" + ns + "Solar_System\"><rdfs:subClassOf rdf:resource=\""
				+ ns + "Energy_System\"/><abstractClass>true</abstractClass></owl:Class><owl:DatatypeProperty rdf:about=\""
				+ ns + "coolingValue\"><rdfs:domain rdf:resource=\"" + ns + "Cooling_System\"/><rdfs:range rdf:resource=\""
				+ XSD.decimal.getURI() + "\"/></owl:DatatypeProperty>");
		// Solar_System is abstract, yet the tree must still list it and carry on to
		// Cooling_System, whose one child comes from the added coolingValue property.
		f.select("Building");
		assertNotNull(f.property("Solar_System"));
		assertEquals(1, ((Node) f.property("Cooling_System").getSourceTuple()).getChildCount());
	}

	@Test
	public void subConceptLinkSelectsTheSubConceptAfterARightClick() throws Exception {
		f = EditorFixture.opened();
		f.select("Building");
		// The right click on Building comes before the link is pressed; the link must still select
		// and focus Office_Building afterwards.
		f.click(f.concepts(), f.concept("Building"), MouseEvent.BUTTON3, 1);
		final JButton link = EditorFixture.find(f.gui, JButton.class, "<html><u>Office_Building</u><html>");
		EditorFixture.onEdt(new Runnable() {
			public void run() {
				link.doClick();
			}
		});
		f.settle();
		assertEquals("Office_Building", f.gui.getClassInfoText("name"));
		assertTrue(isFocused("Office_Building"));
	}

	@Test
	public void doubleClickPansToTheConcept() throws Exception {
		f = EditorFixture.opened();
		for (String name : new String[] { "Thing", "Room" }) {
			// A count of 2 makes click send two press, release and click series, with click counts
			// 1 and 2.
			f.click(f.concepts(), f.concept(name), MouseEvent.BUTTON1, 2);
			// The pan is animated, and this pause lets it end before the position is read.
			Thread.sleep(1500);
			Point2D p = EditorFixture.onScreen(f.concepts(), f.concept(name));
			// Passes when the item's centre lies within a quarter of the width from the middle.
			// For an 800 pixel wide display that is 400 plus or minus 200.
			assertEquals(name, f.concepts().getWidth() / 2, p.getX(), f.concepts().getWidth() / 4);
			assertEquals(name, f.concepts().getHeight() / 2, p.getY(), f.concepts().getHeight() / 4);
		}
	}

	@Test
	public void backAndForwardStepThroughVisitedConcepts() throws Exception {
		f = EditorFixture.opened();
		f.select("Building");
		f.select("Room");
		final JButton back = EditorFixture.find(f.model().getSubsumptionTreePanel(), JButton.class, "< back");
		final JButton forward = EditorFixture.find(f.model().getSubsumptionTreePanel(), JButton.class, "forward >");
		// After Building and then Room, one step back reaches Building and disables back, since
		// there is nothing earlier.
		press(back);
		assertEquals("Building", f.gui.getClassInfoText("name"));
		assertFalse(back.isEnabled());
		press(forward);
		assertEquals("Room", f.gui.getClassInfoText("name"));
		assertFalse(forward.isEnabled());

		// the concept tree at a new depth keeps the buttons working
		f.model().getSubsumptionTreePanel().setSelectedTreeDepth(3);
		f.settle();
		f.select("Window");
		// The button is looked up again rather than reusing back. History from before the depth
		// change must still lead to Room.
		press(EditorFixture.find(f.model().getSubsumptionTreePanel(), JButton.class, "< back"));
		assertEquals("Room", f.gui.getClassInfoText("name"));
	}

	/**
	 * doClick has no effect on a disabled button, so enabled is checked first; otherwise a later
	 * assertion would see stale state.
	 */
	private void press(final JButton button) throws Exception {
		assertTrue(button.isEnabled());
		EditorFixture.onEdt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		f.settle();
	}

	@Test
	public void findConceptSelectsTheChosenConcept() throws Exception {
		f = EditorFixture.opened();
		// The search dialog is modal, hence clickNamedLater and waitForWindow.
		f.clickNamedLater("findConcept");
		Window search = EditorFixture.waitForWindow("Search for concepts");
		EditorFixture.find(search, JTextField.class, null).setText("build");
		@SuppressWarnings("unchecked")
		final JList<Object> list = EditorFixture.find(search, JList.class, null);
		List<Object> found = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			found.add(list.getModel().getElementAt(i));
		}
		// first the names starting with it, then the names containing it
		assertEquals("Building", found.get(0));
		// The underscore entry is a separator in the list. Office_Building only contains "build"
		// and does not start with it, so it must come after the separator.
		assertTrue(found.indexOf("Office_Building") > found.indexOf("______________________________"));
		list.setSelectedIndex(found.indexOf("Office_Building"));
		EditorFixture.clickButton(search, "OK");
		f.settle();
		assertFalse(search.isShowing());
		assertEquals("Office_Building", f.gui.getClassInfoText("name"));
	}

	@Test
	public void viewMenuShowsAndHidesTheSidebarAndChangesTheTree() throws Exception {
		f = EditorFixture.opened();
		TreePanel panel = f.model().getSubsumptionTreePanel();
		JCheckBoxMenuItem legend = EditorFixture.find(f.gui.getJMenuBar(), JCheckBoxMenuItem.class,
				"legendCheckBoxMenuItem");
		// The legend is the first JLabel in the panel, and turning the legend item off hides it.
		assertTrue(EditorFixture.find(panel, JLabel.class, null).isShowing());
		f.clickNamed("legendCheckBoxMenuItem");
		assertFalse(legend.isSelected());
		assertFalse(EditorFixture.find(panel, JLabel.class, null).isShowing());

		// The sidebar item toggles, and the second click brings back the combo boxes used below.
		f.clickNamed("sidebarMenuItem");
		assertFalse(EditorFixture.find(panel, JComboBox.class, "subsumption").isShowing());
		assertFalse(EditorFixture.find(f.model().getAggregationTreePanel(), JComboBox.class, "aggregation")
				.isShowing());
		f.clickNamed("sidebarMenuItem");

		@SuppressWarnings("unchecked")
		final JComboBox<String> orientation = EditorFixture.find(panel, JComboBox.class, null);
		EditorFixture.onEdt(new Runnable() {
			public void run() {
				orientation.setSelectedItem("top to bottom");
			}
		});
		f.settle();
		// With top to bottom, the root Thing sits above Building, since a smaller y is higher on
		// screen.
		assertTrue(f.concept("Thing").getY() < f.concept("Building").getY());

		f.model().getSubsumptionTreePanel().setSelectedTreeDepth(1);
		f.settle();
		// concepts() is read again after the depth change rather than kept from before.
		TreeDisplay newDisplay = f.concepts();
		assertEquals(1, newDisplay.getTreeDepth());
		assertFalse(f.concept("Office_Building").isVisible());

		f.select("Building");
		// At aggregation depth 1, Room, a direct part of Building, stays visible and the deeper
		// decimal node is hidden.
		f.model().getAggregationTreePanel().setSelectedTreeDepth(1);
		f.settle();
		assertEquals(1, f.properties().getTreeDepth());
		assertTrue(f.property("Room").isVisible());
		assertFalse(f.property("decimal").isVisible());
	}

	@Test
	public void dragAndDropMovesConceptsOnlyWhenSwitchedOn() throws Exception {
		f = EditorFixture.opened();
		VisualItem room = f.concept("Room");
		double x = room.getX();
		f.clickNamed("Drag and Drop");
		drag(room);
		// More than 50 pixels of movement counts as moved; the drag shifts the item 100 to the
		// right.
		assertTrue(Math.abs(room.getX() - x) > 50);

		// The second click turns drag and drop off again, so the same drag must leave x within
		// 0.1.
		f.clickNamed("Drag and Drop");
		x = room.getX();
		drag(room);
		assertEquals(x, room.getX(), 0.1);
	}

	/**
	 * Sends move, press, a drag 100 right and 40 down, and release, starting at the item's screen
	 * centre, all in one event-thread task, then settles. The press and drag carry
	 * BUTTON1_DOWN_MASK so the display sees a held left button.
	 */
	private void drag(VisualItem item) throws Exception {
		final TreeDisplay display = f.concepts();
		final Point2D p = EditorFixture.onScreen(display, item);
		EditorFixture.onEdt(new Runnable() {
			public void run() {
				int x = (int) p.getX();
				int y = (int) p.getY();
				int down = MouseEvent.BUTTON1_DOWN_MASK;
				display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
				display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, down, x, y, 1, false,
						MouseEvent.BUTTON1));
				display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_DRAGGED, 0, down, x + 100, y + 40,
						0, false, MouseEvent.BUTTON1));
				display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_RELEASED, 0, 0, x + 100, y + 40, 1,
						false, MouseEvent.BUTTON1));
			}
		});
		f.settle();
	}
}
