/*
 * Holds two Jena ontology models read from the same OWL file, one built with Jena's default
 * ontology spec for the aggregation view and one with OWL_MEM for the subsumption view, and keeps
 * both in step with prefuse trees and a set of lookup maps while the user edits concepts and
 * properties. The constructor loads the aggregation model and collects its object properties.
 * createSubsumptionView then sets mainUri, fills the maps and creates the reserved annotation
 * properties, so it has to run before any edit and before createAggregationView, which reads
 * abstractClassAnnoProp. Each edit changes the models and maps, records the change with SaveToOwl
 * through registerChange and sets the controller's save-required flag.
 */
package de.evromex.semanco.model;

import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.XSD;

import de.evromex.semanco.EditorConstants;
import de.evromex.semanco.StartEditor;
import de.evromex.semanco.control.MainController;
import de.evromex.semanco.gui.MainGUI;
import de.evromex.semanco.gui.TreeDisplay;
import de.evromex.semanco.gui.TreePanel;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import prefuse.Visualization;
import prefuse.controls.ControlAdapter;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.data.Tree;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;
import prefuse.visual.tuple.TableDecoratorItem;
import prefuse.visual.tuple.TableEdgeItem;

public class MainModel
{
	/**
	 * Converters that turn an OntModel into a prefuse Tree; the aggregation converter's tree is
	 * the one that createAggregation and addNewDatatypeProperty edit directly.
	 */
	private OWL2Prefuse aggregationTreeConverter, subsumptionTreeConverter;
	private Tree subsumptionTree;
	private TreeDisplay aggregationTreeDisp, subsumptionTreeDisp;
	private TreePanel aggregationTreePanel, subsumptionTreePanel;
	private OntModel subsumptionOntModel, aggregationOntModel;
	private String owlFileFullPath;
	private boolean legend = true;
	private boolean controlWidget =true;

	private String importedOntologyFile 	= null;

	// data structure
	private ArrayList<ObjectProperty> allObjectProperties = new ArrayList<ObjectProperty>();
	private ArrayList<OntClass> allObjectPropertyRanges = new ArrayList<OntClass>();  // stores all range values for object properties
	private ArrayList<OntClass> allAbstractClasses 	= new ArrayList<OntClass>();
	/**
	 * Maps a class to every property, object or datatype, that has it as a domain; classDeleted
	 * treats any entry here, even an empty list, as a reason to refuse deletion.
	 */
	private HashMap<OntClass, ArrayList<OntProperty>> classIsDomainOf = new HashMap<OntClass, ArrayList<OntProperty>>();
	private HashMap<String, AnnotationProperty> allAnnotationProps = new HashMap<String, AnnotationProperty>();
	private HashMap<String, String> allOntClassesStrings = new HashMap<String, String>();   // < name of class, URI of class>
	/**
	 * Local name to URI for named classes not marked abstract; this is what addNewProperty offers
	 * as ranges.
	 */
	private HashMap<String, String> allOntClassesNoAbstractsStrings = new HashMap<String, String>();
	private HashMap<String, String> allAbstractClassesStrings = new HashMap<String, String>();   // < name of class, URI of class>
	/**
	 * Filled by createRangeMap: the key is the property named by owl:inverseOf inside a
	 * restriction, the value is that restriction's super class, taken as the property's range.
	 */
	private HashMap<RDFNode, OntClass> rangeOfObjProp 	= new HashMap<RDFNode, OntClass>();
	/**
	 * Domain class to the range classes of its aggregations; addNewMultipleProperty uses it so one
	 * abstract class is not offered twice for the same domain.
	 */
	private HashMap<OntClass, ArrayList<OntClass>> domainAndRange 	= new HashMap<OntClass, ArrayList<OntClass>>();
	/**
	 * Only the constructor walks this iterator; it is exhausted afterwards.
	 */
	private Iterator<OntProperty> allProperties;
	private MainController controlConnection;

	/**
	 * Namespace of the empty prefix in the subsumption model; every new class, property and
	 * annotation name is appended to it.
	 */
	private String mainUri;
	//reserved words
	private AnnotationProperty authorAnnoProp, abstractClassAnnoProp, referenceAnnoProp;
	private SaveToOwl saveIt;

 	// properties
 	private Property onPropertyProp, inverseOfProp;

 	/**
 	 * Import URIs found by XmlReader; each readOwlIntoOntModel call overwrites it, so after
 	 * createSubsumptionView it holds that second read's result.
 	 */
 	private ArrayList<String> importedUris =null;

	/**
	 * constructor reads the OWL file one time with full inference (for the aggregation view),
	 * creates the properties 'owl:onProperty' and 'owl:inverseOf' and collects all object properties
	 */
	public MainModel( String owlFilePath, MainController myControl, String owlFileName, MainGUI gui, String ptoPath, String importedOntology )
	{
		// controlConnection and importedOntologyFile must be assigned before the read below, since
		// readOwlIntoOntModel reports progress through the controller and maps the import to that
		// file.
		saveIt 					= new SaveToOwl(owlFilePath, ptoPath);
		importedOntologyFile	= importedOntology;
		controlConnection		= myControl;
		owlFileFullPath 		= owlFilePath;

 		aggregationOntModel		= readOwlIntoOntModel( owlFileFullPath, true );

 		// These two properties let createRangeMap follow a restriction to its owl:onProperty node
 		// and from there to owl:inverseOf.
 		onPropertyProp 			= aggregationOntModel.createProperty("http://www.w3.org/2002/07/owl#", "onProperty");
		inverseOfProp 			= aggregationOntModel.createProperty("http://www.w3.org/2002/07/owl#", "inverseOf");

		// Only object properties are kept; datatype properties are found later by
		// detectDatatypePropertiesRelations.
		allProperties = aggregationOntModel.listAllOntProperties();

		while (allProperties.hasNext())
  		{
  			OntProperty prop = allProperties.next();
  			if ( prop.isObjectProperty() )
  				allObjectProperties.add( prop.asObjectProperty() );
  		}
	}

	public TreePanel createAggregationView()
	{
		// The display starts on a tree holding only a root, with the same URI, name and type
		// columns that setNodeFields writes.
		Tree initialTree = new Tree();
	    initialTree.addColumn("URI", String.class);
	    initialTree.addColumn("name", String.class);
	    initialTree.addColumn("type", String.class);
	    initialTree.addRoot();

		// abstractClassAnnoProp is null until detectAnnotationProps has run inside
		// createSubsumptionView.
		aggregationTreeConverter	= new OWL2Prefuse( aggregationOntModel, abstractClassAnnoProp );
    	aggregationTreeDisp			= new TreeDisplay( initialTree , EditorConstants.AGGR_LEVEL_DISTANCE, EditorConstants.AGGR_SIBLING_DISTANCE, this);
		aggregationTreePanel		= new TreePanel( aggregationTreeDisp, false, false, true, false, false, "aggregation", EditorConstants.DEFAULT_TREE_DEPTH, true);
		return aggregationTreePanel;
	}

	public TreePanel createSubsumptionView()
	{
		// Second read of the same file, this time with OWL_MEM, so the class hierarchy shows only
		// the stated axioms.
		subsumptionOntModel		= readOwlIntoOntModel( owlFileFullPath, false );
		mainUri = subsumptionOntModel.getNsPrefixURI("");
		saveIt.setMainUri( mainUri );

 		// Order matters: detectAnnotationProps needs mainUri, and detectAllAbstractClasses needs
 		// the abstractClass property it finds or creates.
 		detectObjectPropertiesRelations();
 		detectDatatypePropertiesRelations();
		detectAnnotationProps(subsumptionOntModel);
 		detectAllOntClasses(subsumptionOntModel);
 		detectAllAbstractClasses(subsumptionOntModel);

		subsumptionTreeConverter= new OWL2Prefuse( subsumptionOntModel );
		// importedUris now comes from the read at the top of this method, so imported classes are
		// judged against that list.
		subsumptionTreeConverter.createTree( importedUris );
    	subsumptionTree 		= subsumptionTreeConverter.getTree();

    	// Class names are passed with their first letter in upper case, as getAllClassNames
    	// returns them.
    	subsumptionTreeDisp 	= new TreeDisplay( subsumptionTree, getAllClassNames(), this);
		subsumptionTreePanel 	= new TreePanel( subsumptionTreeDisp, legend, controlWidget, true, false, true, "subsumption", EditorConstants.DEFAULT_TREE_DEPTH, true);
		return subsumptionTreePanel;
	}

	/**
	 * creates a new concept as a sub-concept of the given concept:
	 *
	 * 1.) changes subsumptionOntModel and aggregationOntModel
	 * 2.) changes 'Tree'
	 *
	 * @return the new node in the subsumption tree
	 */
	public Node addNewClass(Node fixpoint, String newClassName, Visualization vis, boolean isAbstract	)
	{
		// The tree node is added first and filled by setNodeFields once the URI exists.
		Node currNode	= subsumptionTree.addChild(fixpoint);

		// The name is appended to mainUri unchanged, with no space replacement; "Car" becomes
		// mainUri + "Car".
		OntClass newSubsumClass		= subsumptionOntModel.createClass( mainUri+ newClassName );
		// The same class with the same parent is created in both models, so later lookups by URI
		// work in either view.
		newSubsumClass.setSuperClass( subsumptionOntModel.getOntResource( fixpoint.getString( "URI" )) );
		OntClass newAggregClass		= aggregationOntModel.createClass( mainUri + newClassName );
		newAggregClass.setSuperClass( aggregationOntModel.getOntResource( fixpoint.getString( "URI" )) );

		setNodeFields(currNode, newSubsumClass.getLocalName(), newSubsumClass.getURI() );
		// Only the direct parent is flagged; classDeleted reads this flag to refuse deleting a
		// class that has children.
		fixpoint.setBoolean("hasSubclasses", true);  //  TODO: sollte in while-loop ganz nach oben laufen (vgl. GraphMLGenerator)
		saveIt.registerChange( newSubsumClass, "newClass" );
		controlConnection.setSaveRequired(true);

		allOntClassesStrings.put(newSubsumClass.getLocalName(), newSubsumClass.getURI() );
    	if ( ! isAbstract)
			allOntClassesNoAbstractsStrings.put(newSubsumClass.getLocalName(), newSubsumClass.getURI() );
    	else
    	{
			// The "true" literal is only written to the aggregation model here;
			// detectAllAbstractClasses accepts any value that starts with "true".
			RDFNode abstractAnnotationValue = getAggregationOntModel().createLiteral("true");
			newAggregClass.addProperty( abstractClassAnnoProp, abstractAnnotationValue );
			saveIt.registerChange( newAggregClass, "abstract:true" );
			allAbstractClassesStrings.put( newSubsumClass.getLocalName(), newSubsumClass.getURI() );
			allAbstractClasses.add( newSubsumClass );
    	}
		// annotateClass writes the author name into the subsumption class through the "author"
		// annotation property.
		annotateClass( this.controlConnection.getAuthor(), newSubsumClass,"author");

		saveIt.registerChange(newSubsumClass, "author" );  //  TODO: diese drei saveIt verschmelzen

		// Re-running the "filter" action lets the visualization show the new node.
		vis.run("filter");
		return currNode;
	}

	public String changeClassName( Node toBeChanged, String newName, boolean isAggrView )
	{
		// new String: spaces replaced by underscores, first letter in uppercase
		String newNameCorrected = newName.replaceAll(" ", "_");
		newNameCorrected = firstCharToUpper( newNameCorrected );

		OntResource changeInSubsumption 	= subsumptionOntModel.getOntResource(toBeChanged.getString("URI"));
 		OntResource changeInAggregation 	= aggregationOntModel.getOntResource(toBeChanged.getString("URI"));
 		OntResource objectPropertyToChange	= null;

 		// new Uri
		String newUri = changeInSubsumption.getNameSpace() + newNameCorrected;
		// "!" tells the caller to undo the name change already shown in the tree.
		if ( uriIsDuplicated( newUri ))
			return "!";  // cancel this process and undo visual change of concept name in treeView

 		// if this class is the range of an (inferred!) object property in the aggregation model then get this property
 		if ( allObjectPropertyRanges.contains( changeInAggregation ))
 			for ( OntProperty op : allObjectProperties)
 			{
  				OntResource range = op.getRange();
  				if (range != null && range.equals( changeInAggregation ))
   					objectPropertyToChange = op;
 			}

 		// change names of the concept in both the subsumption and the aggregation model
 		Resource changedSubsumptionResource 	= ResourceUtils.renameResource(changeInSubsumption, newUri);
 		Resource changedAggregationResource 	= ResourceUtils.renameResource(changeInAggregation, newUri);

 		// When the rename hands back an equal resource, nothing else is touched and the caller
 		// gets an empty string.
 		if ( changeInSubsumption.equals(changedSubsumptionResource))
 		{
 			return "";
 		}

 		// change names of nodes in both views
 		changeClassNameInViews( changeInAggregation, newNameCorrected, newUri, changedAggregationResource, isAggrView );

 		// The old resource object keeps its old URI, so getLocalName still yields the name being
 		// removed from the maps.
 		allOntClassesNoAbstractsStrings.remove( changeInSubsumption.getLocalName() );
		allOntClassesNoAbstractsStrings.put( newNameCorrected, newUri );
		allOntClassesStrings.remove( changeInSubsumption.getLocalName() );
		allOntClassesStrings.put( newNameCorrected, newUri );

		setNodeFields(toBeChanged, newNameCorrected, newUri );

		OntResource changedResource = subsumptionOntModel.getOntResource( newUri );

		// SaveToOwl gets both the old and new resource so pending data for a class created in this
		// session moves to the new URI.
		saveIt.changeNameOfNewClass( changeInSubsumption, changedResource ); //  if it is a new class, merge the additional information
		saveIt.registerChange( changeInSubsumption, "newUri:"+newUri );

		if ( objectPropertyToChange != null )
		{
			// Uses the same "has" + name scheme as createAggregation; renaming the range to
			// "Wheel" gives mainUri + "hasWheel".
			String newPropertyUri = mainUri + "has" + newNameCorrected;
			// save changes
			saveIt.registerChange( objectPropertyToChange, "changeObjectProperty:"+newPropertyUri);  // TODO: Domain und Range von objectPropertyToChange werden nicht gespeichert
			// get domain and range of object property which domain is the changed class
			OntClass tempDomain = objectPropertyToChange.asObjectProperty().getDomain().asClass();
			OntClass tempRange = objectPropertyToChange.asObjectProperty().getRange().asClass();
			// change name and uri of object property and store it in domainList again
			ObjectProperty changedAggregation 	= aggregationOntModel.createObjectProperty( newPropertyUri );
			changedAggregation.setDomain( tempDomain );
			changedAggregation.setRange( tempRange );
			ArrayList<OntProperty> tempList = classIsDomainOf.get(tempDomain);
			tempList.remove( objectPropertyToChange.asObjectProperty() );
			tempList.add( changedAggregation );
			classIsDomainOf.put(tempDomain, tempList);
		}
		controlConnection.setSaveRequired(true);
		controlConnection.updateClassDetail( changedResource.asClass() );
 		return newUri;
	}

	public void addNewProperty( Node domain )
	{
		// The dialog offers only non-abstract classes; an empty answer means nothing was chosen.
		String selectedClassName = this.controlConnection.getNewPropertyDialog(allOntClassesNoAbstractsStrings, null, domain.get("name").toString());

		if ( selectedClassName.length() > 0 )
		{
			// The chosen local name is turned back into a URI through allOntClassesStrings and
			// resolved in the subsumption model.
			createAggregation( domain, subsumptionOntModel.getOntResource( allOntClassesStrings.get(selectedClassName) ));
		}
	}

	/**
	 * prohibits double entries of sub-concepts (abstractClass)
	 * @param  domain
	 */
	public void addNewMultipleProperty( Node domain )
	{
		// A copy is filtered so the shared abstract-class map is left untouched.
		HashMap<String, String> reducedAbstractClasses = (HashMap<String, String>) allAbstractClassesStrings.clone(); // copy all abstractClasses

		OntClass domainClass = aggregationOntModel.getOntClass(domain.getString("URI"));

		// Ranges the domain already aggregates are removed from the offer; the lookup is by local
		// name.
		ArrayList<OntClass> rangeClasses = domainAndRange.get( domainClass );

		if ( rangeClasses != null )
			for (OntClass tempRange : rangeClasses)
			{
				reducedAbstractClasses.remove(tempRange.getLocalName());
			}
		// All classes and the reduced abstract list go to the dialog.
		String selectedClassName = this.controlConnection.getNewPropertyDialog(allOntClassesStrings, reducedAbstractClasses, "" );

		//  TODO: buggy evlt. wenn namensgleichheit mit konkreten klassen,

		if ( selectedClassName.length() > 0 )
		{
			OntResource newAbstractClass = subsumptionOntModel.getOntResource( allOntClassesStrings
					.get(selectedClassName) );
			createAggregation( domain, newAbstractClass);
		}
	}
	/**
	 * adds a new datatype property to the selected class like 'setName' or 'setAge'
	 *
	 * @param  domain
	 * @return true if creation was successful, false if not
	 */
	public boolean addNewDatatypeProperty( Node domain)
	{
		Resource newRange = null;
		// Passing null for both lists makes the dialog a datatype choice.
		String selectedDatatype = this.controlConnection.getNewPropertyDialog(null, null, "" );

		if ( selectedDatatype.length() > 0 )
		{
			// Only "string", "integer", "date" and "decimal" map to an XSD type; any other answer
			// leaves newRange null and the method returns false.
			if ( selectedDatatype.equals("string"))  newRange = XSD.xstring;
			else if ( selectedDatatype.equals("integer")) newRange = XSD.integer;
			else if ( selectedDatatype.equals("date"))    newRange = XSD.dateTime;
			else if ( selectedDatatype.equals("decimal")) newRange = XSD.decimal;

			if ( newRange != null )
			{
				OntClass domainOntClass			= aggregationOntModel.getOntClass(domain.getString("URI"));

				// Builds the property name from the class name with a lower-case first letter:
				// class "Car" gives "carValue".
				String firstLetter 				= domainOntClass.getLocalName().substring(0,1);
				String dpName					= firstLetter.toLowerCase()+ domainOntClass.getLocalName().substring(1) +"Value";
				// If "carValue" is taken, generateNewPropName yields "carValue_1", then
				// "carValue_2", and so on.
				String datatypeUri				= mainUri + generateNewPropName( dpName, 0 );
				boolean isFunctional = true;
				// Created functional, so each instance has at most one value.
				DatatypeProperty datatypeProperty = aggregationOntModel.createDatatypeProperty( datatypeUri, isFunctional);
				datatypeProperty.setRange( newRange );
				datatypeProperty.setDomain( domainOntClass );
				addClassIsDomainOf(domainOntClass, datatypeProperty);

				saveIt.registerChange( datatypeProperty, "newDatatypeProperty" );
				controlConnection.setSaveRequired(true);

				// add directly new node/edge to aggregationTreeView
				int rowOfDomain = domain.getRow();
				Node domainNode = aggregationTreeConverter.getTree().getNode(rowOfDomain);
				Node rangeNode 	= aggregationTreeConverter.getTree().addChild(domainNode);
				setNodeFields(rangeNode, newRange.getLocalName(), newRange.getURI() );

				Graph rangeGraph = rangeNode.getGraph();
				// The label column is added to the graph before the last edge, the one addChild
				// just created, gets the property name as label.
				rangeGraph.addColumn(VisualItem.LABEL, String.class);
				rangeGraph.getEdge(rangeGraph.getEdgeCount() -1).setString(VisualItem.LABEL, datatypeProperty.getLocalName() );
				// This flag lets the view treat the new node as a datatype range, not a class.
				rangeNode.setBoolean("isDataProperty", true);

				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a new suspense concept via menu item (not in popup) to suspenseConcept (sub-concept of owl:Thing).
	 * An abstract concept additionally gets a concrete sub-concept.
	 *
	 * @param  newClassName
	 * @param  isAbstract
	 */
	public void addNewSuspenseClass( String newClassName, boolean isAbstract )
	{
		// Looks for a class named "Suspense" in mainUri; if absent it is created under owl:Thing
		// first.
		VisualItem suspense = subsumptionTreeDisp.getVisualtItem(mainUri+"Suspense" );
		Node suspenseConcept;
 		if ( suspense != null )	// the 'Suspense' class exists
 			suspenseConcept  = (Node) suspense.getSourceTuple();
 		else		// the 'Suspense' class has to be created
 		{
 			VisualItem thing  = subsumptionTreeDisp.getVisualtItem("http://www.w3.org/2002/07/owl#Thing" );
 			// The Suspense class is made as a non-abstract class through addNewClass, so it gets
 			// the same tree and map handling as any other.
 			suspenseConcept = addNewClass( (Node)thing.getSourceTuple(), "Suspense", subsumptionTreeDisp.getVisualization(), false  );

 			OntClass suspenseClass = getSubsumptionOntModel().getOntClass( suspenseConcept.getString("URI") );
 			// A comment and an author annotation are set on Suspense and each is registered for
 			// saving.
 			suspenseClass.setComment("All sub-concepts of 'Supense' should be moved to a different super-concept, if necessary with help of any ontology expert.", null );
			saveIt.registerChange( suspenseClass, "comment" );

			RDFNode newAuthorValue= getSubsumptionOntModel().createLiteral("Alex Example");
			suspenseClass.addProperty(authorAnnoProp, newAuthorValue);
			saveIt.registerChange( suspenseClass, "author" );

			controlConnection.setSaveRequired(true);
 		}
 		// The new concept always goes under Suspense, whether that class existed or was just made.
 		Node newSubSuspense = addNewClass( suspenseConcept, newClassName, subsumptionTreeDisp.getVisualization(), isAbstract);
 		if (isAbstract)
 		{
 			// An abstract concept also receives a concrete child named "Subclass_of_" plus its
 			// local name.
 			OntClass newAbstractConcept = getSubsumptionOntModel().getOntClass( newSubSuspense.getString("URI") );
 			VisualItem abstractClassItem = subsumptionTreeDisp.getVisualtItem( newAbstractConcept.getURI() );
 			addNewClass((Node)abstractClassItem.getSourceTuple(), "Subclass_of_"+newAbstractConcept.getLocalName(), subsumptionTreeDisp.getVisualization(), false);
 		}
	}

	/**
	 * @param  toDelete
	 * @return true if deletion was successful, false if not
	 */
	public boolean classDeleted(VisualItem toDelete)
	{
		OntClass classToDelete 	= subsumptionOntModel.getOntClass( toDelete.getString( "URI" ) );

		// Refused when the node has children, is the domain of any property or is the range of an
		// object property.
		if ( ( toDelete.getBoolean( "hasSubclasses" )) || classIsDomainOf.get(classToDelete) != null  || allObjectPropertyRanges.contains(classToDelete) )
		{
			JOptionPane.showMessageDialog(null, "Concept cannot be deleted because it has sub-concepts or is part of a property relation.", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Object[] options = { "Yes", "No" };
		int choise = JOptionPane.showOptionDialog(null, "Do you really want to delete the concept '"+ classToDelete.getLocalName() +"'?", "Confirm deletion",	JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

		// showOptionDialog returns the chosen option's index; "Yes" is index 0, equal to
		// OK_OPTION. Closing the dialog gives -1 and returns false.
		if ( choise == JOptionPane.OK_OPTION )
			return deleteConcept( toDelete, classToDelete );

		return false;
	}

	public void deleteProperty( VisualItem propToDelete )
	{
		String checkFieldName = "";
		String alteredField = "";
		NodeItem sourceItem = null;
		// The user may click the edge itself or its label decorator; both lead to the edge's
		// source node, the property's domain.
		if ( propToDelete instanceof TableEdgeItem )
		{
			TableEdgeItem tableEdge = (TableEdgeItem)propToDelete;
			sourceItem = tableEdge.getSourceItem();
		}
		else
		{
			TableDecoratorItem decoItem =(TableDecoratorItem) propToDelete;
			EdgeItem edgeItem = (EdgeItem)decoItem.getDecoratedItem();
			sourceItem = edgeItem.getSourceItem();
		}
		// Edge labels hold the property's local name, so the full URI is mainUri plus the label.
		String uriTd = mainUri + propToDelete.getString(VisualItem.LABEL);
		OntProperty propTd;

		// Object properties are looked up first; checkFieldName must equal the tag used when the
		// property was created, "aggregation" or "newDatatypeProperty".
		propTd = aggregationOntModel.getObjectProperty( uriTd );
		if( propTd == null )
		{
			propTd = aggregationOntModel.getDatatypeProperty( uriTd );
			checkFieldName = "newDatatypeProperty";
		}
		else
			checkFieldName = "aggregation";

		Object[] options = { "Yes", "No" };
		int choise = JOptionPane.showOptionDialog(null, "Do you really want to delete the attribute '"+ propToDelete.getString(VisualItem.LABEL) +"'?", "Confirm deletion",	JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

		// Nothing happens unless the user confirms and a property was found.
		if ( choise == JOptionPane.OK_OPTION  &&  propTd != null  )
		{
			OntClass tempDomain =	aggregationOntModel.getOntClass( sourceItem.getString("URI") );
			OntClass tempRange = propTd.getRange().asClass();
			List<? extends OntResource> domainList = propTd.listDomain().toList();

			// A property shared by several domains loses only this domain; with one domain it is
			// removed entirely.
			if ( domainList.size() >1 )
			{
				propTd.removeDomain(tempDomain);
				alteredField = "deleteDomain:";
			}
			else
			{
				propTd.remove();
				allObjectPropertyRanges.remove(tempRange);
				allObjectProperties.remove(propTd);

				VisualItem tempRangeVi = subsumptionTreeDisp.getVisualtItem(tempRange.getURI());
				// The range is offered for deletion only if it is shown in the subsumption view,
				// has no children, no properties and is not a range anymore.
				if ( tempRangeVi != null && ! tempRangeVi.getBoolean("hasSubclasses") && classIsDomainOf.get(tempRange) == null  &&  ! allObjectPropertyRanges.contains(tempRange))
				{
					int choise2 = JOptionPane.showOptionDialog(null, "Do you want to delete the orphaned concept '"+ tempRange.getLocalName() +"' as well?", "Confirm deletion",	JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
					if ( choise2 == JOptionPane.OK_OPTION )
						this.deleteConcept(tempRangeVi, tempRange);
				}
				alteredField = "deleteProperty_domain:";
			}
			// An emptied list is removed because classDeleted treats any entry, even an empty one,
			// as a blocker.
			ArrayList<OntProperty> tempList = classIsDomainOf.get(tempDomain);
			if ( tempList != null )
			{
				tempList.remove(propTd);
				if ( tempList.isEmpty() )
					classIsDomainOf.remove(tempDomain);
			}

			ArrayList<OntClass> tempRangeList = domainAndRange.get(tempDomain);
			if ( tempRangeList != null)
			{
				tempRangeList.remove( tempRange );
				domainAndRange.put( tempDomain, tempRangeList );
			}
			// If SaveToOwl held the property as a pending new resource, the save flag is cleared;
			// otherwise the deletion is recorded with the domain URI.
			if ( saveIt.deleteNewResource(propTd, checkFieldName) )
				controlConnection.setSaveRequired(false);
			else
			{
				saveIt.registerChange(propTd, alteredField+ tempDomain.getURI() );
				controlConnection.setSaveRequired(true);
			}
	 		// Simulating a click on the domain refreshes the views around it.
	 		controlConnection.simulateSubsumClick( subsumptionTreeDisp.getVisualtItem(tempDomain.getURI() ));
		}
	}

	/**
	 * opens an inputdialog, to select the new super-concept
	 *
	 * @param  childToChange
	 * @return true if setting was successful, false if not
	 */
	public boolean superClassChanged( Node childToChange	)
	{
		// The dialog lists named classes except owl:Thing, the class itself and its current parent
		// in the tree.
		ArrayList<OntClass> allClasses = new ArrayList<OntClass>();

		String childUri 		= childToChange.getString("URI" );
 		// The main window position is passed so the dialog opens near it.
 		double itemX			= controlConnection.getMainGuiLocation().getX();
 		double itemY			= controlConnection.getMainGuiLocation().getY();
		OntClass classToChange 	= subsumptionOntModel.getOntClass( childUri );

		// for inputDialog: collect all classes except owl:Thing, the class itself and superClass of currentClass
		ExtendedIterator<OntClass> allClassesIter = subsumptionOntModel.listClasses();
		while (allClassesIter.hasNext())
		{
 			OntClass oc = allClassesIter.next();
 			if ((oc.getURI() != null) && !oc.getLocalName().equals("Thing") && !oc.getURI().equals(childUri) && !oc.getURI().equals(childToChange.getParent().getString("URI"))   )
 				allClasses.add(oc);
		}
		String newSuperUri = controlConnection.getSuperClass(childToChange.getString("name"), itemX, itemY, allClasses);

		if ( newSuperUri != null && newSuperUri.length() >0 )
		{
  			// setSuperClass replaces all existing super classes, in both models.
  			classToChange.setSuperClass( subsumptionOntModel.getOntClass(newSuperUri) );
			aggregationOntModel.getOntClass( childUri ).setSuperClass( aggregationOntModel.getOntClass(newSuperUri) );
			VisualItem superVi = subsumptionTreeDisp.getVisualtItem(newSuperUri);
			VisualItem childVi = subsumptionTreeDisp.getVisualtItem(childUri);
			Node childNode = ((Node)childVi.getSourceTuple());

			// The node keeps its subtree; only the edge to the old parent is swapped for one to
			// the new parent.
			subsumptionTree.removeEdge( childNode.getParentEdge() );
			subsumptionTree.addEdge(	((Node)superVi.getSourceTuple() ), childNode );

			saveIt.registerChange(classToChange, "changeSuper");
			controlConnection.setSaveRequired(true);

			controlConnection.simulateSubsumClick( subsumptionTreeDisp.getVisualtItem(classToChange.getURI() ));
 			return true;
		}
		else
			return false;

	}

	public boolean addSuperClass( Node subClass )
	{
		// Unlike superClassChanged, the current parent stays eligible and is kept, giving the
		// class several parents.
		ArrayList<OntClass> allClasses = new ArrayList<OntClass>();

		String subClassUri 		= subClass.getString("URI" );
		String additionalSuperUri =null;
 		double itemX			= controlConnection.getMainGuiLocation().getX();
 		double itemY			= controlConnection.getMainGuiLocation().getY();
		OntClass classToChange 	= subsumptionOntModel.getOntClass( subClassUri );

		// for inputDialog: collect all classes except owl:Thing and the class itself
		ExtendedIterator<OntClass> allClassesIter = subsumptionOntModel.listClasses();
		while (allClassesIter.hasNext())
		{
 			OntClass oc = allClassesIter.next();
 			if ((oc.getURI() != null) && !oc.getLocalName().equals("Thing") && !oc.getURI().equals(subClassUri) )
 				allClasses.add(oc);
		}
		additionalSuperUri = controlConnection.getSuperClass( subClass.getString("name"), itemX, itemY, allClasses );

		if ( additionalSuperUri != null && additionalSuperUri.length() > 0 )
		{
 			// addSuperClass keeps the existing parents in both models.
 			classToChange.addSuperClass( subsumptionOntModel.getOntClass(additionalSuperUri) );
 			aggregationOntModel.getOntClass( subClassUri ).addSuperClass(aggregationOntModel.getOntClass(additionalSuperUri) );

 			VisualItem superVi 	= subsumptionTreeDisp.getVisualtItem(additionalSuperUri);
 			// The class gets a second node under the new parent with the same URI, so it appears
 			// twice in the tree.
 			Node newChild 		= subsumptionTree.addChild(	(Node)superVi.getSourceTuple() );
 			newChild.setString("URI", subClassUri);
 			newChild.setString("name", subClass.getString("name"));
 			newChild.setString("type", EditorConstants.NODE_TYPE_CLASS);

			saveIt.registerChange(classToChange, "addSuper: "+additionalSuperUri );
			controlConnection.setSaveRequired(true);
			controlConnection.updateClassDetail( classToChange );
 			return true;
		}
		else
			return false;
	}
	/**
	 * sets the annotation 'abstractClass' of the selected class in both the aggregation and the subsumption model
	 *
	 * @param  state
	 * @param  selectedClass
 	 */
	public void changeAbstractState( String state, OntClass selectedClass )
	{
		// The flag is set in both models; hasProperty checks for any value of the property.
		OntClass classInAggregation = aggregationOntModel.getOntClass( selectedClass.getURI() );
		RDFNode abstractValue 		= aggregationOntModel.createLiteral( state );

		if ( classInAggregation.hasProperty(abstractClassAnnoProp))
			classInAggregation.setPropertyValue(abstractClassAnnoProp, abstractValue);
		else
  			classInAggregation.addProperty(abstractClassAnnoProp, abstractValue);

		if ( selectedClass.hasProperty(abstractClassAnnoProp))
			selectedClass.setPropertyValue(abstractClassAnnoProp, abstractValue);
		else
 			selectedClass.addProperty(abstractClassAnnoProp, abstractValue);

		// Only the exact string "true" marks the class abstract; any other value is handled as
		// concrete in the maps.
		if ( state.equals("true") )
		{
			allOntClassesNoAbstractsStrings.remove( selectedClass.getLocalName() );
			allAbstractClassesStrings.put( selectedClass.getLocalName(), selectedClass.getURI() );
			allAbstractClasses.add(selectedClass);
		}
		else
		{
			allAbstractClassesStrings.remove( selectedClass.getLocalName() );
			allAbstractClasses.remove(selectedClass);
			allOntClassesNoAbstractsStrings.put( selectedClass.getLocalName(), selectedClass.getURI() );
		}
		saveIt.registerChange( selectedClass, "abstract:"+state );
	}

	/**
	 * @param  annotationText	value of the annotation
	 * @param  oc         		concept which is annotated
	 * @param  annotationName	local name of the annotation property
	 */
	public void annotateClass(String annotationText, OntClass oc, String annotationName)
	{
		// Annotation properties are keyed by full URI, so "author" means mainUri + "author",
		// created by detectAnnotationProps if missing.
		AnnotationProperty ap = allAnnotationProps.get(mainUri+annotationName);
		RDFNode annotationValue = subsumptionOntModel.createLiteral(annotationText);

		// An existing value is replaced; otherwise one is added.
		if ( oc.hasProperty( ap ))
			oc.setPropertyValue(ap, annotationValue);
		else
  			oc.addProperty(ap, annotationValue);

		if ( annotationText.length() < 0 )
			oc.setPropertyValue(ap, null);
	}

// sub routines ------------------------------------------------------------------------------------------------

	public void setAggregationControlAdapter( ControlAdapter controlAdapter )
	{
		// Requires createAggregationView to have run; the display is null before that, as are the
		// other views and panels these setters use.
		aggregationTreeDisp.addControlListener(controlAdapter);
	}

	public void setSubsumTreeDepthListener( ItemListener listener  )
	{
		subsumptionTreePanel.setTreeDepthListener(listener);
	}
	public void setAggrTreeDepthListener( ItemListener listener  )
	{
		aggregationTreePanel.setTreeDepthListener(listener);
	}

	public void setSubsumptionControlAdapter( ControlAdapter controlAdapter )
	{
		subsumptionTreeDisp.addControlListener(controlAdapter);
	}
	public void setUndoButtonLitener( ActionListener listener )
	{
		subsumptionTreePanel.setUndoButtonListener(listener);
	}

	public void setRedoButtonLitener( ActionListener listener )
	{
		subsumptionTreePanel.setRedoButtonListener(listener);
	}
	// get-methods ------------------------------------------------------------------------------------------------
	public TreeDisplay getSubsumptionTreeDisp()
	{
		return subsumptionTreeDisp;
	}
	public void setSubsumptionTreeDisp( TreeDisplay newDisplay )
	{
		subsumptionTreeDisp = newDisplay;
	}

	public TreeDisplay getAggregationTreeDisp()
	{
		return aggregationTreeDisp;
	}
	public void setAggregationTreeDisp( TreeDisplay newDisplay )
	{
		aggregationTreeDisp = newDisplay;

	}

	public OntModel getSubsumptionOntModel()
	{
		return subsumptionOntModel;
	}

	public OntModel getAggregationOntModel()
	{
		return aggregationOntModel;
	}

	public OWL2Prefuse getAggregationTreeConverter()
	{
		return aggregationTreeConverter;
	}

	public OWL2Prefuse getSubsumptionTreeConverter()
	{
		return subsumptionTreeConverter;
	}

	public TreePanel getAggregationTreePanel()
	{
		return aggregationTreePanel;
	}

	public void setAggregationTreePanel( TreePanel newPanel )
	{
		aggregationTreePanel = newPanel;
	}

	public TreePanel getSubsumptionTreePanel()
	{
		return subsumptionTreePanel;
	}

	public void setSubsumptionTreePanel( TreePanel newPanel )
	{
		subsumptionTreePanel = newPanel;
	}

	public Tree getSubsumptionTree()
	{
		return subsumptionTree;
	}

	public HashMap<OntClass, ArrayList<OntProperty>> getClassIsDomainOf() {
		return classIsDomainOf;
	}
	public HashMap<String, AnnotationProperty> getAllAnnotationProps(){
		return allAnnotationProps;
	}
	public String getMainUri(){
		return mainUri;
	}

	public int getLoadProgressBarMax()
	{
		// createRangeMap and detectObjectPropertiesRelations report progress per restriction, so
		// the bar is sized at two steps per restriction.
		return aggregationOntModel.listRestrictions().toList().size()*2;
	}

	public SaveToOwl getSaveit() {
		return saveIt;
	}

	public List<String> getAllClassNames(){

		// The key set of a HashMap has no fixed order, so the names come back unsorted.
		Set<String> allClassNamesSet 				= allOntClassesStrings.keySet();
		List<String> allClassNames 					= new ArrayList<String>(allClassNamesSet);
		List<String> allClassNamesUpperCase 		= new ArrayList<String>();

		for (String s : allClassNames) {
			// "car" comes back as "Car"; names that already start upper case are unchanged.
			allClassNamesUpperCase.add(firstCharToUpper(s));
		}

		return allClassNamesUpperCase;
	}

	public HashMap<String, String> getAllOntClassStrings() {
		return allOntClassesStrings;
	}
	public ArrayList<OntClass> getAllAbstractClasses() {
		return allAbstractClasses;
	}
	public ArrayList<OntClass> getAllOntClasses() {

		ArrayList<OntClass> allOntClasses 	= new ArrayList<OntClass>();
		// Classes with a null URI, such as restrictions and other anonymous classes, are skipped.
		ExtendedIterator<OntClass> allClassesIter = subsumptionOntModel.listClasses();
		while (allClassesIter.hasNext())
		{
 			OntClass tempOc = allClassesIter.next();
 			if (tempOc.getURI() != null )
  				allOntClasses.add( tempOc );
		}
		return allOntClasses;
	}

	public ArrayList<String> getImportedUris() {
		return importedUris;
	}

	public boolean classIsRange(OntClass oc) {
		// A linear scan over the range values of rangeOfObjProp.
		return rangeOfObjProp.values().contains(oc);
	}

	private boolean uriIsDuplicated(String uriToCheck) {
		boolean foundDuplicate = false;
		// Only the subsumption model is checked.
		OntResource existingResource = subsumptionOntModel.getOntResource(uriToCheck);
		if(existingResource != null)
 			foundDuplicate = true;
  		return foundDuplicate;
	}

	private String firstCharToUpper(String s) {
		// An empty string throws StringIndexOutOfBoundsException here.
		char firstChar = s.charAt(0);

		if (Character.isLowerCase(s.charAt(0))) {
			s = Character.toUpperCase(firstChar) + s.substring(1);
		}

		return s;
	}

	/**
	* detects all annotation properties of subsumptionOntModel and stores them in hashmap 'allAnnotationProps'
	*
 	*/
	private void detectAnnotationProps( OntModel model )
	{
		// Collects the annotation properties by full URI, then picks out the three reserved ones.
		ExtendedIterator<AnnotationProperty> allAnnoPropsIter = model.listAnnotationProperties();
		while (allAnnoPropsIter.hasNext()) {
 			AnnotationProperty tempAnnoProp = allAnnoPropsIter.next();
 			allAnnotationProps.put(tempAnnoProp.getURI(), tempAnnoProp);
		}
		authorAnnoProp 			= allAnnotationProps.get(mainUri + "author");
		abstractClassAnnoProp 	= allAnnotationProps.get(mainUri + "abstractClass");
  		referenceAnnoProp 		= allAnnotationProps.get(mainUri + "reference");

  		// Each reserved property missing from the file is created in the subsumption model and
  		// registered as a change, so saving writes it out.
  		if ( authorAnnoProp ==null )
  			authorAnnoProp		= createNewAnnotationProperty( "author" );
  		if ( abstractClassAnnoProp ==null )
  			abstractClassAnnoProp= createNewAnnotationProperty( "abstractClass" );
  		if ( referenceAnnoProp ==null )
  			referenceAnnoProp	= createNewAnnotationProperty( "reference" );

  		saveIt.setAuthorAnnotationProp(authorAnnoProp);
  		saveIt.setReferenceAnnotationProp(referenceAnnoProp);
	}

	/**
	* detects all ontClasses of subsumptionOntModel and stores them in hashmap 'allOntClassesStrings'
	 */
	private void detectAllOntClasses( OntModel model )
	{
 		// Two classes with the same local name in different namespaces share a key; the one listed
 		// last wins.
 		ExtendedIterator<OntClass> allClassesIter = subsumptionOntModel.listClasses();
 		while (allClassesIter.hasNext())
 		{
 			OntClass tempOc = allClassesIter.next();
  			if (tempOc.getURI() != null )
  				allOntClassesStrings.put(tempOc.getLocalName(), tempOc.getURI());
 		}
	}

	private void detectAllAbstractClasses( OntModel model )
	{
 		ExtendedIterator<OntClass> allClassesIter = subsumptionOntModel.listClasses();
 		while (allClassesIter.hasNext())
 		{
 			OntClass tempOc = allClassesIter.next();
  			if (tempOc.getURI() != null )
  			{
   				// Each named class goes into exactly one of the two maps: abstract or not
   				// abstract.
   				if (  tempOc.hasProperty(abstractClassAnnoProp) )
   				{
    				RDFNode abstractClassValue = tempOc.getPropertyValue(abstractClassAnnoProp);
    				// startsWith is used because the literal's string form may carry a datatype
    				// suffix after the lexical value "true".
    				if (abstractClassValue.toString().startsWith("true") )
					{
     					allAbstractClassesStrings.put(tempOc.getLocalName(), tempOc.getURI());
     					allAbstractClasses.add( tempOc );
					}
    				else
    					allOntClassesNoAbstractsStrings.put(tempOc.getLocalName(), tempOc.getURI());
   				}
   				else
   					allOntClassesNoAbstractsStrings.put(tempOc.getLocalName(), tempOc.getURI());
  			}
  		}
	}

	private OntModel readOwlIntoOntModel(String owlFile, boolean fullInference)
	{
 		OntModel tempOntModel;

  		String infoText = "";

  		// The no-argument factory uses Jena's default spec, which adds a reasoner; OWL_MEM holds
  		// only the stated triples.
  		if (fullInference)
			infoText = "loading OWL file with full inference: ...";
  		else
  			infoText = "loading OWL file with low inference: ...";
  		controlConnection.forwardInfoTextPaneText("Start "+ infoText, true);

  		if (fullInference)
   			tempOntModel = ModelFactory.createOntologyModel();
  		else
 			tempOntModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);

		// resolution of the imported ontology
  		File file = new File(owlFile);

  		FileInputStream fin = null;
		try {
			// The file is opened for Jena and read again by XmlReader to list the owl:imports
			// URIs.
			fin		=	new FileInputStream(file);
			XmlReader readOWL = new XmlReader(owlFile);
			importedUris = readOWL.getImportedOntologyUri();
  		} catch (FileNotFoundException e) {
			// A missing file is only logged here; fin stays null.
			StartEditor.logger.error("FileNotFoundException in readOwlIntoOntModel(). "+e.getMessage());
		}

		// The first imported URI is redirected to the local file given in the constructor, so the
		// import resolves from disk.
		if(importedUris.size() > 0){
			OntDocumentManager documentManager = tempOntModel.getDocumentManager();
			documentManager.addAltEntry(importedUris.get(0), importedOntologyFile);
		}
 		// The empty base means relative URIs in the file are not resolved against a base.
 		tempOntModel.read(fin, "");
		try {
			fin.close();
		} catch (IOException e) {
			StartEditor.logger.error("IOException in readOwlIntoOntModel(). "+e.getMessage());
		}

 		// makes sure owl:Thing exists as a class in the model
		tempOntModel.createClass("http://www.w3.org/2002/07/owl#Thing");
		controlConnection.forwardInfoTextPaneText("...finished "+ infoText, true);

 		return tempOntModel;
	}

	/**
	* stellt die (inferred) domain und range von allen object properties fest
	* und speichert diese in 'classIsDomainOf', 'rangeOfObjProp' und 'domainAndRange'
	*/
	private void detectObjectPropertiesRelations()
	{
 		// createRangeMap must run first since the loop below reads rangeOfObjProp.
 		createRangeMap();

 		controlConnection.forwardInfoTextPaneText("start detecting inferred property domains...", true);

 		for (ObjectProperty objProp : allObjectProperties)
 		{
  			ArrayList<Restriction> allRestrictionsOfProp = new ArrayList<Restriction>();

  			// Restrictions are copied into a list before the loop because the loop body adds
  			// domain and range statements to the model.
  			Iterator<Restriction> allRestrictionsOfObjPropIter = objProp.listReferringRestrictions();
  			while (allRestrictionsOfObjPropIter.hasNext())
   				allRestrictionsOfProp.add(allRestrictionsOfObjPropIter.next());

  			for (Restriction restr : allRestrictionsOfProp)
  			{
   				controlConnection.updateProgress();
   				// The restriction's super class is added as a domain of the property and
   				// registered in classIsDomainOf.
   				if (restr.hasSuperClass())
   				{
    				OntClass newObjDomain = restr.getSuperClass();
    				objProp.addDomain(newObjDomain);
 					addClassIsDomainOf(newObjDomain, objProp);

    				// The ObjectProperty works as a key because RDF nodes compare by the node they
    				// wrap.
    				OntClass newObjRange = rangeOfObjProp.get(objProp);

    				// A range is set only when the model gives none; domainAndRange is filled only
    				// in this case.
    				if (objProp.getRange() == null)
    				{
    					if ( newObjRange != null )
    					{
     					objProp.setRange(newObjRange);
     					ArrayList<OntClass> rangeList ;
     					if (domainAndRange.get(newObjDomain) == null) rangeList = new ArrayList<OntClass>();
     					else rangeList = domainAndRange.get(newObjDomain);
     					rangeList.add( newObjRange );
     					domainAndRange.put(newObjDomain, rangeList);
    					}
    					else
     						StartEditor.logger.info("Missing axiom of range definition for "+objProp.getURI());
    				}

   				}
  			}
  			// Missing domains are logged only for properties in the ontology's own namespace.
  			if (objProp.getNameSpace().equals(this.mainUri) && objProp.getDomain() == null)
   				StartEditor.logger.info("Missing axiom of domain definition for "+objProp.getURI());
 		}
 		controlConnection.forwardInfoTextPaneText("...finished detecting inferred property domains.", true);

	}

	private void createRangeMap()
	{
 		controlConnection.forwardInfoTextPaneText("start detecting inferred property ranges...", true);
 		OntClass newRange = null;
 		Iterator<Restriction> allRestrictions = aggregationOntModel.listRestrictions();
 		Statement owlOnProperty ;

 		while (allRestrictions.hasNext())
 		{
  			controlConnection.updateProgress();
  			Restriction restr = allRestrictions.next();

  			// Only restrictions whose super class has a local name are used.
  			if (restr.getSuperClass().getLocalName() != null )
  			{
    			// ONPROPERTY
    			owlOnProperty = restr.getProperty(onPropertyProp);
    			// object property
    			if ( ! owlOnProperty.getObject().isURIResource() )
    			{
   					// Example: a restriction on the inverse of hasWheel with super class Wheel
   					// stores hasWheel to Wheel.
   					newRange = restr.getSuperClass();

   					// INVERSE OF
   					Statement inverseOfStatement = owlOnProperty.getProperty(inverseOfProp);
   					controlConnection.updateProgress();
   					RDFNode objProp 				= inverseOfStatement.getObject();

   					rangeOfObjProp.put(objProp, newRange);
   					allObjectPropertyRanges.add( newRange );
    			}
   			}
 		}

		controlConnection.forwardInfoTextPaneText("...finished detecting inferred property ranges.", true);

	}

	private void detectDatatypePropertiesRelations()
	{
		// Only the first domain returned by getDomain is registered; properties without a domain
		// are skipped.
		ExtendedIterator<DatatypeProperty> datatypePropIter = aggregationOntModel.listDatatypeProperties();

		while (datatypePropIter.hasNext()) {
 			DatatypeProperty tempDatatypeProperty = datatypePropIter.next();
 			// the axiom of domain definition may be missing
 			if (tempDatatypeProperty.getDomain() != null) {

 				OntClass datatypePropDomain = tempDatatypeProperty.getDomain().asClass();
 				addClassIsDomainOf(datatypePropDomain, tempDatatypeProperty);
			}
		}
	}


	private void addClassIsDomainOf(OntClass ontClass, OntProperty ontProperty)
	{
		ArrayList<OntProperty> tempProperties;
		// The list is created on first use; the same property can be added twice.
		if (classIsDomainOf.get(ontClass)!= null)
			tempProperties = classIsDomainOf.get(ontClass);
		else
			tempProperties = new ArrayList<OntProperty>();
		tempProperties.add(ontProperty);

		classIsDomainOf.put(ontClass, tempProperties);
	}


	private  AnnotationProperty createNewAnnotationProperty(String name)
	{
		// Created in the subsumption model under mainUri and registered so the save writes the
		// declaration.
		AnnotationProperty newAnnoProp =getSubsumptionOntModel().createAnnotationProperty( mainUri+name );
		allAnnotationProps.put( newAnnoProp.getURI(), newAnnoProp );
		saveIt.registerChange( newAnnoProp, "AnnotationProperty" );
		return newAnnoProp;
	}

	/**
	 * changes the name of a concept in the hashmaps, in the Tree (subsumption or aggregation) and in TreeDisplay (subsumption or aggregation)
	 *  => no changes in ontModels (subsumption or aggregation) yet
	 */
	private void changeClassNameInViews( OntResource resourceToChange, String newName, String newUri, Resource newResource, boolean isAggrView )
	{
		TreeDisplay treeDisplay;
		OntModel ontModel;

		// The flag names the view being edited, so the other view's display and model are picked.
		if ( isAggrView)
		{
			treeDisplay = subsumptionTreeDisp;
			ontModel = subsumptionOntModel;
		}
		else
		{
			treeDisplay = aggregationTreeDisp;
			ontModel = aggregationOntModel;
		}
		VisualItem item_toChange 	= treeDisplay.getVisualtItem(resourceToChange.getURI());

		if ( item_toChange != null)
		{
			item_toChange.setString("name", newName);
			item_toChange.setString("URI", newUri);
	 		// The property list is stored again under the class taken from the other model; keys
	 		// compare by RDF node, so both models' classes match.
	 		ArrayList<OntProperty> tempList = classIsDomainOf.get( resourceToChange );
			classIsDomainOf.put(ontModel.getOntClass( newResource.getURI() ), tempList );
			// Re-running "filter" redraws the renamed item.
			treeDisplay.getVisualization().run("filter");
		}
  	}

	/**
	 * returns 'newName', or 'newName_counter' with the first counter not yet used in the aggregation model
	 */
	 private String generateNewPropName( String newName, int counter )
	 {
		  String checkName;
		  // Counter 0 tries the bare name; each clash adds one, e.g. "carValue", "carValue_1",
		  // "carValue_2".
		  if ( counter == 0)
			   checkName = newName;
		  else
			   checkName = newName + "_" + counter;

		 // Clashes are checked in the aggregation model only.
		 OntResource tempOntRes = aggregationOntModel.getOntResource(mainUri + checkName);
		 if ( tempOntRes != null)
		 {
		   counter++;
		   return generateNewPropName( newName, counter );
		 }
		 return checkName;
	}

	/**
	 *
	 * Set the mouseCursor explicitely (here to wait, because of the operation may
	 * take a while)
	 */
	private void createAggregation(Node domain, OntResource newRange)
	{
 		// The wait cursor is reset to default only at the end of the method.
 		controlConnection.setMouseCursor("wait");

 		String alteredField = "aggregation";
 		OntClass domainOntClass = aggregationOntModel.getOntClass(domain.getString("URI"));
 		ObjectProperty aggregation;

 		// create new object property, or add domain of existing object property
 		String newPropUri = mainUri + "has" + newRange.getLocalName();
 		OntProperty existingProp = aggregationOntModel.getOntProperty(newPropUri);

 		// A new property gets its range and joins the object property lists; an existing one gets
 		// the domain URI added to its change tag.
 		if (existingProp == null)
 		{
  			aggregation 		= aggregationOntModel.createObjectProperty( newPropUri );
  			aggregation.setRange( newRange );
  			allObjectPropertyRanges.add( newRange.asClass() );
  			allObjectProperties.add(aggregation);
 		}
 		else
 		{
  			aggregation 		= existingProp.asObjectProperty();
    			alteredField += "_addDomain:"+domainOntClass.getURI();
 		}
		aggregation.setDomain( domainOntClass );

		addClassIsDomainOf( domainOntClass, aggregation);
		saveIt.registerChange( aggregation, alteredField );
		controlConnection.setSaveRequired(true);

		// add directly new node/edge to aggregationTreeView
		int rowOfDomain = domain.getRow();
		Node domainNode = aggregationTreeConverter.getTree().getNode(rowOfDomain);
		Node rangeNode 	= aggregationTreeConverter.getTree().addChild(domainNode);
		setNodeFields(rangeNode, newRange.getLocalName(), newRange.getURI() );

		Graph rangeGraph = rangeNode.getGraph();
		rangeGraph.addColumn(VisualItem.LABEL, String.class);
		rangeGraph.getEdge(rangeGraph.getEdgeCount() -1).setString(VisualItem.LABEL, aggregation.getLocalName() );

		// The range is added to the domain's list, created on first use.
		ArrayList<OntClass> rangeList ;
		if (domainAndRange.get(domainOntClass) == null) rangeList = new ArrayList<OntClass>();
		else rangeList = domainAndRange.get(domainOntClass);
		rangeList.add( newRange.asClass() );
		domainAndRange.put(domainOntClass, rangeList);

		// A simulated click on the domain refreshes the detail view.
		controlConnection.simulateSubsumClick(subsumptionTreeDisp.getVisualtItem(domain.getString("URI")));
		controlConnection.setMouseCursor("default");
	}

	/**
	* helper method
	 */
	private  void setNodeFields(Node node, String newName, String newUri)
	{
		// Every node written here gets the class type, including datatype range nodes.
		node.setString("URI", newUri);
		node.setString("name", newName);
		node.setString("type", EditorConstants.NODE_TYPE_CLASS);
	}

	private boolean deleteConcept( VisualItem toDelete, OntClass classToDelete )
	{
		// The node is removed from the tree before the class leaves the model.
		subsumptionTree.removeNode((Node)toDelete.getSourceTuple());
		controlConnection.setHighlightedItem(null);
		if ( classToDelete != null )
		{
			// The super class is read before remove(), which deletes the class's statements,
			// including its subclass link.
			OntClass superClass = classToDelete.getSuperClass();
			classToDelete.remove();
			// a top level concept may have no explicit super concept: then Thing, the root, is selected
			String superUri = superClass == null ? subsumptionTree.getRoot().getString("URI") : superClass.getURI();
			controlConnection.simulateSubsumClick(subsumptionTreeDisp.getVisualtItem(superUri));
			// A class SaveToOwl still held as a pending new class is dropped from its record;
			// otherwise the deletion is registered.
			if ( saveIt.deleteNewResource(classToDelete, "newClass") )
				controlConnection.setSaveRequired(false);
			else
			{
				saveIt.registerChange(classToDelete, "deleteConcept" );
				controlConnection.setSaveRequired(true);
			}
			// The lookup maps are cleaned by local name, which the removed resource still carries.
			allOntClassesStrings.remove( classToDelete.getLocalName() );
			allAbstractClassesStrings.remove( classToDelete.getLocalName() );
			allAbstractClasses.remove( classToDelete );
			allOntClassesNoAbstractsStrings.remove( classToDelete.getLocalName() );
			classIsDomainOf.remove( classToDelete );

			return true;
		}
		return false;
	}

	/**
	 * if the root of the aggregation tree is the range of an object property, selects the domain of this property
	 */
	public void stepBack()
	{
		// Used to move one level up: the root's class is looked up among the known object property
		// ranges.
		Collection <OntClass> ranges= rangeOfObjProp.values();
		Node rootNode = aggregationTreeConverter.getTree().getRoot();
		OntClass rootOntClass = aggregationOntModel.getOntClass(rootNode.getString("URI"));
		if(ranges.contains(rootOntClass))
		{
			Object[] rangeArray = ranges.toArray();
			// An unchanged HashMap iterates values and keys in the same order, so the index of the
			// root in the value array picks its property in the key array; the first match wins.
			int idx = Arrays.asList(rangeArray).indexOf(rootOntClass);
			Set <RDFNode> keys = rangeOfObjProp.keySet();
			RDFNode objProp = (RDFNode)keys.toArray()[idx];
			// The property's domain is then selected in the subsumption view.
			OntProperty op = aggregationOntModel.getObjectProperty(objProp.asResource().getURI());
			controlConnection.simulateSubsumClick(subsumptionTreeDisp.getVisualtItem(op.getDomain().getURI()));
		}
 	}
}
