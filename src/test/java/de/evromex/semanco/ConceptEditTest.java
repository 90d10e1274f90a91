/*
 * Tests concept editing end to end: each test opens the editor through the fixture, works the GUI
 * (popup menu entries, combo boxes, the inline name editor and dialogs), checks the trees and the
 * title, saves, and then reads the saved ontology back with Jena to check that the change reached
 * the file. A title ending in "*" marks unsaved changes. The fixture is held in a field so that
 * tearDown can dispose it after each test, whether it passed or failed.
 */
package de.evromex.semanco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;

import de.evromex.semanco.gui.TreeDisplay;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import prefuse.visual.VisualItem;

/**
 * Editing concepts and their metadata.
 */
public class ConceptEditTest {

	private static final String NS = EditorFixture.NS;

	private EditorFixture f;

	@After
	public void tearDown() {
		// JUnit makes a new instance for each test, so f stays null when opening failed; the guard
		// keeps a NullPointerException from hiding that failure.
		if (f != null) {
			f.dispose();
		}
	}

	@Test
	public void editedMetadataIsMarkedAndSaved() throws Exception {
		f = EditorFixture.opened();
		f.select("Residential_Building");
		f.edit("comment", "Houses and flats.");
		// One edited field is enough to mark the model as changed; the check after save shows that
		// saving removes the mark.
		assertTrue(f.gui.getTitle().endsWith("building.owl *"));
		f.edit("label", "residential building");
		f.edit("author", "Kim");
		f.edit("reference", "DIN 277");
		f.save();

		assertFalse(f.gui.getTitle().endsWith("*"));
		OntModel saved = f.saved();
		OntClass residential = saved.getOntClass(NS + "Residential_Building");
		assertEquals("Houses and flats.", residential.getComment(null));
		assertEquals("residential building", residential.getLabel(null));
		// Author and reference are plain properties in the ontology's own namespace, so they are
		// read with getPropertyValue rather than the label and comment getters.
		assertEquals("Kim", residential.getPropertyValue(saved.getProperty(NS + "author")).toString());
		assertEquals("DIN 277", residential.getPropertyValue(saved.getProperty(NS + "reference")).toString());
	}

	@Test
	public void abstractBoxMakesAConceptAbstract() throws Exception {
		f = EditorFixture.opened();
		f.select("Room");
		@SuppressWarnings("unchecked")
		final JComboBox<String> abstractBox = EditorFixture.find(f.gui, JComboBox.class, "abstractCB");
		// Swing components are changed on the event dispatch thread, and the title is checked only
		// after the change has run there.
		EditorFixture.onEdt(new Runnable() {
			public void run() {
				abstractBox.setSelectedItem("true");
			}
		});
		assertTrue(f.gui.getTitle().endsWith("*"));
		f.save();
		OntModel saved = f.saved();
		assertEquals("true",
				saved.getOntClass(NS + "Room").getPropertyValue(saved.getProperty(NS + "abstractClass")).toString());
	}

	@Test
	public void newSubConceptsAreNumberedAndSaved() throws Exception {
		f = EditorFixture.opened();
		// Creating twice under the same parent must give two different names: the first is
		// "Subclass_of_Building" and the second gets the suffix "-1".
		f.popup(f.concepts(), f.concept("Building"), "create new sub concept");
		f.popup(f.concepts(), f.concept("Building"), "create new sub concept");
		f.settle();
		assertEquals("Building", f.parentName("Subclass_of_Building"));
		assertEquals("Building", f.parentName("Subclass_of_Building-1"));
		f.save();
		OntClass saved = f.saved().getOntClass(NS + "Subclass_of_Building");
		assertEquals(NS + "Building", saved.getSuperClass().getURI());
		// The test never edits the author, so "Tester" is set when the concept is created.
		assertEquals("Tester", saved.getPropertyValue(f.saved().getProperty(NS + "author")).toString());
	}

	/**
	 * Edits the name of the concept; rightClicked, if not null, is right clicked while the name is edited
	 */
	private void rename(TreeDisplay display, String name, String rightClicked, final String newName)
			throws Exception {
		f.popup(display, EditorFixture.node(display, name), "edit name");
		if (rightClicked != null) {
			// Button 3 opens the popup menu of a second node while the name editor is still open;
			// the test then checks that this leaves the edit intact.
			f.click(display, EditorFixture.node(display, rightClicked), MouseEvent.BUTTON3, 1);
			// its popup menu is closed without a choice
			EditorFixture.onEdt(new Runnable() {
				public void run() {
					MenuSelectionManager.defaultManager().clearSelectedPath();
				}
			});
		}
		final JTextComponent editor = display.getTextEditor();
		// later: a taken name shows a message
		EditorFixture.later(new Runnable() {
			public void run() {
				editor.setText(newName);
				// The popup controller listens for keys on the display's text editor, and the
				// released Enter key is what commits the edited name.
				editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		f.settle();
	}

	@Test
	public void renamedConceptGetsACorrectedNameAndIsSaved() throws Exception {
		f = EditorFixture.opened();
		// "glass pane" is corrected to "Glass_pane": the first letter is capitalized and the space
		// becomes an underscore.
		rename(f.concepts(), "Window", "Room", "glass pane");
		VisualItem renamed = f.concept("Glass_pane");
		assertEquals(NS + "Glass_pane", renamed.getString("URI"));
		assertEquals("Glass_pane", f.gui.getClassInfoText("name"));

		// in the aggregation view, also the property to the concept is renamed
		f.select("Building");
		rename(f.properties(), "Room", null, "Chamber");
		assertEquals(NS + "Chamber", f.concept("Chamber").getString("URI"));
		f.save();
		assertNotNull(f.saved().getOntClass(NS + "Glass_pane"));
		assertNull(f.saved().getOntClass(NS + "Window"));
		assertNotNull(f.saved().getOntClass(NS + "Chamber"));
		// Renaming the concept in the aggregation view also renames its property, from hasRoom to
		// hasChamber.
		assertNotNull(f.saved().getObjectProperty(NS + "hasChamber"));
	}

	@Test
	public void takenOrEmptyNameKeepsTheOldName() throws Exception {
		f = EditorFixture.opened();
		// "room" is corrected to "Room", which is taken, so an Error window must be dismissed. The
		// empty name after it is dropped without a message, and the title shows no change.
		rename(f.concepts(), "Window", null, "room");
		EditorFixture.clickButton(EditorFixture.waitForWindow("Error"), "OK");
		f.settle();
		assertNotNull(f.concept("Window"));
		rename(f.concepts(), "Window", null, "");
		assertNotNull(f.concept("Window"));
		assertFalse(f.gui.getTitle().endsWith("*"));
	}

	@Test
	public void renamingOrDeletingAConceptLeavesTheCommentsOfOthers() throws Exception {
		f = EditorFixture.opened();
		for (String name : new String[] { "Building", "Room" }) {
			f.popup(f.concepts(), f.concept(name), "create new sub concept");
			f.popup(f.concepts(), f.concept(name), "create new sub concept");
		}
		// This first save writes a comment line for each concept; the assertions below check that
		// the rename and the delete leave the comment lines of the untouched siblings in the file.
		f.save();
		// the comments of Subclass_of_Building-1 and Subclass_of_Room-1 come first in the file
		rename(f.concepts(), "Subclass_of_Building", null, "Annex");
		f.popup(f.concepts(), f.concept("Subclass_of_Room"), "delete concept");
		EditorFixture.clickButton(EditorFixture.waitForWindow("Confirm deletion"), "Yes");
		f.save();
		String saved = f.read(f.owlFile);
		assertTrue(saved.contains("<!-- " + NS + "Annex -->"));
		assertTrue(saved.contains("<!-- " + NS + "Subclass_of_Building-1 -->"));
		assertTrue(saved.contains("<!-- " + NS + "Subclass_of_Room-1 -->"));
		assertFalse(saved.contains("<!-- " + NS + "Subclass_of_Room -->"));
	}

	private void chooseInSuperClassDialog(String conceptName) throws Exception {
		Window dialog = EditorFixture.waitForWindow("New super concept");
		@SuppressWarnings("unchecked")
		JComboBox<String> concepts = EditorFixture.find(dialog, JComboBox.class, null);
		concepts.setSelectedItem(conceptName);
		EditorFixture.clickButton(dialog, "OK");
		f.settle();
	}

	@Test
	public void changedSuperConceptMovesTheConcept() throws Exception {
		f = EditorFixture.opened();
		f.popup(f.concepts(), f.concept("Residential_Building"), "change super concept");
		// Residential_Building is moved from Building to Room; its old super concept is replaced,
		// not kept.
		chooseInSuperClassDialog("Room");
		assertEquals("Room", f.parentName("Residential_Building"));
		// a top level concept
		f.popup(f.concepts(), f.concept("Window"), "change super concept");
		chooseInSuperClassDialog("Building");
		assertEquals("Building", f.parentName("Window"));
		f.save();
		assertEquals(NS + "Room", f.saved().getOntClass(NS + "Residential_Building").getSuperClass().getURI());
		assertEquals(NS + "Building", f.saved().getOntClass(NS + "Window").getSuperClass().getURI());
	}

	@Test
	public void addedSuperConceptShowsTheConceptTwice() throws Exception {
		f = EditorFixture.opened();
		f.popup(f.concepts(), f.concept("Office_Building"), "add super concept");
		chooseInSuperClassDialog("Room");
		// An added super concept keeps the old one, so the node appears once under Building and
		// once under Room, which makes the count 2.
		int count = 0;
		Iterator<?> items = f.concepts().getVisualization().items(EditorConstants.TREE_NODES);
		while (items.hasNext()) {
			if ("Office_Building".equals(((VisualItem) items.next()).getString("name"))) {
				count++;
			}
		}
		assertEquals(2, count);
		f.save();
		OntClass office = f.saved().getOntClass(NS + "Office_Building");
		assertTrue(office.hasSuperClass(f.saved().getOntClass(NS + "Room")));
		assertTrue(office.hasSuperClass(f.saved().getOntClass(NS + "Building")));
	}

	@Test
	public void deletingAConceptAsksAndIsRefusedWhileItHasSubConcepts() throws Exception {
		f = EditorFixture.opened();
		// Building still has sub concepts, so deletion is refused with an Error window. Window has
		// none, so a confirmation is asked instead, and after deletion the info panel falls back
		// to Thing.
		f.popup(f.concepts(), f.concept("Building"), "delete concept");
		EditorFixture.clickButton(EditorFixture.waitForWindow("Error"), "OK");
		assertNotNull(f.concept("Building"));

		f.popup(f.concepts(), f.concept("Window"), "delete concept");
		EditorFixture.clickButton(EditorFixture.waitForWindow("Confirm deletion"), "Yes");
		f.settle();
		assertNull(f.concept("Window"));
		assertEquals("Thing", f.gui.getClassInfoText("name"));
		f.save();
		assertNull(f.saved().getOntClass(NS + "Window"));
	}
}
