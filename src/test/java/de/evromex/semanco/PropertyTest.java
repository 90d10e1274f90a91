/*
 * Drives the editor's add-property dialog in its three forms (property, multiple property and data
 * property) and the delete-property action through the GUI, then checks the aggregation tree and
 * the saved OWL file. Each test opens a fresh EditorFixture and stores it in f so tearDown can
 * dispose it. The helpers select a concept, open the dialog from its node, pick or type a range,
 * press OK and let the GUI settle before anything is read. Results are read back twice: as edge
 * labels under the root of the aggregation tree and, after saving, from the parsed ontology and
 * the raw file text.
 */
package de.evromex.semanco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.vocabulary.XSD;

import java.awt.Window;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import prefuse.data.Node;
import prefuse.visual.VisualItem;

/**
 * Adding and deleting properties in the aggregation view with the three forms of the add-property
 * dialog.
 */
public class PropertyTest {

	private static final String NS = EditorFixture.NS;

	private EditorFixture f;

	@After
	public void tearDown() {
		// f stays null when a test fails before a fixture is opened, so the check keeps tearDown
		// from throwing there.
		if (f != null) {
			f.dispose();
		}
	}

	/**
	 * Selects the concept and opens the popup menu item on the root of the aggregation view
	 */
	private Window openDialog(String concept, String menuText, String title) throws Exception {
		// The concept must be selected first, because the popup is opened on that concept's own
		// node in the property view.
		f.select(concept);
		f.popup(f.properties(), f.property(concept), menuText);
		// The dialog is found by its title; callers fill it in and close it with ok.
		return EditorFixture.waitForWindow(title);
	}

	private void choose(Window dialog, String item) throws Exception {
		@SuppressWarnings("unchecked")
		JComboBox<String> choice = EditorFixture.find(dialog, JComboBox.class, null);
		// Selects the range by its displayed name among the combo box entries.
		choice.setSelectedItem(item);
	}

	private void ok(Window dialog) throws Exception {
		EditorFixture.clickButton(dialog, "OK");
		// settle lets the GUI finish the update that OK starts before the test reads the tree or
		// the title.
		f.settle();
	}

	/**
	 * @return the label of the edge from the root of the aggregation view to the child with the name
	 */
	private String edgeLabel(String rangeName) throws Exception {
		// Only the root's direct children are scanned, so the label found belongs to a property of
		// the selected concept itself.
		Iterator<?> children = f.model().getAggregationTreeConverter().getTree().getRoot().children();
		while (children.hasNext()) {
			Node child = (Node) children.next();
			// Names are matched exactly, including markers such as "Heating_System *loop*".
			if (rangeName.equals(child.getString("name"))) {
				return child.getParentEdge().getString(VisualItem.LABEL);
			}
		}
		// Returns null when no direct child has that name, so an assertEquals against an expected
		// label fails.
		return null;
	}

	@Test
	public void propertyToAConceptFoundWithTheSearchIsAddedAndSaved() throws Exception {
		f = EditorFixture.opened();
		Window dialog = openDialog("Room", "add property", "Add new property");
		// The search window fills the dialog's range box: typing "win" and taking the first hit is
		// expected to select Window and close the search window.
		EditorFixture.clickButton(dialog, "Search");
		Window search = EditorFixture.waitForWindow("Search for concepts");
		EditorFixture.find(search, JTextField.class, null).setText("win");
		EditorFixture.find(search, JList.class, null).setSelectedIndex(0);
		EditorFixture.clickButton(search, "OK");
		assertFalse(search.isShowing());
		@SuppressWarnings("unchecked")
		JComboBox<String> choice = EditorFixture.find(dialog, JComboBox.class, null);
		assertEquals("Window", choice.getSelectedItem());
		ok(dialog);

		// The class info still shows Room, so adding a property keeps the selection.
		assertEquals("Room", f.gui.getClassInfoText("name"));
		// The property is named "has" plus the range, so Window gives hasWindow.
		assertEquals("hasWindow", edgeLabel("Window"));
		f.save();
		OntModel saved = f.saved();
		assertNotNull(saved.getObjectProperty(NS + "hasWindow"));
		// Besides the property itself, the file must hold a restriction on it, checked in the raw
		// RDF/XML.
		assertTrue(f.read(f.owlFile).contains("<owl:onProperty rdf:resource=\"" + NS + "hasWindow\""));
	}

	@Test
	public void propertyToANewConceptCreatesItUnderSuspense() throws Exception {
		f = EditorFixture.opened();
		Window dialog = openDialog("Room", "add property", "Add new property");
		// Typing a name instead of choosing one gives a range concept that does not exist yet.
		EditorFixture.find(dialog, JTextField.class, null).setText("Door");
		ok(dialog);

		// New ranges are placed under Suspense, which itself sits directly under Thing.
		assertEquals("Suspense", f.parentName("Door"));
		assertEquals("Thing", f.parentName("Suspense"));
		assertEquals("hasDoor", edgeLabel("Door"));
		f.save();
		// The parent is persisted in the file, not only shown in the tree.
		assertEquals(NS + "Suspense", f.saved().getOntClass(NS + "Door").getSuperClass().getURI());
	}

	@Test
	public void multiplePropertyShowsTheSubConceptsOfTheAbstractRange() throws Exception {
		f = EditorFixture.opened();
		Window dialog = openDialog("Room", "add multiple property", "Add new multiple property");
		// Energy_System is an abstract range: the tree gets one edge per sub concept, each
		// labelled with the property named after the abstract range.
		choose(dialog, "Energy_System");
		ok(dialog);

		assertEquals("hasEnergy_System", edgeLabel("Cooling_System"));
		// Heating_System is also below Room's Building, so it is marked as a loop here
		assertEquals("hasEnergy_System", edgeLabel("Heating_System *loop*"));
		f.save();
		// The saved restriction must name Room as the class it applies to.
		assertTrue(f.read(f.owlFile).contains("<rdfs:subClassOf rdf:resource=\"" + NS + "Room\""));
	}

	@Test
	public void dataPropertyIsAddedAsALeaf() throws Exception {
		f = EditorFixture.opened();
		Window dialog = openDialog("Building", "add data property", "Add new data property");
		// For data properties the box lists XSD datatypes, and the property is named after the
		// concept starting lower case plus "Value", so Building gives buildingValue.
		choose(dialog, "integer");
		ok(dialog);

		// The range node carries the data property flag, which is what marks it as a leaf.
		assertTrue(f.property("integer").getBoolean("isDataProperty"));
		assertEquals("buildingValue", edgeLabel("integer"));
		f.save();
		DatatypeProperty saved = f.saved().getDatatypeProperty(NS + "buildingValue");
		assertEquals(XSD.integer.getURI(), saved.getRange().getURI());
		assertEquals(NS + "Building", saved.getDomain().getURI());
	}

	@Test
	public void okWithNothingChosenAddsNothing() throws Exception {
		f = EditorFixture.opened();
		Window dialog = openDialog("Building", "add property", "Add new property");
		// Node count before OK; pressing OK with no range chosen or typed must leave it unchanged.
		int nodes = f.model().getAggregationTreeConverter().getTree().getNodeCount();
		ok(dialog);
		assertEquals(nodes, f.model().getAggregationTreeConverter().getTree().getNodeCount());
		// A trailing * in the title marks unsaved changes, so none may be recorded.
		assertFalse(f.gui.getTitle().endsWith("*"));
	}

	/**
	 * Right click on the label of the property in the aggregation view > "delete property" > Yes
	 */
	private void deleteProperty(String propertyName) throws Exception {
		VisualItem label = null;
		// Property labels are drawn as edge decorators, so the item to right-click is searched
		// among them; if several carry the name, the last one found is used.
		Iterator<?> decorators = f.properties().getVisualization().items(EditorConstants.EDGE_DECORATORS);
		while (decorators.hasNext()) {
			VisualItem decorator = (VisualItem) decorators.next();
			if (propertyName.equals(decorator.getString(VisualItem.LABEL))) {
				label = decorator;
			}
		}
		f.popup(f.properties(), label, "delete property");
		// Answers the first confirmation; callers that expect a second one answer it themselves.
		EditorFixture.clickButton(EditorFixture.waitForWindow("Confirm deletion"), "Yes");
	}

	@Test
	public void deletedPropertyIsRemovedFromTheViewAndTheFile() throws Exception {
		// Building has a second restriction on hasRoom
		f = EditorFixture.openedWith("<owl:Restriction><rdfs:subClassOf rdf:resource=\"" + NS + "Building\"/>"
				+ "<owl:onProperty rdf:resource=\"" + NS + "hasRoom\"/><owl:minCardinality>1</owl:minCardinality>"
				+ "</owl:Restriction>");
		// Building must be selected so that its properties fill the view.
		f.select("Building");
		deleteProperty("hasRoom");
		f.settle();

		// Room was reached only through hasRoom, so it leaves the view, and the extra
		// minCardinality restriction must go as well, leaving no hasRoom reference in the file.
		assertNull(f.property("Room"));
		f.save();
		assertNull(f.saved().getObjectProperty(NS + "hasRoom"));
		assertFalse(f.read(f.owlFile).contains(NS + "hasRoom"));
	}

	/**
	 * Adds a property from the concept to a new concept, then deletes the property and the orphaned new concept
	 */
	private void addAndDeletePropertyToNewConcept(String concept, String newConcept) throws Exception {
		Window dialog = openDialog(concept, "add property", "Add new property");
		EditorFixture.find(dialog, JTextField.class, null).setText(newConcept);
		ok(dialog);
		deleteProperty("has" + newConcept);
		// Second confirmation: the deleted property left the new concept orphaned, and Yes deletes
		// it too.
		EditorFixture.clickButton(EditorFixture.waitForWindow("Confirm deletion"), "Yes");
		f.settle();
	}

	@Test
	public void deletedNewPropertyAndItsOrphanedConceptAreNotSaved() throws Exception {
		f = EditorFixture.opened();
		addAndDeletePropertyToNewConcept("Room", "Sink");
		// The orphan is already gone from the concept view before saving.
		assertNull(f.concept("Sink"));
		f.save();

		// Saving clears the * from the title.
		assertFalse(f.gui.getTitle().endsWith("*"));
		OntModel saved = f.saved();
		assertNull(saved.getObjectProperty(NS + "hasSink"));
		assertNull(saved.getOntClass(NS + "Sink"));
	}

	@Test
	public void conceptsWhoseLastPropertyIsDeletedCanBeDeleted() throws Exception {
		f = EditorFixture.opened();
		// Window first gets a property to the new concept Sill, which is added and deleted again.
		addAndDeletePropertyToNewConcept("Window", "Sill");
		f.popup(f.concepts(), f.concept("Window"), "delete concept");
		// No keeps Window, so it can be used as a range below.
		EditorFixture.clickButton(EditorFixture.waitForWindow("Confirm deletion"), "No");

		// the orphaned range of a deleted property, a top level concept
		Window dialog = openDialog("Room", "add property", "Add new property");
		choose(dialog, "Window");
		ok(dialog);
		deleteProperty("hasWindow");
		EditorFixture.clickButton(EditorFixture.waitForWindow("Confirm deletion"), "Yes");
		f.settle();
		// Confirming the second prompt removed Window along with hasWindow, and saving must not
		// write it back.
		assertNull(f.concept("Window"));
		f.save();
		assertNull(f.saved().getOntClass(NS + "Window"));
	}
}
