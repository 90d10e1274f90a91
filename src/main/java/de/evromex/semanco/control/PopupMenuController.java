package de.evromex.semanco.control;

import de.evromex.semanco.EditorConstants;
import de.evromex.semanco.StartEditor;
import de.evromex.semanco.model.MainModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.controls.ControlAdapter;
import prefuse.data.Edge;
import prefuse.data.Node;
import prefuse.data.Tree;
import prefuse.visual.AggregateItem;
import prefuse.visual.DecoratorItem;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * This class provides method for different user actions by mouse click.
 * 
 * Initialization is started by itemClicked(VisualItem item, MouseEvent e) with a right mouse click.
 * This action shows a popup menu with actions for the selected VisualItem. If the user clicks another VisualItem,
 * one has to choose the action again by right click on the VisualItem requesting the respectively action.
 * Provides also methods for editing names of VisualItems.
 */
public class PopupMenuController extends ControlAdapter implements ActionListener{

	/**
	 * tree is the source data of the TREE group. The dummy node and edge used while dragging are
	 * inserted into it directly.
	 */
	private Tree tree;
	private Display display;
	private Visualization vis;
	private VisualItem clickedItem;
	private VisualItem editedItem;									// the item whose name is edited, clickedItem may change meanwhile
	private JPopupMenu nodePopupMenu;
	private Point2D mousePosition = new Point2D.Double();

	/**
	 * The dummy is an invisible node that follows the mouse and serves as the loose end of an edge
	 * being dragged. nodeSourceDummy is its data row, and nodeVisualDummy is its visual item.
	 */
	private VisualItem nodeVisualDummy;
	public Node nodeSourceDummy;
	public Edge edgeDummy;
	
	private boolean creatingEdge = false;		// only for "connect"
	private boolean editing;
	private JMenuItem deleteConcept;
	private JMenuItem editText;
	private JMenuItem createSubConcept;
	private JMenuItem addProperty;
	private JMenuItem addMultiProperty;
	private JMenuItem addDatatypeProperty;
	private JMenuItem changeSuperClass;
	private JMenuItem deleteProperty;
	private JMenuItem addSuperConcept;
	private MainModel modelConnection;
	/**
	 * Keyed by superclass node. Absent before the first subclass is created; afterwards it holds
	 * the last suffix used, where 0 means the name had no suffix.
	 */
	private HashMap<Node, Integer> newClassUriCounter = new HashMap<Node, Integer>(); 	// for creating new ID for
																	// newly created subclass of a superclass (uri)
	private String saveOldName = "";									// used for editing text
	private boolean isAggrView;										// determines if current visualization is in aggregated/graph view
	
	/**
	 * Creates the PopupMenuController for both aggregated view and graph/tree view.
	 * @param vis - an instance of Visualization
	 * @param myModel - an instance of MainModel
	 * @param aggregationView - specifies in which view this instance is used
	 */
	public PopupMenuController(Visualization vis, MainModel myModel, boolean aggregationView)
	{
		this.modelConnection = myModel;
		this.vis = vis;
		// Requires that vis already has the TREE group registered and at least one display
		// attached; the first display is used.
		this.tree = (Tree) vis.getSourceData(EditorConstants.TREE);
		this.display = vis.getDisplay(0);
		this.isAggrView = aggregationView;
		
		nodePopupMenu = new JPopupMenu();		
		
		//menu items for aggregated view:
		if (isAggrView)		
		{			
			addProperty = new JMenuItem("add property");
			addProperty.setActionCommand("addProperty");
			addProperty.addActionListener(this);
			
			addMultiProperty = new JMenuItem("add multiple property");
			addMultiProperty.setActionCommand("addMultipleProperty");
			addMultiProperty.addActionListener(this);
			
			addDatatypeProperty = new JMenuItem("add data property");
			addDatatypeProperty.setActionCommand("addDatatypeProperty");
			addDatatypeProperty.addActionListener(this);
			
			deleteProperty = new JMenuItem("delete property");
			deleteProperty.setActionCommand("deleteProperty");
			deleteProperty.addActionListener(this);
					
			nodePopupMenu.add(this.addProperty);
			nodePopupMenu.add(this.addMultiProperty);
			nodePopupMenu.add(this.addDatatypeProperty);
			nodePopupMenu.addSeparator();
			nodePopupMenu.add(deleteProperty);
		}
		
		//menu items for graph/tree view:
		else
		{
			this.createSubConcept = new JMenuItem("create new sub concept");
			this.createSubConcept.setActionCommand("newConcept");
			this.createSubConcept.addActionListener(this);
			
			this.changeSuperClass = new JMenuItem("change super concept");
			this.changeSuperClass.setActionCommand("changeSuperConcept");
			this.changeSuperClass.addActionListener(this);
			
			this.deleteConcept = new JMenuItem("delete concept");
			this.deleteConcept.setActionCommand("deleteConcept");
			this.deleteConcept.addActionListener(this);
			
			addSuperConcept = new JMenuItem("add super concept");
			addSuperConcept.setActionCommand("addSuperConcept");
			addSuperConcept.addActionListener(this);
			
			this.nodePopupMenu.add(this.createSubConcept);
			this.nodePopupMenu.add(this.changeSuperClass);
			this.nodePopupMenu.add(addSuperConcept);
			this.nodePopupMenu.addSeparator();
			this.nodePopupMenu.add(this.deleteConcept);
		}	
		
		//common menu items:
		this.editText = new JMenuItem("edit name");
		this.editText.setActionCommand("editText");
		this.editText.addActionListener(this);		
		this.nodePopupMenu.addSeparator();
		this.nodePopupMenu.add(this.editText);
		
		// If creating the dummy fails, construction still finishes, and nodeVisualDummy may then
		// be null, which mouseMoved checks for.
		try{
			this.createDummy();
		}catch (ConcurrentModificationException e)
		{
			StartEditor.logger.error("ConcurrentModificationException in PopupMenuController(). " + e.getMessage());
		}
	}
	
	/**
	 * Reacts on clicked right mouse button and displays popupmenu if VisualItem is clicked.
	 * Shows depending on the clicked VisualItem only those actions the user is allowed to execute on the item.
	 * Aborts creating an edge by drawing it in the GUI.
	 * @param item - the clicked visualItem
	 * @param e - the MouseEvent
	 */
	@Override
	public void itemClicked(VisualItem item, MouseEvent e)
	{
		if(SwingUtilities.isRightMouseButton(e))
		{
			clickedItem = item;
			
			// A right click while an edge is being drawn only cancels it, and no menu appears.
			if(creatingEdge)		// for "connect"
			{
				stopEdgeCreation();
				return;
			}
			
			if(isAggrView)
			{
				// The menu is shared by all items, so the enabled states are reset on every right
				// click.
				deleteProperty.setEnabled(false);		//reset
				
				addProperty.setEnabled(true);
				addMultiProperty.setEnabled(true);
				addDatatypeProperty.setEnabled(true);
				editText.setEnabled(true);
				
				//edges and decorators can be deleted:
				if (item instanceof DecoratorItem || item instanceof EdgeItem)
				{
					deleteProperty.setEnabled(true);
					addProperty.setEnabled(false);
					addMultiProperty.setEnabled(false);
					addDatatypeProperty.setEnabled(false);
					editText.setEnabled(false);
					
					// Edges and decorators are shown here because the NodeItem check below only
					// shows the menu for nodes.
					nodePopupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
			
			else
			{
				//imported class (SUMO) and thing can't be   deleted:
				if (!item.getBoolean("isImportedOntology") && item.getRow() != 0)
				{
					deleteConcept.setEnabled(true);
					addSuperConcept.setEnabled(true);
					editText.setEnabled(true);
					changeSuperClass.setEnabled(true);
				}
				
				else
				{
					deleteConcept.setEnabled(false);
					addSuperConcept.setEnabled(false);
					editText.setEnabled(false);
					changeSuperClass.setEnabled(false);
				}
			}
			
			//only nodes (with edit text) will show the menu, but not data properties:
			if (item instanceof NodeItem && !item.getBoolean("isDataProperty"))
			{
				//show menu:
				nodePopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * Reacts on mouse clicks of left or right mouse button. Aborts edge creation or editing.
	 * @param e - the MouseEvent
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		//abort creation of an edge:
		if (creatingEdge)
		{
			// Cancelling an edge consumes the click, so an open text edit stays open on this
			// click.
			stopEdgeCreation();
			return;
		}
		
		//abort editing text:
		if (this.editing)
		{
			// Clicking elsewhere commits the edit rather than discarding it, because stopEditing
			// sends the new name to the model.
			stopEditing();
		}
		
		//abort menu operations:
		if(SwingUtilities.isRightMouseButton(e))
		{
			clickedItem = null;
			
			if(creatingEdge)		// for "connect"
			{
				stopEdgeCreation();
				return;
			}
		}
	}
	
	/**
	 * Reacts on key release event of enter key and ends editing text.
	 * @param e - the KeyEvent
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
		// Enter commits the edit.
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if (this.editing)
			{
				stopEditing();
			}
		}
	}
	
	/**
	 * Reacts on key release event and ends editing text.
	 * @param item - the VisualItem
	 * @param e - the KeyEvent
	 */
	@Override
	public void itemKeyReleased(VisualItem item, KeyEvent e)
	{
		// Key events over an item take the same path, so Enter also works while the pointer is
		// over a node.
		keyReleased(e);
	}

	/**
	 * Calls method in modelConnection, depending on the chosen action.
	 * @param e - the ActionEvent triggered by clicked action.
	 */ 
	@Override
	public void actionPerformed(ActionEvent e) {		
		
		// Commands match the setActionCommand strings set in the constructor. clickedItem is the
		// item last right-clicked. The (Node) casts below pass the visual NodeItem itself, whereas
		// addNewNode and stopEditing use the source tuple.
		if (e.getActionCommand().equals("deleteConcept"))
		{
			modelConnection.classDeleted(clickedItem);
		}
		
		else if (e.getActionCommand().equals("editText"))
		{
			startEditing(clickedItem);
		}
		
		else if (e.getActionCommand().equals("newConcept"))
		{
			addNewNode(clickedItem);
		}
		
		else if (e.getActionCommand().equals("addProperty"))
		{
			modelConnection.addNewProperty((Node)clickedItem);
		}
		
		else if (e.getActionCommand().equals("addMultipleProperty"))
		{	
			modelConnection.addNewMultipleProperty((Node)clickedItem);
		}
		
		else if (e.getActionCommand().equals("addDatatypeProperty"))
		{	
			// The filter is rerun only when the model reports a change.
			if(modelConnection.addNewDatatypeProperty((Node)clickedItem))
				vis.run("filter");		// for new data properties
		}
		
		else if (e.getActionCommand().equals("changeSuperConcept"))
		{
			if(modelConnection.superClassChanged((Node)clickedItem))
				vis.run("filter");
		}
		else if (e.getActionCommand().equals("deleteProperty"))
		{	
			modelConnection.deleteProperty(clickedItem);
		}
		else if (e.getActionCommand().equals("addSuperConcept"))
		{
			if(modelConnection.addSuperClass((Node)clickedItem))
				vis.run("filter");
		}
		
	}

	/**
	 * Starts editing text of the clickedItem.
	 * @param item - the VisualItem to be edited.
	 */ 
	private void startEditing(VisualItem item)
	{
		this.editing = true;	
		// Kept separately because clickedItem can change through further right clicks before
		// editing ends.
		editedItem = item;
		// Restored when the new name is empty or already taken.
		saveOldName = item.getString(EditorConstants.TREE_NODE_LABEL);				// for use if user entered empty new name
		display.editText(item, EditorConstants.TREE_NODE_LABEL);
	}

	/**
	 * Ends editing text of editedItem and sends new name of concept to the model.
	 */ 
	private void stopEditing()
	{
		this.editing = false;
		
		// Must come before reading the label, so that the typed text is already in the label
		// field.
		display.stopEditing();
		
		if(editedItem.getString(EditorConstants.TREE_NODE_LABEL).length() > 0)
		{
			// changeClassName returns the new URI, or "!" if the name is already in use.
			String newUri = modelConnection.changeClassName((Node)editedItem.getSourceTuple(), editedItem.getString(EditorConstants.TREE_NODE_LABEL), isAggrView);
			
			// newUri is "!" if another resource already has this name:
			if (newUri.equals("!"))
			{
				JOptionPane.showMessageDialog(null, "There is already an ontology resource with this URI/name! " +
											"Please try another one.", "Error", JOptionPane.ERROR_MESSAGE);
				editedItem.setString(EditorConstants.TREE_NODE_LABEL, saveOldName);
			}
			
			else		
				editedItem.setString("URI", newUri);
		}
		else
			editedItem.setString(EditorConstants.TREE_NODE_LABEL, saveOldName);
		
		vis.run("filter");
	}

	/**
	 * Used for new class creation. Creates name for new class and class URI and calls method in modelConnection.
	 * @param source - the VisualItem from which the class is created.
	 */ 
	private void addNewNode(VisualItem source)
	{
		addNewNode((Node)source.getSourceTuple());	
	}
	
	/**
	 * Used for new class creation. Creates name for new class and class URI and calls method in modelConnection.
	 * @param source - the class from which the new class is created.
	 */ 
	private void addNewNode(Node source)
	{		
		// Names for superclass "X": the first subclass is "Subclass_of_X" (0 stored), the next is
		// "Subclass_of_X-1", then "-2". The counters live only in this controller instance, and
		// existing ontology names are not checked here.
		int counter = 0;
		String nameOfNewClass;
		
		if (newClassUriCounter.containsKey(source))
		{
			counter = newClassUriCounter.get(source);
			counter ++;
			// Column index 1 of the source node is used as the base name.
			nameOfNewClass = "Subclass_of_" + source.getString(1) + "-" + counter;
		}
		
		else
			nameOfNewClass = "Subclass_of_" + source.getString(1);
		
		// The counter is stored only after addNewClass returns, so if that call throws, the suffix
		// is not advanced.
		modelConnection.addNewClass(source, nameOfNewClass, vis, false);		
		this.newClassUriCounter.put(source, counter);
	}
	
	/**
	 * Aborts creating an edge by drawing it in the GUI.
	 */ 
	private void stopEdgeCreation()
	{
		creatingEdge = false;
		
		removeEdgeDummy();
	}
	
	/**
	 * Remove all Dummies used along with dragging an edge in GUI.
	 */
	public void removeAllDummies()
	{
		// prefuse removes a node's incident edges along with it, so edgeDummy only needs to be
		// cleared.
		if (nodeSourceDummy != null)
			tree.removeNode(nodeSourceDummy);
		
		edgeDummy = null;
		nodeSourceDummy = null;
		nodeVisualDummy = null;
	}
	
	/**
	 * Remove the edgeDummy used along with dragging an edge in GUI.
	 */
	private void removeEdgeDummy() 
	{
		if (edgeDummy != null)
		{
			// Only the temporary edge goes; the dummy node stays for the next drag.
			tree.removeEdge(edgeDummy);
			edgeDummy = null;
		}		
	}
	
	/**
	 * Creates the dummy node used when dragging an edge in GUI. 
	 * @return prefuse.visual.VisualItem, The dummy VisualItem used as the temporal target.
	 */
	public VisualItem createDummy()
	{
		// Column names must match those read and written elsewhere: "name" is TREE_NODE_LABEL, and
		// "URI" is updated in stopEditing.
		tree.addColumn("URI", String.class);
		tree.addColumn("name", String.class);
		tree.addColumn("type", String.class);
		tree.addColumn("hasSubclasses", boolean.class, false);
		tree.addColumn("highlight", boolean.class, false);
		tree.addColumn("isMainOntology", boolean.class, false);

		
		this.nodeSourceDummy = tree.addNode();
		this.nodeSourceDummy.set("name", "");
		// The visual item exists right after addNode because the visualization mirrors the tree's
		// node table.
		this.nodeVisualDummy = vis.getVisualItem(EditorConstants.TREE_NODES, nodeSourceDummy);
		
		// Size 0 and invisible keep it from being drawn or hit, while its x and y still follow the
		// mouse so that a dummy edge ends at the pointer.
		nodeVisualDummy.setSize(0);		//make it invisible
		nodeVisualDummy.setVisible(false); //make it invisible without affecting the position
		
		// The start position is taken from the display's screen bounds. mouseMoved later switches
		// it to absolute coordinates.
		double x = display.getBounds().getCenterX();						//start position
		double y = display.getBounds().getCenterY();
		
		mousePosition.setLocation(x, y);				
		this.nodeVisualDummy.setX(mousePosition.getX());
		this.nodeVisualDummy.setY(mousePosition.getY());

		return nodeVisualDummy;
	}
	
	/**
	 * Removes the nodeDummy used along with dragging an edge in GUI.
	 */
	public void removeNodeDummy()
	{	
		// Requires a current dummy node; there is no null check here.
		tree.removeNode(this.nodeSourceDummy);		
		
		this.nodeSourceDummy = null;
		this.nodeVisualDummy = null;	
	}
	
	/**
	 * Creates a temporary edge from selected VisualItem to the nodeDummy of the nodeSourceDummy, used along with 
	 * dragging an edge in GUI. 
	 * @param source - the Node to create an edge from
	 */
	public void createTemporaryEdgeFromSourceToDummy(Node source) 
	{
		//only if no TempEdge exists yet:
		if (edgeDummy == null) 
		{
			edgeDummy = tree.addEdge(source, nodeSourceDummy);
		} 
	}
	
	/**
	 * Creates a temporary edge from nodeDummy of the nodeSourceDummy to the selected VisualItem, used along with 
	 * dragging an edge in GUI.
	 * @param target - the Node to create an edge to
	 */
	public void createTemporaryEdgeFromDummyToTarget(Node target) 
	{
		//only if no TempEdge exists yet:
		if (edgeDummy == null) 
		{
			// The visual dummy's source tuple is nodeSourceDummy, so this edge runs from the dummy
			// to target.
			edgeDummy = tree.addEdge((Node)this.nodeVisualDummy.getSourceTuple(), target);
		}
	}
	
	/**
	 * Creates a temporary edge from selected VisualItem to the nodeDummy of the nodeSourceDummy, used along with 
	 * dragging an edge in GUI. 
	 * @param source - the VisualItem to create an edge from
	 */
	public void createTemporaryEdgeFromSourceToDummy(VisualItem source) 
	{		
		createTemporaryEdgeFromSourceToDummy((Node)source.getSourceTuple());
	}
	
	/**
	 * Creates a temporary edge from nodeDummy of the nodeSourceDummy to the selected VisualItem, used along with 
	 * dragging an edge in GUI.
	 * @param target - the VisualItem to create an edge to
	 */
	public void createTemporaryEdgeFromDummyToTarget(VisualItem target)
	{
		createTemporaryEdgeFromDummyToTarget((Node)target.getSourceTuple());
	}
	
	/**
	 * Save current mouse position to nodeDummy while creating an edge from the node to a 
	 * chose node.
	 * @param e - the mouseEvent
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		//save current mouse position to nodeDummy while creating an edge:
		if (nodeVisualDummy == null)
			return;
		
		// Converts the screen point to absolute coordinates, so panning and zooming do not offset
		// the dummy from the pointer.
		display.getAbsoluteCoordinate(e.getPoint(), mousePosition);		
		this.nodeVisualDummy.setX(mousePosition.getX());
		this.nodeVisualDummy.setY(mousePosition.getY());
	}

	/**
	 * Reacts on mouse movement over a VisualItem, but only if it is an AggregateItem,
	 * and updates the position of the nodeDummy.
	 * @param item - the VisualItem
	 * @param e - the MouseEvent
	 */
	public void itemMoved(VisualItem item, MouseEvent e)
	{
		// While the pointer is over an item, prefuse calls itemMoved instead of mouseMoved. Only
		// over AggregateItems does the dummy keep following the mouse; over other items it stays
		// put.
		if (item instanceof AggregateItem)
			mouseMoved(e);
	}
	
}
