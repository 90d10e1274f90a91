package de.evromex.semanco.gui;

import de.evromex.semanco.EditorConstants;
import de.evromex.semanco.control.PopupMenuController;
import de.evromex.semanco.model.MainModel;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.animate.ColorAnimator;
import prefuse.action.animate.LocationAnimator;
import prefuse.action.animate.QualityControlAnimator;
import prefuse.action.animate.VisibilityAnimator;
import prefuse.action.assignment.ColorAction;
import prefuse.action.assignment.FontAction;
import prefuse.action.filter.FisheyeTreeFilter;
import prefuse.action.layout.Layout;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.activity.SlowInSlowOutPacer;
import prefuse.controls.DragControl;
import prefuse.controls.FocusControl;
import prefuse.controls.PanControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Schema;
import prefuse.data.Tree;
import prefuse.render.AbstractShapeRenderer;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.PrefuseLib;
import prefuse.visual.DecoratorItem;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

/**
 * Display that draws a tree: the concept hierarchy (subsumption view) or the properties
 * of the selected concept (aggregation view).
 */
public class TreeDisplay extends Display {

	private static final long serialVersionUID = 1L;

	private LabelRenderer nodeRenderer;

	private EdgeRenderer edgeRenderer;

	private NodeLinkTreeLayout treeLayout;

	private int treeDepth;

	private FocusControl focusControl = new FocusControl(1, "filter");

	private DragControl dragControl = new DragControl();

	/**
	 * Creates the subsumption view at the default tree depth
	 * 
	 * @param tree
	 *            the concept hierarchy
	 * @param allClassNames
	 *            names of all concepts (only needed for a search box)
	 * @param model
	 *            the model the popup menu works on
	 */
	public TreeDisplay(Tree tree, List<String> allClassNames, MainModel model) {
		this(tree, EditorConstants.DEFAULT_TREE_DEPTH, allClassNames, model);
	}

	/**
	 * Creates the subsumption view
	 * 
	 * @param treeDepth
	 *            number of levels shown around the focused concept
	 */
	public TreeDisplay(Tree tree, int treeDepth, List<String> allClassNames, MainModel model) {
		super(new Visualization());
		initialize(tree, treeDepth, model, false, 50, 5);
	}

	/**
	 * Creates the aggregation view at the default tree depth
	 * 
	 * @param levelDistance
	 *            distance between two levels of the tree
	 * @param siblingDistance
	 *            distance between two nodes of the same level
	 */
	public TreeDisplay(Tree tree, double levelDistance, double siblingDistance, MainModel model) {
		this(tree, levelDistance, siblingDistance, model, EditorConstants.DEFAULT_TREE_DEPTH);
	}

	/**
	 * Creates the aggregation view
	 */
	public TreeDisplay(Tree tree, double levelDistance, double siblingDistance, MainModel model, int treeDepth) {
		super(new Visualization());
		initialize(tree, treeDepth, model, true, levelDistance, siblingDistance);
	}

	/**
	 * Sets up renderers, actions and controls, then filters and lays out the tree
	 */
	private void initialize(Tree tree, int depth, MainModel model, boolean isAggregationView,
			double levelDistance, double siblingDistance) {
		treeDepth = depth;
		m_vis.add(EditorConstants.TREE, tree);

		nodeRenderer = new LabelRenderer(EditorConstants.TREE_NODE_LABEL);
		nodeRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_DRAW_AND_FILL);
		nodeRenderer.setRoundedCorner(8, 8);
		edgeRenderer = new EdgeRenderer(isAggregationView ? Constants.EDGE_TYPE_LINE : Constants.EDGE_TYPE_CURVE);
		DefaultRendererFactory rf = new DefaultRendererFactory(nodeRenderer);
		rf.add(new InGroupPredicate(EditorConstants.TREE_EDGES), edgeRenderer);
		m_vis.setRendererFactory(rf);

		ColorAction nodeColor = new NodeColorAction(EditorConstants.TREE_NODES);
		ActionList repaint = new ActionList();
		repaint.add(nodeColor);
		repaint.add(new RepaintAction());
		m_vis.putAction("repaint", repaint);

		ActionList filter = new ActionList();
		filter.add(new FisheyeTreeFilter(EditorConstants.TREE, treeDepth));
		filter.add(new FontAction(EditorConstants.TREE_NODES, EditorConstants.SIDEBAR_HEADERS));
		treeLayout = new NodeLinkTreeLayout(EditorConstants.TREE, Constants.ORIENT_LEFT_RIGHT, levelDistance,
				siblingDistance, 2 * siblingDistance);
		filter.add(treeLayout);
		filter.add(new ColorAction(EditorConstants.TREE_NODES, VisualItem.TEXTCOLOR,
				ColorLib.color(EditorConstants.FOREGROUND)));
		filter.add(new ColorAction(EditorConstants.TREE_NODES, VisualItem.STROKECOLOR,
				ColorLib.color(EditorConstants.SEMANCO_DARKGREY)));
		filter.add(new ColorAction(EditorConstants.TREE_EDGES, VisualItem.STROKECOLOR,
				ColorLib.color(EditorConstants.SEMANCO_DARKGREY)));
		filter.add(nodeColor);

		ActionList animate = new ActionList(700);
		animate.setPacingFunction(new SlowInSlowOutPacer());
		animate.add(new QualityControlAnimator());
		animate.add(new VisibilityAnimator(EditorConstants.TREE));
		animate.add(new LocationAnimator(EditorConstants.TREE_NODES));
		animate.add(new ColorAnimator(EditorConstants.TREE_NODES));

		if (isAggregationView) {
			// property names in the middle of the edges
			Schema decoratorSchema = PrefuseLib.getVisualItemSchema();
			decoratorSchema.setDefault(VisualItem.TEXTCOLOR, ColorLib.color(EditorConstants.FOREGROUND));
			decoratorSchema.setDefault(VisualItem.FILLCOLOR, ColorLib.color(EditorConstants.BACKGROUND));
			decoratorSchema.setDefault(VisualItem.FONT, EditorConstants.SIDEBAR_TEXT);
			m_vis.addDecorators(EditorConstants.EDGE_DECORATORS, EditorConstants.TREE_EDGES, decoratorSchema);
			LabelRenderer decoratorRenderer = new LabelRenderer(VisualItem.LABEL);
			decoratorRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_FILL);
			rf.add(new InGroupPredicate(EditorConstants.EDGE_DECORATORS), decoratorRenderer);
			filter.add(new EdgeLabelLayout());
			animate.add(new EdgeLabelLayout());
		}
		filter.add(new RepaintAction());
		animate.add(new RepaintAction());
		m_vis.putAction("filter", filter);
		m_vis.putAction("animate", animate);
		m_vis.alwaysRunAfter("filter", "animate");

		setSize(700, 600);
		setBackground(EditorConstants.BACKGROUND);
		setForeground(EditorConstants.FOREGROUND);
		addControlListener(new PanControl());
		addControlListener(new ZoomControl());
		addControlListener(new WheelZoomControl());
		addControlListener(focusControl);

		PopupMenuController popupMenuController = new PopupMenuController(m_vis, model, isAggregationView);
		addControlListener(popupMenuController);
		getTextEditor().addKeyListener(popupMenuController);

		// filters and lays out the tree
		setOrientation(Constants.ORIENT_LEFT_RIGHT);
	}

	/**
	 * Turns the direction of the tree and lays it out again
	 * 
	 * @param orientation
	 *            one of prefuse's Constants.ORIENT_LEFT_RIGHT, ORIENT_RIGHT_LEFT, ORIENT_TOP_BOTTOM
	 *            and ORIENT_BOTTOM_TOP
	 */
	public void setOrientation(int orientation) {
		int nodeAlignment = Constants.CENTER;
		int startAlignment = Constants.CENTER;
		int endAlignment = Constants.CENTER;
		boolean horizontal = true;
		// where the root is placed in the current view: 50 pixels from the side the tree starts at
		Point2D anchor = new Point2D.Double(50, getHeight() / 2.0);
		if (orientation == Constants.ORIENT_LEFT_RIGHT) {
			nodeAlignment = Constants.LEFT;
			startAlignment = Constants.RIGHT;
			endAlignment = Constants.LEFT;
		} else if (orientation == Constants.ORIENT_RIGHT_LEFT) {
			nodeAlignment = Constants.RIGHT;
			startAlignment = Constants.LEFT;
			endAlignment = Constants.RIGHT;
			anchor.setLocation(getWidth() - 50, getHeight() / 2.0);
		} else if (orientation == Constants.ORIENT_TOP_BOTTOM) {
			horizontal = false;
			anchor.setLocation(getWidth() / 2.0, 50);
			startAlignment = Constants.BOTTOM;
			endAlignment = Constants.TOP;
		} else if (orientation == Constants.ORIENT_BOTTOM_TOP) {
			horizontal = false;
			anchor.setLocation(getWidth() / 2.0, getHeight() - 50);
			startAlignment = Constants.TOP;
			endAlignment = Constants.BOTTOM;
		}
		nodeRenderer.setHorizontalAlignment(nodeAlignment);
		if (horizontal) {
			edgeRenderer.setHorizontalAlignment1(startAlignment);
			edgeRenderer.setHorizontalAlignment2(endAlignment);
			edgeRenderer.setVerticalAlignment1(Constants.CENTER);
			edgeRenderer.setVerticalAlignment2(Constants.CENTER);
		} else {
			edgeRenderer.setHorizontalAlignment1(Constants.CENTER);
			edgeRenderer.setHorizontalAlignment2(Constants.CENTER);
			edgeRenderer.setVerticalAlignment1(startAlignment);
			edgeRenderer.setVerticalAlignment2(endAlignment);
		}
		treeLayout.setOrientation(orientation);
		// a fixed anchor, so that the next layout doesn't undo a pan
		treeLayout.setLayoutAnchor(getInverseTransform().transform(anchor, null));
		m_vis.run("filter");
	}

	/**
	 * Turns dragging of nodes on or off
	 * 
	 * @param activated
	 *            the current state
	 * @return the new state
	 */
	public boolean activateDragNdop(boolean activated) {
		if (activated) {
			removeControlListener(dragControl);
		} else {
			addControlListener(dragControl);
		}
		return !activated;
	}

	/**
	 * @param uri
	 *            URI of a concept
	 * @return the first node with this URI, or null
	 */
	public VisualItem getVisualtItem(String uri) {
		Iterator<?> items = m_vis.items(EditorConstants.TREE_NODES);
		while (items.hasNext()) {
			VisualItem item = (VisualItem) items.next();
			if (uri.equals(item.getString("URI"))) {
				return item;
			}
		}
		return null;
	}

	public FocusControl getFocusControl() {
		return focusControl;
	}

	public int getTreeDepth() {
		return treeDepth;
	}

	/**
	 * Colors the nodes: focused, highlighted, data property, with or without sub concepts
	 */
	static class NodeColorAction extends ColorAction {

		NodeColorAction(String group) {
			super(group, VisualItem.FILLCOLOR);
		}

		@Override
		public int getColor(VisualItem item) {
			if (m_vis.isInGroup(item, Visualization.FOCUS_ITEMS)) {
				return EditorConstants.NODE_COLOR_FOCUS;
			} else if (item.canGetBoolean("highlight") && item.getBoolean("highlight")) {
				return EditorConstants.NODE_COLOR_HIGHLIGHTED;
			} else if (item.canGetBoolean("isDataProperty") && item.getBoolean("isDataProperty")) {
				return EditorConstants.NODE_COLOR_DATAPROPERTY;
			} else if (item.canGetBoolean("hasSubclasses") && item.getBoolean("hasSubclasses")) {
				return EditorConstants.NODE_COLOR_SUBCLASSES;
			}
			return EditorConstants.NODE_COLOR_NOSUBCLASSES;
		}
	}

	/**
	 * Places each property name in the middle of its edge, visible with the edge
	 */
	static class EdgeLabelLayout extends Layout {

		EdgeLabelLayout() {
			super(EditorConstants.EDGE_DECORATORS);
		}

		@Override
		public void run(double frac) {
			Iterator<?> decorators = m_vis.items(m_group);
			while (decorators.hasNext()) {
				DecoratorItem decorator = (DecoratorItem) decorators.next();
				VisualItem edge = decorator.getDecoratedItem();
				decorator.setVisible(edge.isVisible());
				Rectangle2D bounds = edge.validateBounds();
				setX(decorator, null, bounds.getCenterX());
				setY(decorator, null, bounds.getCenterY());
			}
		}
	}
}
