/*
 * Edits concept annotations through the fixture, writes them with Save and then Save as, and
 * checks the files on disk, the window title and the recent-file list. The order matters: Save as
 * must make the copy the current file so that the later Save writes into it.
 */
package de.evromex.semanco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * Save and Save as.
 */
public class SaveTest {

	private EditorFixture f;

	@After
	public void tearDown() {
		if (f != null) {
			f.dispose();
		}
	}

	@Test
	public void saveAndSaveAsWriteTheChanges() throws Exception {
		f = EditorFixture.opened();
		f.select("Office_Building");
		f.edit("label", "office");
		f.save();
		// After a save the title carries the file name and no * marker.
		assertEquals(EditorConstants.GUI_TITLE + " - building.owl", f.gui.getTitle());
		assertTrue(f.read(f.owlFile).contains("<rdfs:label>office</rdfs:label>"));

		f.edit("comment", "Offices only.");
		f.clickNamedLater("saveAsMenuItem");
		Window askName = EditorFixture.waitForWindow("Enter filename");
		EditorFixture.find(askName, JTextField.class, null).setText("copy");
		EditorFixture.clickButton(askName, "OK");
		f.settle();

		// The name entered without an extension is saved as copy.owl in the fixture's directory.
		File copy = new File(f.dir, "copy.owl");
		assertTrue(f.read(copy).contains("<rdfs:label>office</rdfs:label>"));
		assertTrue(f.read(copy).contains("<rdfs:comment>Offices only.</rdfs:comment>"));
		assertEquals(EditorConstants.GUI_TITLE + " - copy.owl", f.gui.getTitle());
		// The new file moves to the head of the recent list.
		assertEquals(copy.getPath(), f.recentFiles.get(0));

		// the next Save starts from the copy: the changes Save as wrote stay in it
		f.edit("reference", "DIN 277");
		f.save();
		assertTrue(f.read(copy).contains("<rdfs:comment>Offices only.</rdfs:comment>"));
		assertTrue(f.read(copy).contains("DIN 277"));
	}
}
