/*
 * Applies the ontology edits recorded during an editing session to the OWL file's XML and writes
 * the result as a new file. Callers first supply the main URI and the author and reference
 * annotation properties, then call registerChange for each edit, keyed by resource and by a field
 * code. saveToOwlFile re-reads the current file, walks the recorded changes in the order they were
 * first registered, and dispatches each field code to an XmlWriter edit. After a successful write,
 * the recorded changes are cleared and later saves start from the new file.
 */
package de.evromex.semanco.model;

import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.ConversionException;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import de.evromex.semanco.StartEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * creates the new owl-file and its changes
 */
public class SaveToOwl {

	/**
	 * Writer over the freshly read document; it is rebuilt on every save.
	 */
	private XmlWriter writeToXml;
	/**
	 * Reader for the current OWL file, re-created on every save so edits apply to the file as it
	 * is on disk.
	 */
	private XmlReader loadFromOWL;
	/**
	 * Source file for the next save; it moves to the new file after each successful save.
	 */
	private String owlFileFullPath;
	private String pathToOntologies;
	/**
	 * Namespace URI for the custom child elements abstractClass, author and reference; it must be
	 * set before saving.
	 */
	private String mainUri;
	/**
	 * The document's rdfs namespace, assigned in saveToOwlFile and needed by saveRdfsAnnotation.
	 */
	Namespace rdfsNS;
	private AnnotationProperty authorAnnoProp, referenceAnnoProp;
	/**
	 * all changed OntResources that must be saved to file.
	 * String contains the modified field.
	 */
	private LinkedHashMap<OntResource, ArrayList<String>> changedOntResources;

	public SaveToOwl(String fullPath, String pto) {
		owlFileFullPath = fullPath;
		pathToOntologies = pto;
		changedOntResources = new LinkedHashMap<OntResource, ArrayList<String>>();
	}
	
	public void setMainUri(String mUri) {
		mainUri = mUri;
	}

	public void setAuthorAnnotationProp(AnnotationProperty aap) {
		authorAnnoProp = aap;
	}
	
	public void setReferenceAnnotationProp(AnnotationProperty rap) {
		referenceAnnoProp = rap;
	}
	
	/**
	 * 
	 * @param filename
	 *            name of the file
	 */
	public boolean saveToOwlFile(String filename) {
		// An empty filename returns false before the file is read and leaves the recorded changes
		// untouched.
		boolean success = false;
		if (filename.equals(""))return success;
		loadFromOWL = new XmlReader(owlFileFullPath);
		writeToXml = new XmlWriter(loadFromOWL.getDoc());
		rdfsNS = writeToXml.getNamespace("rdfs");
		for (OntResource alteredOntResource : changedOntResources.keySet()) {
			ArrayList<String> alteredFields = changedOntResources
					.get(alteredOntResource);
			// Fields are applied in the order they were registered, and a field registered twice
			// is applied twice.
			for (String alteredField : alteredFields) {
				if (alteredField.equals("newClass"))
					createNewClassEntry(alteredOntResource);
				if (alteredField.equals("deleteConcept"))
					writeToXml.deleteOntResource(alteredOntResource.getURI(),
							"Class");
				// The domain URI is the text from index 22 onward; deleteDomain below takes it
				// from index 13.
				if (alteredField.startsWith("deleteProperty"))
					removeOntPropertyEntry(alteredOntResource, alteredField.substring(22));
				if (alteredField.startsWith("deleteDomain"))
					writeToXml.deleteDomainOfProperty(alteredOntResource.getURI(), alteredField.substring(13));
				if (alteredField.equals("AnnotationProperty"))
					writeToXml.addContentAfterComment("// Annotation properties",
							writeToXml.newOntologyElement("AnnotationProperty",
									"about", alteredOntResource.getURI(), "owl"), null);
				if (alteredField.startsWith("aggregation"))
					createNewAggregationEntry(alteredOntResource, alteredField);
				if (alteredField.equals("newDatatypeProperty"))
					createNewDatatypeProperty(alteredOntResource);
				// Every field that is not a rename of an object property reaches the else branch,
				// including fields already handled above, but only the remaining codes match
				// inside it.
				if (alteredField.startsWith("changeObjectProperty:")) {
					writeToXml.renameClassOrProperty(
							alteredOntResource.getURI(), alteredField
									.substring(21), "ObjectProperty");
				} else {
					Element changedElement = writeToXml
							.getClass(alteredOntResource.getURI());
					// If no element is found for the resource's URI, the rest of this field's
					// edits are skipped.
					if (changedElement != null) {
						if (alteredField.equals("comment"))
							saveRdfsAnnotation(alteredOntResource.getComment(null), "comment",
									changedElement);
						if (alteredField.equals("label"))
							saveRdfsAnnotation(alteredOntResource.getLabel(null), "label",
									changedElement);
						if (alteredField.equals("author"))
							saveAnnotation(alteredOntResource, changedElement, authorAnnoProp, alteredField);
						if (alteredField.equals("reference"))
							saveAnnotation(alteredOntResource, changedElement, referenceAnnoProp, alteredField);
						if (alteredField.startsWith("abstract:")) {
							// "abstract:true" yields "true" here, which is stored as the text of
							// the abstractClass child.
							String booleanValue = alteredField.substring(9);
							Element abstractClassChild = changedElement
									.getChild("abstractClass", Namespace
											.getNamespace("", mainUri));
							if (abstractClassChild == null)
								writeToXml.addElement(changedElement, mainUri,
										"abstractClass",
										booleanValue);
							else
								abstractClassChild.setText(booleanValue);
						}
						if (alteredField.startsWith("newUri:"))
							writeToXml.renameClassOrProperty(alteredOntResource
									.getURI(), alteredField.substring(7),
									"Class");
						if (alteredField.equals("changeSuper"))
							writeToXml.changeSuperClass(changedElement,
									alteredOntResource.asClass()
											.getSuperClass().getURI());
						// The superclass URI is taken from index 10, one position past the end of
						// "addSuper:".
						if (alteredField.startsWith("addSuper:"))
							writeToXml.addSuperClass(changedElement,
									alteredField.substring(10));
					}

				}
			}
		}
		// If writing fails, the recorded changes are kept, so a later save can apply them again.
		success = writeToXml.createFile(pathToOntologies + "/" + filename);
		if(success) {
			StartEditor.logger.info("Successfully saved new file: "+pathToOntologies+"/"+filename);
			// Clearing the map stops edits from being reapplied to the file just written, which
			// becomes the new source.
			changedOntResources = new LinkedHashMap<OntResource, ArrayList<String>>();
			owlFileFullPath = pathToOntologies + "/" + filename;
		}
		return success;
	}
	
	/**
	 * remember which fields this OntResource changed to save them later to the
	 * associated xml-file
	 * 
	 * @param alteredResource
	 *            OntResource that has been be changed
	 * @param alteredField
	 *            name of the field that has been changed
	 */
	public void registerChange(OntResource alteredResource, String alteredField) {
		ArrayList<String> alteredFields;
		// A LinkedHashMap keeps each resource at the position of its first registration, and
		// re-putting an existing key does not move it.
		if (changedOntResources.containsKey(alteredResource)) {
			alteredFields = changedOntResources
					.get(alteredResource);
			alteredFields.add(alteredField);
		} else {
			alteredFields = new ArrayList<String>();
			alteredFields.add(alteredField);
		}
		changedOntResources.put(alteredResource, alteredFields);
	}
	
	/**
	 * the uri of a new class will be changed, this method changes its
	 * object in the LinkedHashMap
	 * @param changeInSubsumption
	 * @param newUri
	 */
	public void changeNameOfNewClass(OntResource changeInSubsumption, OntResource newUri) {
		
		// Only an entry whose field list contains "newClass" is moved to the new key, taking its
		// whole field list with it, and it goes to the end of the order.
		for (Iterator<OntResource> i = changedOntResources.keySet().iterator(); i.hasNext(); ) {
			OntResource o = i.next();
			if(o.equals(changeInSubsumption)) {
				ArrayList<String> checkAlteredFields = changedOntResources.get(o);
				for(String checkField : checkAlteredFields) {
					if (checkField.equals("newClass")) {
						// Removal goes through the iterator, and the method returns right after
						// the put, so the key set is never iterated again after it changes.
						i.remove();
						changedOntResources.put(newUri, checkAlteredFields);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * delete the new created OntResource from the Map changedOntResources
	 * 
	 * @param toDelete OntResource that was created before
	 * @param fieldName this field have specified the new created OntResource
	 * 
	 * @return true if no other changes were registered
	 */
	public boolean deleteNewResource(OntResource toDelete, String fieldName) {
		// Removes the whole entry for the resource, including any other fields, once one of its
		// fields equals fieldName. It returns true only when the map is empty afterwards, and
		// false when nothing matched or other resources remain.
		for (Iterator<OntResource> i = changedOntResources.keySet().iterator(); i.hasNext(); ) {
			OntResource or = i.next();
			if(or.equals(toDelete)) {
				ArrayList<String> checkAlteredFields = changedOntResources.get(or);
				for(String checkField : checkAlteredFields) {
					if (checkField.equals(fieldName)) {
						i.remove();
						if(changedOntResources.size()>0) return false;
						else return true;
					}
				}
			}
		}
		return false;		
	}
		
	/**
	 * all fields of an ontResource that was created, must be saved to the owl-file
	 * 
	 * @param alteredOntResource
	 *            OntResource that was created
	 */
	private void createNewClassEntry(OntResource alteredOntResource) {
		ArrayList<Content> contentList = new ArrayList<Content>();
		contentList.add(writeToXml.newComment(alteredOntResource.getURI()));
		Element newClass = writeToXml.newOntologyElement("Class", "about",
				alteredOntResource.getURI(), "owl");
		// Only the last direct superclass returned by the iterator is kept, and a class with none
		// gets an empty URI.
		String uriOfSuperClass = "";
		ExtendedIterator<OntClass> allSuper = alteredOntResource.asClass()
				.listSuperClasses(true);
		while (allSuper.hasNext()) {
			OntClass oc = allSuper.next();
			uriOfSuperClass = oc.getURI();
		}
		contentList.add(writeToXml.addSubClassDefinition(newClass,
				uriOfSuperClass));
		// The comment naming the URI is placed before the class element, both after the "//
		// Classes" marker.
		writeToXml.addContentAfterComment("// Classes", null, contentList);
	}

	private void createNewAggregationEntry(OntResource alteredOntResource,
			String alteredField) {
		String domainUri = "";
		ObjectProperty newAggregation = (ObjectProperty) alteredOntResource;
		ArrayList<Content> restrictionsList = new ArrayList<Content>();
		// Plain "aggregation" (11 characters) takes the domain from the property and also writes
		// the range restriction and the property declaration. A longer code only adds a domain
		// restriction, with the domain URI read from index 22.
		if (alteredField.length() > 11)
			domainUri = alteredField.substring(22);
		else {
			domainUri = newAggregation.getDomain().getURI();
			// add range-restriction
			Element rangeRestriction = writeToXml.newOntologyElement(
					"Restriction", "", "", "owl");
			writeToXml.addRestrictionElement(rangeRestriction, "subClassOf",
					newAggregation.getRange().getURI());
			writeToXml.addInverseOf(rangeRestriction, newAggregation.getURI());
			writeToXml.addRestrictionElement(rangeRestriction,
					"someValuesFrom", "Thing");
			restrictionsList.add(rangeRestriction);
			// add Object Property
			ArrayList<Content> objectPropertyList = new ArrayList<Content>();
			objectPropertyList.add(writeToXml.newComment(newAggregation
					.getURI()));
			Element newObjectProperty = writeToXml.newOntologyElement(
					"ObjectProperty", "about", newAggregation.getURI(), "owl");
			objectPropertyList.add(newObjectProperty);
			writeToXml.addContentAfterComment("// Object Properties", null,
					objectPropertyList);
		}
		// add domain-restriction
		Element domainRestriction = writeToXml.newOntologyElement("Restriction",
				"", "", "owl");
		writeToXml.addRestrictionElement(domainRestriction, "subClassOf",
				domainUri);
		writeToXml.addRestrictionElement(domainRestriction, "onProperty",
				newAggregation.getURI());
		writeToXml.addRestrictionElement(domainRestriction, "someValuesFrom",
				"Thing");
		restrictionsList.add(domainRestriction);
		writeToXml.addContentAfterComment("// General axioms", null,
				restrictionsList);
	}

	/**
	 * remove the property with uri of the OntResource
	 * 
	 * @param alteredOntResource
	 * @param domainUri uri of the domain class whose subclass restriction is removed
	 */
	private void removeOntPropertyEntry(OntResource alteredOntResource, String domainUri) {
		String elementName = "";
		//first try to interpret OntResource as ObjectProperty
		try {
			ObjectProperty op = alteredOntResource.asObjectProperty();
			elementName = "ObjectProperty";
			// Only object properties also lose their restrictions and the domain class's subclass
			// restriction before the declaration is deleted.
			writeToXml.deleteRestrictions(op.getURI());
			Element domainClass = writeToXml.getClass(domainUri);
			if (domainClass != null)
				writeToXml.deleteSubclassRestriction(domainClass, op.getURI());
		} catch (ConversionException ce) {
			//than it has to be an DatatypeProperty
			elementName = "DatatypeProperty";
		} 
		writeToXml.deleteOntResource(alteredOntResource.getURI(), elementName);
	}

	/**
	 * save/write/replace all matching annotations
	 * 
	 * @param alteredOntResource
	 * @param changedElement
	 * @param ap
	 * @param elementName
	 */
	private void saveAnnotation(OntResource alteredOntResource,
			Element changedElement, AnnotationProperty ap, String elementName) {
		// Needs a value for ap on the resource; otherwise this is null and toString throws.
		RDFNode annotationValue = alteredOntResource.getPropertyValue(ap);
		Element annotationChildElement = changedElement
				.getChild(elementName, Namespace
						.getNamespace("", mainUri));
		// An existing child in the mainUri namespace has its text replaced, so repeated saves do
		// not pile up duplicates.
		if (annotationChildElement == null) {
			writeToXml.addElement(changedElement, mainUri, elementName,
					annotationValue.toString());
		} else {
			annotationChildElement.setText(annotationValue.toString());
		}
	}

	/**
	 * 
	 * @param alteredOntResource
	 */
	private void createNewDatatypeProperty(OntResource alteredOntResource) {
		DatatypeProperty dp = (DatatypeProperty) alteredOntResource;
		ArrayList<Content> dpList = new ArrayList<Content>();
		dpList.add(writeToXml.newComment(dp.getURI()));
		Element newDp = writeToXml.newOntologyElement("DatatypeProperty",
				"about", dp.getURI(), "owl");
		// Functional properties get an rdf:type child. Domain and range must both be set, or
		// getURI is called on null.
		if (dp.isFunctionalProperty())
			writeToXml.addRdfElement(newDp, "type",
					"http://www.w3.org/2002/07/owl#FunctionalProperty");
		writeToXml.addDomainRange(newDp, "domain", dp.getDomain().getURI());
		writeToXml.addDomainRange(newDp, "range", dp.getRange().getURI());
		dpList.add(newDp);
		writeToXml.addContentAfterComment("// Data properties", null, dpList);
	}

	/**
	 * annotations that use rdfs (rdf-schema) will be saved here
	 * 
	 * @param annotationText
	 *            text of the annotation
	 * @param annotationName
	 *            name of the annotation, eg. comment
	 * @param changedElement
	 *            xml-element of the Ontology where the changes has been made
	 *            (referenced by changedOntResources)
	 */
	private void saveRdfsAnnotation(String annotationText,
			String annotationName, Element changedElement) {
		// A missing rdfs child is created; otherwise its text is overwritten.
		Element annotationChild = changedElement.getChild(annotationName, rdfsNS);
		if (annotationChild == null)
			writeToXml.addElement(changedElement, rdfsNS, annotationName,
					annotationText);
		else
			annotationChild.setText(annotationText);
	}
	
}
