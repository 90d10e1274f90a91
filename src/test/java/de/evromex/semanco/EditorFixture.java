package de.evromex.semanco;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import de.evromex.semanco.control.MainController;
import de.evromex.semanco.gui.MainGUI;
import de.evromex.semanco.gui.TreeDisplay;
import de.evromex.semanco.model.MainModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import prefuse.activity.Activity;
import prefuse.data.Node;
import prefuse.visual.VisualItem;

/**
 * Starts the editor on a copy of the test ontology and drives it as a user does.
 */
public class EditorFixture {

	/**
	 * Namespace of the concepts and properties in the test ontology.
	 */
	public static final String NS = "http://www.semanco-project.eu/building.owl#";

	public final File dir;

	public final File owlFile;

	public final ArrayList<String> recentFiles = new ArrayList<String>();

	public MainController controller;

	public MainGUI gui;

	/**
	 * Copies the test ontologies into a new folder, the test ontology is the only recent file
	 */
	public EditorFixture() throws Exception {
		// Each fixture works on its own copies, so saves never change the test resources.
		// imported.owl sits beside building.owl.
		dir = Files.createTempDirectory("semanco").toFile();
		for (String name : new String[] { "building.owl", "imported.owl" }) {
			Files.copy(getClass().getResourceAsStream("/ontology/" + name), new File(dir, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		owlFile = new File(dir, "building.owl");
		recentFiles.add(owlFile.getPath());
		// Set as StartEditor does before it creates the controller. The author "Tester" is put on
		// new concepts.
		StartEditor.logger = Logger.getRootLogger();
		StartEditor.loggerLevel = "info";
		StartEditor.logFileName = "editor.log";
		StartEditor.author = "Tester";
	}

	/**
	 * Opens the main window as StartEditor does
	 */
	public EditorFixture start() throws Exception {
		controller = new MainController(dir.getPath(), new File(dir, "imported.owl").getPath(), recentFiles);
		// The window is read from the controller's private field.
		gui = get(controller, "myGUI");
		return this;
	}

	/**
	 * Starts the editor and loads the test ontology through File > Open recent...
	 */
	public static EditorFixture opened() throws Exception {
		return openedWith("");
	}

	/**
	 * Starts the editor and loads the test ontology with the given axioms added to it
	 */
	public static EditorFixture openedWith(String axioms) throws Exception {
		EditorFixture f = new EditorFixture();
		// The axioms are placed right before the closing rdf:RDF tag. They must be RDF/XML
		// elements using the file's prefixes.
		Files.write(f.owlFile.toPath(),
				f.read(f.owlFile).replace("</rdf:RDF>", axioms + "</rdf:RDF>").getBytes(StandardCharsets.UTF_8));
		f.start();
		f.clickNamed("recentFile");
		f.waitUntilLoaded();
		return f;
	}

	public void waitUntilLoaded() throws Exception {
		Thread loadThread = get(controller, "loadThread");
		// At most 30 s. settle then lets the GUI updates queued by loading and the layouts finish.
		loadThread.join(30000);
		settle();
	}

	public MainModel model() throws Exception {
		return get(controller, "myModel");
	}

	public TreeDisplay concepts() throws Exception {
		return model().getSubsumptionTreeDisp();
	}

	public TreeDisplay properties() throws Exception {
		return model().getAggregationTreeDisp();
	}

	public VisualItem concept(String name) throws Exception {
		return node(concepts(), name);
	}

	public VisualItem property(String name) throws Exception {
		return node(properties(), name);
	}

	/**
	 * @return the name of the parent of the concept in the concept tree
	 */
	public String parentName(String name) throws Exception {
		// Uses the first node with the name and its parent in the tree's source data.
		return ((Node) concept(name).getSourceTuple()).getParent().getString("name");
	}

	/**
	 * @return the first node of the display with the name
	 */
	public static VisualItem node(TreeDisplay display, String name) {
		// A concept with two super concepts has two nodes; the first one found is returned.
		// Returns null when no node has the name.
		Iterator<?> items = display.getVisualization().items(EditorConstants.TREE_NODES);
		while (items.hasNext()) {
			VisualItem item = (VisualItem) items.next();
			if (name.equals(item.getString("name"))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Left click on a concept in the concept tree
	 */
	public void select(String name) throws Exception {
		click(concepts(), concept(name), MouseEvent.BUTTON1, 1);
	}

	/**
	 * Moves the mouse to the item and clicks it, clickCount times (2 is a double click)
	 */
	public void click(final TreeDisplay display, VisualItem item, final int button, final int clickCount)
			throws Exception {
		// Waits for layouts and animations first so that the item's screen position is final.
		settle();
		final Point2D p = onScreen(display, item);
		onEdt(new Runnable() {
			public void run() {
				int x = (int) p.getX();
				int y = (int) p.getY();
				long now = System.currentTimeMillis();
				// The button's down mask is set only on the press.
				int mask = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
				display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
				// A double click sends press, release and click with count 1 and then with count
				// 2, as AWT does.
				for (int count = 1; count <= clickCount; count++) {
					display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, now, mask, x, y, count,
							false, button));
					// Only the release of the right button is flagged as a popup trigger, so the
					// menu is asked for once.
					display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_RELEASED, now, 0, x, y, count,
							button == MouseEvent.BUTTON3, button));
					display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_CLICKED, now, 0, x, y, count,
							false, button));
				}
			}
		});
		settle();
	}

	/**
	 * @return where the middle of the item is shown in the display
	 */
	public static Point2D onScreen(TreeDisplay display, VisualItem item) {
		Rectangle2D bounds = item.getBounds();
		// Item bounds are in the visualization's coordinates. The display transform maps them to
		// component pixels after pan and zoom.
		return display.getTransform().transform(new Point2D.Double(bounds.getCenterX(), bounds.getCenterY()), null);
	}

	/**
	 * Right click on the item, then a click on the popup menu item with the given text; a dialog the
	 * action opens can be answered afterwards
	 */
	public void popup(TreeDisplay display, VisualItem item, String menuText) throws Exception {
		click(display, item, MouseEvent.BUTTON3, 1);
		// Waits until the menu is showing before its item is clicked.
		final JMenuItem menuItem = waitFor(JMenuItem.class, menuText);
		// invokeLater, because the action may open a modal dialog and invokeAndWait would block
		// until it is closed.
		later(new Runnable() {
			public void run() {
				menuItem.doClick();
			}
		});
		Thread.sleep(300);
	}

	/**
	 * Types the text into the metadata text area as a user does: focus gained, text, focus lost
	 */
	public void edit(String textAreaName, final String text) throws Exception {
		final JTextArea area = find(gui, JTextArea.class, textAreaName);
		onEdt(new Runnable() {
			public void run() {
				// The metadata is taken over on focus lost, so both focus events surround the new
				// text.
				area.dispatchEvent(new FocusEvent(area, FocusEvent.FOCUS_GAINED));
				area.setText(text);
				area.dispatchEvent(new FocusEvent(area, FocusEvent.FOCUS_LOST));
			}
		});
	}

	/**
	 * Clicks the menu item or button with the given name and waits for its action
	 */
	public void clickNamed(final String name) throws Exception {
		// A menu's items are not among its components, so find also searches getMenuComponents.
		final AbstractButton button = find(gui.getJMenuBar(), AbstractButton.class, name);
		onEdt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		settle();
	}

	/**
	 * Clicks the menu item with the given name without waiting, for actions that open a modal dialog
	 */
	public void clickNamedLater(final String name) throws Exception {
		final AbstractButton button = find(gui.getJMenuBar(), AbstractButton.class, name);
		// No settle here: the caller goes on to answer the dialog.
		later(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * Waits until the event queue is empty and the views don't move any more
	 */
	public void settle() throws Exception {
		// Lets events queued with invokeLater arrive before the queue is drained.
		Thread.sleep(50);
		onEdt(new Runnable() {
			public void run() {
			}
		});
		// Before an ontology is loaded there is no model and nothing is animated.
		if (controller != null && get(controller, "myModel") != null) {
			for (TreeDisplay display : new TreeDisplay[] { concepts(), properties() }) {
				for (String action : new String[] { "filter", "animate" }) {
					Activity activity = display == null ? null : display.getVisualization().getAction(action);
					// Waits while the "filter" or "animate" actions are scheduled or running.
					while (activity != null && (activity.isScheduled() || activity.isRunning())) {
						Thread.sleep(20);
					}
				}
			}
		}
		// Drains the events posted by the actions that just ended.
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	public void dispose() {
		// Every window of the JVM, including dialogs left open by a failed test.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/**
	 * @return the saved test ontology, without its imports
	 */
	public OntModel saved() throws Exception {
		OntModel saved = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		// Imports are off, so only the statements of building.owl are read.
		saved.getDocumentManager().setProcessImports(false);
		saved.read(new FileInputStream(owlFile), "");
		return saved;
	}

	/**
	 * Clicks File > Save
	 */
	public void save() throws Exception {
		clickNamed("saveMenuItem");
	}

	public String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ windows and components

	/**
	 * Waits for a showing dialog or frame with the given title
	 */
	public static Window waitForWindow(String title) throws Exception {
		// 200 tries, 50 ms apart: about 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Only dialogs and frames have titles; other windows never match.
				String t = w instanceof Dialog ? ((Dialog) w).getTitle()
						: w instanceof Frame ? ((Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window '" + title + "'");
	}

	/**
	 * Waits for a showing component of the type whose name or text is the given one
	 */
	public static <T extends Component> T waitFor(Class<T> type, String nameOrText) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				T found = find(w, type, nameOrText);
				// Hidden components, such as items of a closed menu, are skipped.
				if (found != null && found.isShowing()) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " '" + nameOrText + "'");
	}

	/**
	 * @return the first component of the type below the container whose name or text is the given
	 *         one (any of the type if it is null)
	 */
	public static <T extends Component> T find(Container container, Class<T> type, String nameOrText) {
		// Depth first; returns the first match, or null if nothing matches.
		Component[] children = container instanceof JMenu
				? ((JMenu) container).getMenuComponents() : container.getComponents();
		for (Component c : children) {
			// A component matches when null is given, when its name matches, or when it is a
			// button whose text matches.
			if (type.isInstance(c) && (nameOrText == null || nameOrText.equals(c.getName())
					|| (c instanceof AbstractButton && nameOrText.equals(((AbstractButton) c).getText())))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, nameOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the button with the given text in the window
	 */
	public static void clickButton(Window window, String text) throws Exception {
		final AbstractButton button = find(window, AbstractButton.class, text);
		if (button == null) {
			throw new AssertionError("no button '" + text + "'");
		}
		// invokeLater, because the button may close a modal dialog or open another one. The sleep
		// gives its action time to start.
		later(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		Thread.sleep(200);
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String fieldName) throws Exception {
		// Walks up the superclasses, because the field may be declared in one of them. Throws
		// NoSuchFieldException when no class declares it.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	// ------------------------------------------------------------------ System.exit

	/** set when the editor called System.exit while it was trapped */
	public static volatile boolean exitCalled;

	/**
	 * From now on System.exit throws a SecurityException instead of ending the test JVM
	 */
	@SuppressWarnings("removal")
	public static void trapExit() {
		// JVMs that refuse a security manager by default need java.security.manager=allow.
		exitCalled = false;
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed; only exit is stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitCalled = true;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	@SuppressWarnings("removal")
	public static void releaseExit() {
		// Must be called after every trapExit, or System.exit keeps throwing for later tests.
		System.setSecurityManager(null);
	}
}
