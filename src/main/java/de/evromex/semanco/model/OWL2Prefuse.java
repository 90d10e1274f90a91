package de.evromex.semanco.model;

import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import de.evromex.semanco.EditorConstants;
import de.evromex.semanco.StartEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import prefuse.data.Node;
import prefuse.data.Tree;
import prefuse.visual.VisualItem;

/**
 * Turns a Jena ontology model into a prefuse Tree: either the subsumption tree under owl:Thing, or
 * the aggregation tree of one class built by following property ranges. Each create call replaces
 * the tree that getTree returns.
 */
public class OWL2Prefuse {
	
    private Tree m_tree;
    private HashMap<OntClass,ArrayList<OntProperty>> classIsDomainOf;
    private AnnotationProperty abstractClassAnnotation;
    private OntClass aggregationRoot;
    private int branchCounter;
    private HashMap<Integer,ArrayList<OntResource>> nodeBranches;
    private ArrayList<String> importedUris;
	private OntModel ontModel;
	private int maxPropertyLabelLength = 0;
    
    // creates an object to convert a OWL-2 DL ontology to a prefuse tree
    public OWL2Prefuse(OntModel p_model, AnnotationProperty acap) {
    	ontModel = p_model;
    	abstractClassAnnotation = acap;
    }
    
    // creates an object to convert a OWL-2 DL ontology to a prefuse tree
    public OWL2Prefuse(OntModel p_model) {
    	ontModel = p_model;
    	/* The next row is a hack to ensure that all classes in the taxonomy
    	 * are connected to Thing  
    	 */    	
    	OWLNormalize();
    }
    
    // get the tree
    public Tree getTree() {
    	return m_tree;
    }
    
    
    public int getMaxPropertyLabelLength() {
		return maxPropertyLabelLength;
	}
    
    //***********************************************************
    //***************building aggregation (object) tree**********
    //*******************************************************
    public void createObjectPropertyTree(OntClass domainClass, HashMap<OntClass,ArrayList<OntProperty>> classIsDomainOf, ArrayList<String> importedUris)
    {  
    	// Branch state, root and imported URIs are reset on each call, so one instance can build
    	// several aggregation trees in turn.
    	branchCounter	= 0;
    	nodeBranches	= new HashMap<Integer, ArrayList<OntResource>>();
    	this.classIsDomainOf = classIsDomainOf;
    	aggregationRoot = domainClass;
    	this.importedUris = importedUris;
        // selected class
    	ArrayList<OntProperty> ontProperties = this.classIsDomainOf.get(domainClass);
    	
    	configureTree(true);
    	// check for inherited object property relations
    	ArrayList<Resource> allInheritedProperties = getInheritedProperties(domainClass);
    	
		// A class with neither its own nor inherited properties gives a tree with just one root
		// node.
		if(ontProperties == null && allInheritedProperties.size() <= 0) {
			// if class is no domain root node is added to tree
			Node domainNode = m_tree.addRoot();
			setNodeFields(domainNode, domainClass.getLocalName(), domainClass.getURI(), true);
		}else {
			// The recursion has no depth limit. Repeats are cut only by the loop checks, so a very
			// deep chain can overflow the stack, and the error is logged instead of thrown.
			try {
				// if class is domain recursively build tree
				buildAggregationTree(null, ontProperties, domainClass, allInheritedProperties);
			} catch (StackOverflowError soe) {
				StartEditor.logger.error("StackOverflowError in createObjectPropertyTree(). " + soe.getMessage());
			}			
		}
    }
    
    //************************************************
    //***************building concept tree**********
    //************************************************
    public void createTree(ArrayList<String> importedUris)
    {              
        // configure classifier tree 
        configureTree(false);
        this.importedUris = importedUris;
        // find the root class (i.e. Thing)
        OntClass rootClass = ontModel.getOntClass("http://www.w3.org/2002/07/owl#Thing");
        // recursively build tree
        buildSubsumptionTree(null, rootClass);
    }
    
    //create tree data structure using prefuse
    private void configureTree(boolean directed)
    {
    	// tree for subsumption or aggregation
        m_tree = new Tree();
        m_tree.addColumn("URI", String.class);
        m_tree.addColumn("name", String.class);
        m_tree.addColumn("type", String.class);
        m_tree.addColumn("hasSubclasses", boolean.class, false);
        m_tree.addColumn("highlight", boolean.class, false);
        m_tree.addColumn("isImportedOntology", boolean.class, false);
        m_tree.addColumn("isDataProperty", boolean.class, false);
    }
    
    //takes a rdf class as parameter and traverse the tree
    private void buildSubsumptionTree(Node p_parent, OntClass p_currentClass)
    {        	
        Node currNode = null;
        // if parent's null, add as a root node, else as child			
        if (p_parent == null) 				
        	currNode = m_tree.addRoot();
        else				
        	currNode = m_tree.addChild(p_parent);
        
        // modify the fields		       
        setNodeFields(currNode, p_currentClass.getLocalName(), p_currentClass.getURI(), false);
        // if the class is included in the import clauses set the proper field to true
        checkImported(p_currentClass, currNode);
        
        if (p_currentClass.hasSubClass())
        {     
        	ExtendedIterator<OntClass> subClasses = p_currentClass.listSubClasses(true);
        	while(subClasses.hasNext()) {
        		// The flag is set only if at least one direct subclass is a named class and not a
        		// restriction.
        		if(!subClasses.next().isRestriction())
        			currNode.setBoolean("hasSubclasses", true);
        	}
        }                    
        //now traverse the subclasses
        ExtendedIterator<OntClass> itClasses = p_currentClass.listSubClasses(true);					
        while (itClasses.hasNext()) {
        	OntClass newSubClass = itClasses.next();
			// Restrictions and owl:Nothing are skipped, so neither appears as a class node in the
			// tree.
			if(!newSubClass.isRestriction() && !newSubClass.getLocalName().equals("Nothing"))
				buildSubsumptionTree(currNode, newSubClass);
        }            
    }
    
    
    //takes a rdf class as parameter and traverse the tree
    private void buildAggregationTree(Node p_parent, ArrayList<OntProperty> ontProperties, OntClass domain, ArrayList<Resource> aip) throws StackOverflowError 
    {        	
    	/*
    	 *  the root node of the aggregation tree is the selected class. each direct child node of the root
    	 *  is one of the domain classes and the member name.
    	 *  
    	 *  "rangeNode" is the node of the tree to be filled.  
    	 *  "newRange" is the class that is the range of the member.
    	 *  "ontProperties" is an aggregation property "<member_name> from <domain>".
    	 */
    	Node rangeNode 		= null; 
    	boolean domainIsAbstract = false;
    	
    	for (Resource inhProp : aip) {
    		if(ontProperties == null)
				ontProperties = new ArrayList<OntProperty>();
			OntProperty inheritedProperty = ontModel.getOntProperty(inhProp.getURI());
			if(inheritedProperty != null && !ontProperties.contains(inheritedProperty))
				ontProperties.add(inheritedProperty);				
		}
    	   	
    	// first check current class as direct domain
    	Node domainNode;
    	// if parent's null, add as a root node, else use the parent			
        if (p_parent == null) 				
        	domainNode = m_tree.addRoot();
        else				
        	domainNode = p_parent;
        	
		// modify the fields
        setNodeFields(domainNode, domain.getLocalName(), domain.getURI(), true);
    	for(OntProperty ontProp : ontProperties) {		
    			
			OntResource newRange = ontProp.getRange();
			if(newRange != null) {			
				
				if(isAbstractClass(newRange)) {
					domainIsAbstract = true;
					handleAbstractClassNode(newRange, domainNode, ontProp);
					
				} else {
					domainIsAbstract = false;
					
					rangeNode = addAggregationNode(domainNode, newRange, ontProp.getLocalName(), false);
					
					if(ontProp.isDatatypeProperty()) {						
						/* new leaf node */
						rangeNode.setBoolean("isDataProperty", true);
					} else {
						
						// A range that leads further raises the branch number. The next sibling's
						// loop check then starts from an empty list.
						if(analyzeNewRange(rangeNode, newRange, domainIsAbstract, branchCounter))						
							branchCounter++;
					}
				}
			}
    	}
    }
    
    /**
     * Marks the node "*loop*" if its class is the tree root or already in the current branch.
     * Otherwise it records the class and recurses, but only for a non-abstract range. It returns
     * true when the range has properties of its own or inherited ones.
     */
    private boolean analyzeNewRange(Node rangeNode, OntResource newRange, boolean domainIsAbstract, int counter) {
    	OntClass newRangeClass 			= newRange.asClass();
    	ArrayList<OntProperty> newOntProps	=  classIsDomainOf.get(newRangeClass);		
		
		if(newRangeClass.equals(aggregationRoot) || isBranchDuplicate(newRangeClass)) {
			rangeNode.setString("name", newRange.getLocalName() + " *loop*");
			
		} else {
			branchCounter = counter;
			addRangeToBranch(newRangeClass);
			
			ArrayList<Resource> allInheritedProperties = getInheritedProperties(newRangeClass);
			if(newOntProps != null || allInheritedProperties.size() > 0) {
				if(!domainIsAbstract)
					buildAggregationTree(rangeNode, newOntProps, newRangeClass, allInheritedProperties);
				return true;			
			}
		}		
		return false;
    }

	private void handleAbstractClassNode(OntResource abstractClass, Node domainNode, OntProperty ontProp) {
		boolean domainIsAbstract	= false;
		/* add each subclass to the aggregation tree as a new node */
		ExtendedIterator<OntClass> allSubClasses = abstractClass.asClass().listSubClasses();			 
		int counter = 0;

		while(allSubClasses.hasNext()) {
			OntClass newRangeClass = allSubClasses.next();

			if(newRangeClass.getURI() != null) {
				Node rangeNode = addAggregationNode(domainNode, newRangeClass, ontProp.getLocalName(), true);				
				domainIsAbstract = isAbstractClass(newRangeClass);
				if(analyzeNewRange(rangeNode, newRangeClass, domainIsAbstract, counter))
					counter++;
			}			
		}
	}

	private boolean isAbstractClass(OntResource checkThisClass) {
		if(checkThisClass.hasProperty(abstractClassAnnotation)) {
			RDFNode abstracClassValue = checkThisClass.getPropertyValue(abstractClassAnnotation);
			if(abstracClassValue.toString().startsWith("true"))
				return true;
		}		
		return false;
	}

	private Node addAggregationNode(Node domainNode, OntResource newRange, String label, boolean isAbstract) {		
		Node rangeNode = m_tree.addChild(domainNode);
		setNodeFields(rangeNode, newRange.getLocalName(), newRange.getURI(), true);		
		
		rangeNode.getGraph().addColumn(VisualItem.LABEL, String.class);
		// Property labels over 25 characters are split into lines before they are stored on the
		// edge.
		if(label.length() > 25)
			label = lineBreak(label, 25);
		rangeNode.getGraph().getEdge(domainNode, rangeNode).setString(VisualItem.LABEL, label);
		rangeNode.getGraph().addColumn("isAbstractClass", boolean.class);
		rangeNode.getGraph().getEdge(domainNode, rangeNode).setBoolean("isAbstractClass", isAbstract);
		checkImported(newRange, rangeNode);
		// The length is taken after the split, newlines included. For example, a 30-character
		// label with no underscore becomes 16 + 1 + 14 = 31.
		if(label.length() > maxPropertyLabelLength)
			maxPropertyLabelLength = label.length();
		
		return rangeNode;
	}
    
	private ArrayList<Resource> getInheritedProperties(OntClass domainClass){
		ArrayList<Resource> inferredOntProps 	= new ArrayList<Resource>();
		ArrayList<OntClass> indirectSuper		= new ArrayList<OntClass>();
		Iterator<OntClass> superIterator = domainClass.listSuperClasses(false);
		while(superIterator.hasNext())
			indirectSuper.add(superIterator.next());

		for(OntClass inheritedClass : indirectSuper) {
			ArrayList<OntProperty> inh = classIsDomainOf.get(inheritedClass);
			if(inh != null)
				for(OntProperty ontProp : inh)
					inferredOntProps.add(ontProp);
		}
		return inferredOntProps;
	}
	
    private void addRangeToBranch(OntResource newRange) {
		ArrayList<OntResource> tempList;
		if(nodeBranches.get(branchCounter) != null) {
			tempList = nodeBranches.get(branchCounter);
		}else			
			tempList = new ArrayList<OntResource>();
		
		tempList.add(newRange);
		nodeBranches.put(branchCounter, tempList);		
	}

	private boolean isBranchDuplicate(OntResource checkThis) {
		ArrayList<OntResource> classesInBranch = nodeBranches.get(branchCounter);
		if(classesInBranch != null)
			for(OntResource classInBranch : classesInBranch)
				if(classInBranch.equals(checkThis))
					return true;
		
		return false;
	}
	
	private void setNodeFields(Node node, String newName, String newUri, boolean isAggregation) {
		node.setString("URI", newUri);	
		// Only aggregation nodes get split names. Subsumption nodes keep the full local name.
		if(isAggregation && newName.length() > 20)
			newName = lineBreak(newName, 20);
		node.setString("name", newName);
		node.setString("type", EditorConstants.NODE_TYPE_CLASS);
	}
	
	private String lineBreak(String longString, int maxLineLength) {
		// Splits after the first underscore at index 15 or later, or after index 15 if there is
		// none. For example, 26 letters with no underscore give a 16-character line and a
		// 10-character line.
		int firstPseudoBlank = longString.indexOf('_', 15);
		if(firstPseudoBlank < 0)
			firstPseudoBlank = 15;
		
		// The input must be longer than 15 characters. Callers pass only strings longer than 20 or
		// 25, and the recursion runs only when the rest is over maxLineLength.
		final String firstLine	= longString.substring(0, firstPseudoBlank + 1);
		String secondLine		= longString.substring(firstPseudoBlank + 1);
		if(secondLine.length() > maxLineLength)
			secondLine = lineBreak(secondLine, maxLineLength);
		
		return firstLine + "\n" + secondLine;
	}
	
	private void checkImported(OntResource ontResource, Node node) {
		for (String importedUri : importedUris) {
			if(ontResource.getNameSpace().equals(importedUri + "#")) {
				node.setBoolean("isImportedOntology", true);
			}
		}
	}
    
    /* HACK: connects every top-level named class to owl:Thing */
    private void OWLNormalize(){    	
    	/* query: select all classes that have no sub class relation */    	   
    	String strQuery = 
    		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"+
    		"PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"+
    		"PREFIX owl: <http://www.w3.org/2002/07/owl#>"+
    		"SELECT ?x"+ 
    		"{"+
                "?x rdf:type owl:Class ."+
                "OPTIONAL { ?x rdfs:subClassOf ?y }"+
                "FILTER (!bound(?y))"+
                "FILTER (!isBlank(?x))"+
    		"}";
    	
      	// Selects named classes that have no rdfs:subClassOf triple at all. Blank nodes are left
      	// out, so anonymous class expressions are not attached to owl:Thing.
      	Query query = QueryFactory.create(strQuery);
      	QueryExecution qexec = QueryExecutionFactory.create(query, ontModel);
      	/* the results are copied first: the loop below changes the model that the query reads */
      	ResultSet rs = ResultSetFactory.copyResults(qexec.execSelect());
      	qexec.close();
      	
      	OntClass rootClass = ontModel.getOntClass("http://www.w3.org/2002/07/owl#Thing");
      	Property subClassProp = ontModel.getProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
      	// After these triples are added, the classes appear under owl:Thing in
      	// listSubClasses(true), so buildSubsumptionTree reaches them.
      	while(rs.hasNext()) {
      		Resource resource = rs.nextSolution().getResource("x");
      		/* add sub class relation to owl:Thing */
      		resource.addProperty(subClassProp, rootClass);      		
      	}
      	 
    }
    
}
