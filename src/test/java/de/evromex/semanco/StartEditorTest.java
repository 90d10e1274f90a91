/*
 * Checks the editor's start-up, close, author setting and about window through the GUI. Start-up
 * is driven from StartEditor.main with a settings.xml written just before, while the other tests
 * use an already opened fixture. Closing ends in an exit call, so that test traps the exit before
 * closing, and tearDown releases it in every test, even when no fixture was made.
 */
package de.evromex.semanco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * Start, close, author setting and about.
 */
public class StartEditorTest {

	private EditorFixture f;

	@After
	public void tearDown() {
		EditorFixture.releaseExit();
		if (f != null) {
			f.dispose();
		}
	}

	@Test
	public void startAsksForTheAuthorAndOpensTheMainWindow() throws Exception {
		f = new EditorFixture();
		// An empty author element makes start-up ask for the author; the log file name lets the
		// test see that logging was set up.
		Files.write(new File("settings.xml").toPath(), ("<settings><ontologyPath></ontologyPath>"
				+ "<importedOntologyFile></importedOntologyFile><loggerLevel>info</loggerLevel>"
				+ "<logFile>start.log</logFile><author></author><recent /></settings>").getBytes());
		// Deleted first so the exists check below proves this start created it.
		new File("start.log").delete();
		// main runs on its own thread because the test thread has to answer the dialog that
		// start-up opens.
		new Thread(new Runnable() {
			public void run() {
				StartEditor.main(new String[0]);
			}
		}).start();

		Window askAuthor = EditorFixture.waitForWindow("Enter author name");
		EditorFixture.find(askAuthor, JTextField.class, null).setText("Alex Example");
		EditorFixture.clickButton(askAuthor, "OK");

		JFrame main = (JFrame) EditorFixture.waitForWindow(EditorConstants.GUI_TITLE);
		assertEquals("Alex Example", StartEditor.author);
		JMenuBar menuBar = main.getJMenuBar();
		assertEquals(4, menuBar.getMenuCount());
		String[] menus = { "File", "Edit", "View", "Help" };
		for (int i = 0; i < menus.length; i++) {
			assertEquals(menus[i], menuBar.getMenu(i).getText());
		}
		assertTrue(new File("start.log").exists());
	}

	@Test
	public void closeWritesTheSettingsAndOffersToSaveChanges() throws Exception {
		f = EditorFixture.opened();
		// Nine extra recent entries push the list past the eight that settings.xml is expected to
		// hold.
		for (int i = 0; i < 9; i++) {
			f.recentFiles.add("/older/file" + i + ".owl");
		}
		f.select("Residential_Building");
		f.popup(f.concepts(), f.concept("Residential_Building"), "create new sub concept");
		f.settle();
		assertTrue(f.gui.getTitle().endsWith("*"));

		EditorFixture.trapExit();
		f.clickNamedLater("closeMenuItem");
		EditorFixture.clickButton(EditorFixture.waitForWindow("Ontology was changed"), "Yes");
		// Polls for up to 100 × 50 ms = 5 s, stopping as soon as the exit is seen.
		for (int i = 0; i < 100 && !EditorFixture.exitCalled; i++) {
			Thread.sleep(50);
		}
		assertTrue(EditorFixture.exitCalled);
		// Yes in the changed-ontology prompt saved the new sub concept before the exit.
		assertTrue(f.read(f.owlFile).contains(EditorFixture.NS + "Subclass_of_Residential_Building"));
		String settings = f.read(new File("settings.xml"));
		assertTrue(settings.contains("<ontologyPath>" + f.dir.getPath() + "</ontologyPath>"));
		assertTrue(settings.contains("<author>Tester</author>"));
		assertTrue(settings.contains("<file>" + f.owlFile.getPath() + "</file>"));
		assertEquals(8, settings.split("<file>").length - 1);
	}

	@Test
	public void changedAuthorIsUsedForNewConcepts() throws Exception {
		f = EditorFixture.opened();
		// A changed author must reach concepts created afterwards.
		f.clickNamedLater("authorSettingMenuItem");
		Window authorSetting = EditorFixture.waitForWindow("Author setting");
		EditorFixture.find(authorSetting, JTextField.class, null).setText("Kim Newname");
		EditorFixture.clickButton(authorSetting, "OK");

		f.select("Room");
		f.popup(f.concepts(), f.concept("Room"), "create new sub concept");
		f.settle();
		f.select("Subclass_of_Room");
		// New sub concepts are named "Subclass_of_" plus the parent's name.
		assertEquals("Kim Newname", f.gui.getClassInfoText("author"));
	}

	@Test
	public void aboutOpensAgainAfterItIsClosed() throws Exception {
		f = new EditorFixture().start();
		// Two rounds show the about window opens again after it was closed.
		for (int i = 0; i < 2; i++) {
			f.clickNamed("aboutMenuItem");
			Window about = EditorFixture.get(f.gui, "myAboutFrame");
			assertTrue(about.isShowing());
			assertEquals(EditorConstants.GUI_TITLE, ((JFrame) about).getTitle());
			about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
			// Gives the event queue time to hide the window before the check.
			Thread.sleep(200);
			assertFalse(about.isShowing());
		}
	}
}
