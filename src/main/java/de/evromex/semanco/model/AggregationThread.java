/*
 * Builds an aggregation tree of OWL classes into a shared prefuse Tree, one domain class per
 * Runnable, by adding an edge for each property of the domain and its superclasses to that
 * property's range. A non-abstract object-property range that has properties of its own gets a new
 * thread, which continues the branch under the node just added. Every run holds the Tree's
 * monitor, so a spawned thread blocks until its parent's run returns. A range that is the root
 * class or already on the branch is marked "*loop*" and not expanded. An abstract range is
 * replaced by one edge per named subclass.
 */
package de.evromex.semanco.model;

import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import de.evromex.semanco.EditorConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import prefuse.data.Node;
import prefuse.data.Tree;
import prefuse.visual.VisualItem;

public class AggregationThread implements Runnable {
	
	/**
	 * Thread to populate a tree that displays an aggregation tree of OWL-2 DL classes.
	 */
	private Node parent;
	/**
	 * Properties whose domain is this class; may arrive null and is then created only if inherited
	 * properties exist.
	 */
	private ArrayList<OntProperty> ontProperties;
	private OntClass domain;
	private OntModel ontModel;
	private Tree aggregationTree;
	private int branchCounter;
	/**
	 * Maps each class to the properties whose domain it is; only read here, and shared by every
	 * thread of one tree.
	 */
	private HashMap<OntClass,ArrayList<OntProperty>> classIsDomainOf;
	private AnnotationProperty abstractClassAnnotation;
	/**
	 * Set to this domain by the constructor, but analyzeNewRange overwrites a spawned thread's
	 * value, so all threads test loops against the same top class.
	 */
	private OntClass aggregationRoot;
	private ArrayList<String> importedUris;
	/**
	 * Fresh per instance and keyed by branchCounter, so it only sees ranges recorded by this
	 * thread; ancestors from other threads are caught through branchClasses.
	 */
	private HashMap<Integer,ArrayList<OntResource>> nodeBranches;
	private ArrayList<OntResource> branchClasses = new ArrayList<OntResource>();	// the classes from the root down to this domain
	/**
	 * Node that receives this domain's edges; a null argument falls back to parent, which is how
	 * spawned threads fill the range node their parent created.
	 */
	private Node domainNode;
	
	
	public AggregationThread(Node parent, ArrayList<OntProperty> ontProperties, OntClass domain, OntModel ontModel, Tree aggregationTree, 
			HashMap<OntClass,ArrayList<OntProperty>> classIsDomainOf, AnnotationProperty abstractClassAnnotation, ArrayList<String> importedUris, Node domainNode) {
		this.parent					= parent;
		this.ontProperties 			= ontProperties;
		this.domain					= domain;
		this.ontModel 				= ontModel;
		this.aggregationTree 		= aggregationTree;
		this.branchCounter			= 0;
		this.classIsDomainOf		= classIsDomainOf;
		this.abstractClassAnnotation= abstractClassAnnotation;
		this.aggregationRoot		= domain;
		this.importedUris			= importedUris;
		this.nodeBranches			= new HashMap<Integer,ArrayList<OntResource>>();
		if(domainNode == null)
			this.domainNode = parent;
		else
			this.domainNode = domainNode;
		System.out.println("newThread");
	}

	@Override
	public void run() {
		// the threads share the tree, which is not thread-safe
		synchronized (aggregationTree) {
			// The whole level is built under the lock, so a thread started inside cannot touch the
			// Tree until this call ends.
			buildAggregationTree();
		}
	}
	
	
	private void buildAggregationTree() throws StackOverflowError {
		/*
		 *  The root node of the aggregation tree is the selected class. Each direct child node of the root
		 *  is one of the domain classes and the member name.
		 *  
		 *  "rangeNode" is the node of the tree to be filled.  
		 *  "newRange" is the class that is the range of the member.
		 *  "ontProperties" is an aggregation property "<member_name> from <domain>".
		 */
		Node rangeNode				= null; 
		boolean domainIsAbstract 	= false;
				
		// Inherited properties are merged before the loop; the contains check stops a property
		// listed both directly and through a superclass from giving two edges.
		ArrayList<Resource> allInheritedProperties = getInheritedProperties(domain);
		for (Resource inhProp : allInheritedProperties) {
			if(ontProperties == null)
				ontProperties = new ArrayList<OntProperty>();
			// A URI the model has no property for yields null and is skipped.
			OntProperty inheritedProperty = ontModel.getOntProperty(inhProp.getURI());
			if(inheritedProperty != null && !ontProperties.contains(inheritedProperty))
				ontProperties.add(inheritedProperty);				
		}
		
		if(domainNode != null) {
			setNodeFields(domainNode, domain.getLocalName(), domain.getURI());
		}
				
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
						
						// branchCounter rises only when the range was expanded. Example: first
						// property expanded at 0, analyzeNewRange sets 0, then it becomes 1, so
						// the next property's range is recorded under key 1 and not compared with
						// the first branch.
						if(analyzeNewRange(rangeNode, newRange, domainIsAbstract, branchCounter))						
							branchCounter++;
					}	
				}
			}
		}
	}

	private ArrayList<Resource> getInheritedProperties(OntClass domainClass) {
		ArrayList<Resource> inferredOntProps 	= new ArrayList<Resource>();
		ArrayList<OntClass> indirectSuper		= new ArrayList<OntClass>();
		// false lists indirect superclasses too, so properties of every ancestor are inherited.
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

	private void setNodeFields(Node node, String newName, String newUri) {
		node.setString("URI", newUri);
		node.setString("name", newName);
		node.setString("type", EditorConstants.NODE_TYPE_CLASS);
	}

	private void handleAbstractClassNode(OntResource abstractClass, Node domainNode, OntProperty ontProp) {
		boolean domainIsAbstract	= false;
		/* add each subclass to the aggregation tree as a new node */
		ExtendedIterator<OntClass> allSubClasses = abstractClass.asClass().listSubClasses();			 
		int counter = 0;

		while(allSubClasses.hasNext()) {
			OntClass newRangeClass = allSubClasses.next();

			// Anonymous subclasses such as restrictions have no URI and get no node.
			if(newRangeClass.getURI() != null) {
				Node rangeNode = addAggregationNode(domainNode, newRangeClass, ontProp.getLocalName(), true);
				domainIsAbstract = isAbstractClass(newRangeClass);
				
				// deploy a new thread
				if(analyzeNewRange(rangeNode, newRangeClass, domainIsAbstract, counter))
					counter++;
			}			
		}
	}
	
	private boolean isAbstractClass(OntResource checkThisClass) {
		if(checkThisClass.hasProperty(abstractClassAnnotation)) {
			RDFNode abstracClassValue = checkThisClass.getPropertyValue(abstractClassAnnotation);
			// Compared as text, so a typed boolean literal whose string form begins with "true"
			// also counts as abstract.
			if(abstracClassValue.toString().startsWith("true"))
				return true;
		}		
		return false;
	}

	private Node addAggregationNode(Node domainNode, OntResource newRange, String label, boolean isAbstract) {
		Node rangeNode = aggregationTree.addChild(domainNode);
		setNodeFields(rangeNode, newRange.getLocalName(), newRange.getURI());		
		
		rangeNode.getGraph().addColumn(VisualItem.LABEL, String.class);	
		// The edge exists only after addChild, and carries the property name as its label.
		rangeNode.getGraph().getEdge(domainNode, rangeNode).setString(VisualItem.LABEL, label);
		rangeNode.getGraph().addColumn("isAbstractClass", boolean.class);
		rangeNode.getGraph().getEdge(domainNode, rangeNode).setBoolean("isAbstractClass", isAbstract);
		checkImported(newRange, rangeNode);		
		
		return rangeNode;
	}

	private boolean analyzeNewRange(Node rangeNode, OntResource newRange, boolean domainIsAbstract, int counter) {
		OntClass newRangeClass			= newRange.asClass();
		ArrayList<OntProperty> newOntProps=  classIsDomainOf.get(newRangeClass);		
		
		// Loop: the range is the top class, an ancestor on this branch, or already recorded under
		// the current branch key; the node is renamed and gets no children.
		if(newRangeClass.equals(aggregationRoot) || isBranchDuplicate(newRangeClass)) {
			rangeNode.setString("name", newRange.getLocalName() + " *loop*");
			
		} else {
			branchCounter = counter;
			addRangeToBranch(newRangeClass);		
			
			int inhertiedPropsSize = getInheritedProperties(newRangeClass).size();
			if(newOntProps != null || inhertiedPropsSize > 0) {
				// An abstract subclass gets its node but no subtree, yet true is still returned so
				// the caller's counter advances.
				if(!domainIsAbstract) {
					AggregationThread subThread = new AggregationThread(rangeNode, newOntProps, newRangeClass, ontModel, aggregationTree, classIsDomainOf, abstractClassAnnotation, importedUris,null);
					// the new thread goes on with this branch: a class of the branch that comes again is a loop
					subThread.aggregationRoot = aggregationRoot;
					// The child's path is this thread's path plus the new range, so any class
					// reappearing deeper is seen as a loop.
					subThread.branchClasses.addAll(branchClasses);
					subThread.branchClasses.add(newRangeClass);
					Thread t = new Thread(subThread);
					// The new thread starts now but waits on the Tree lock held by this run.
					t.start();
				}
				return true;			
			}
		}		
		return false;
	}
	

	private void checkImported(OntResource ontResource, Node node) {
		for (String importedUri : importedUris) {
			// Only namespaces equal to an imported URI followed by "#" are flagged.
			if(ontResource.getNameSpace().equals(importedUri + "#")) {
				node.setBoolean("isImportedOntology", true);
			}
		}
	}
	

	private void addRangeToBranch(OntResource newRange) {
		ArrayList<OntResource> tempList;
		if(nodeBranches.get(branchCounter) != null)
			tempList = nodeBranches.get(branchCounter);
		else			
			tempList = new ArrayList<OntResource>();
		
		// Appends to the list for the current branch key, creating it when the key is new.
		tempList.add(newRange);
		nodeBranches.put(branchCounter, tempList);		
	}

	private boolean isBranchDuplicate(OntResource checkThis) {
		if(branchClasses.contains(checkThis))
			return true;
		ArrayList<OntResource> classesInBranch = nodeBranches.get(branchCounter);
		if(classesInBranch != null)
			for(OntResource classInBranch : classesInBranch)
				if(classInBranch.equals(checkThis))
					return true;
		
		return false;
	}

}
