package de.evromex.semanco;

import java.awt.Color;
import java.awt.Font;

import prefuse.util.ColorLib;

/**
 * Central repository of all used variables, fonts and colors.
 */


public interface EditorConstants {
	
	/** Distance from main class of main ontology to non-main classes of aggregated view */
	public static final double AGGR_LEVEL_DISTANCE = 230;
	
	/** Distance between 2 nodes of the same level of aggregated view */
	public static final double AGGR_SIBLING_DISTANCE = 60;
	
	/** Fonts for GUI */
	public static final Font SIDEBAR_HEADERS = new Font("Verdana", Font.BOLD, 11);
	/** Fonts for GUI */
	public static final Font SIDEBAR_TEXT = new Font("Verdana", Font.PLAIN, 10);
	/** Fonts for GUI */
	public static final Font ABOUT_TEXT = new Font("Verdana", Font.PLAIN, 14);
	/** Fonts for GUI */
	public static final Font ABSTRACT_CLASS = new Font("Times New Roman", Font.PLAIN, 14);

	/** Used for split pane in main GUI */
	public static final int SPLIT_PANE_DIVIDER = 800;
	
	/** Text in upper left corner */
	public static final String GUI_TITLE = "SEMANCO Ontology Editor  #beta#";
	
	/** For filtering and deciding if node is a "class" */
	public static final String NODE_TYPE_CLASS = "class";
	
	/** Default number of layers to show on top level of tree/graph */
	public static final int DEFAULT_TREE_DEPTH = 2;
	
	/** File name of the settings file */
	public static final String XML_FILE = "settings.xml";
	
	//colors:
	public static final int NODE_COLOR_SUBCLASSES = ColorLib.rgb(215, 211, 85); 		// class with subclasses
	
	/**
	 * Like NODE_COLOR_SUBCLASSES above, the NODE_* colors are packed opaque int RGB values from
	 * ColorLib.rgb for prefuse color actions, not java.awt.Color objects.
	 */
	public static final int NODE_COLOR_INDIVIDUAL = ColorLib.rgb(220, 70, 217);		// for individuals
	public static final int NODE_COLOR_SELECTED = ColorLib.rgb(214, 103, 22);			// selected element
	public static final int NODE_COLOR_HIGHLIGHTED = ColorLib.rgb(157, 205, 181);	// highlighted element
	public static final int NODE_COLOR_SEARCH = ColorLib.rgb(101, 202, 220);			// for search node
	public static final int NODE_COLOR_FOCUS = ColorLib.rgb(134, 79, 40);			// for focus node
	public static final int NODE_COLOR_PATH = ColorLib.rgb(170, 135, 67);			// for path node
	/**
	 * Same RGB as SEMANCO_GREEN (184, 204, 115), but the two are separate constants, so changing
	 * one does not change the other.
	 */
	public static final int NODE_COLOR_NOSUBCLASSES = ColorLib.rgb(184, 204, 115);	// no subclasses	
	public static final int NODE_COLOR_DATAPROPERTY = ColorLib.rgb(255, 255, 255);	// for data properties
	
	public static final int NODE_COLOR_CLASS = ColorLib.rgb(253, 211, 100); 			// class
	
	
	public static final int NODE_DEFAULT_COLOR = ColorLib.rgb(200, 200, 255);		// default node color

	/**
	 * Group and column names below are shared strings. TREE_NODE_LABEL must match the "name"
	 * column that PopupMenuController edits and creates.
	 */
	public static final String EDGE_DECORATORS = "edgeDecorators";
	public static final String TREE_NODE_LABEL = "name";
	public static final String TREE = "tree";
	/**
	 * prefuse names the node and edge subgroups of a group as group + ".nodes" and group +
	 * ".edges", so these must stay equal to TREE plus that suffix.
	 */
	public static final String TREE_NODES = "tree.nodes";
	public static final String TREE_EDGES = "tree.edges";
	
	public static final Color BACKGROUND = Color.WHITE;
	public static final Color FOREGROUND = Color.BLACK;
	
	/**
	 * Swing-side colors, as opposed to the int colors above that prefuse uses.
	 */
	public static final Color SEMANCO_GREY = new Color(217, 217, 217);
	public static final Color SEMANCO_BLUE = new Color(198,216,214);
	public static final Color SEMANCO_DARKGREY = new Color(127, 127, 127);
	public static final Color SEMANCO_BROWN = new Color(169,136,68);
	public static final Color SEMANCO_CYAN = new Color(141,206,228);
	public static final Color SEMANCO_REDBROWN = new Color(134,76,40);
	public static final Color SEMANCO_GREEN = new Color(184,204,115);
	public static final Color SEMANCO_LIGHTGREEN = new Color(217,212,86);
	
	/** Namespace of SUMO ontology */
	public static final String SUMO_NS = "http://www.ontologyportal.org/SUMO.owl#";
	
	
	/** show searchbox in search tab */
	public static final boolean SHOW_SEARCHBOX = false;
	
	/** pause period for panning animations */
	public static final long PAN_SLEEP_PERIOD = 600;
	
	/** default uri for a new empty node */
	public static final String DUMMY_URI = "noUri#______________________________";
	
	/**
	 * Same naming rule as the tree groups: GRAPH_NODES and GRAPH_EDGES must stay equal to GRAPH
	 * plus ".nodes" and ".edges".
	 */
	public static final String GRAPH = "graph";
	public static final String GRAPH_NODES = "graph.nodes";
	public static final String GRAPH_EDGES = "graph.edges";
	
}
