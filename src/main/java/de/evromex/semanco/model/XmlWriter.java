package de.evromex.semanco.model;

import de.evromex.semanco.StartEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Builds and edits OWL/RDF XML with JDOM. It works either on a new document (file constructor) or
 * on an existing one (Document constructor). root always refers to the document being edited, and
 * the rdf, rdfs and owl namespaces are fixed here.
 */
public class XmlWriter {
	private Document newDoc;
	private Document existingDoc;
	private Element root; // Root element of xml document
	private File xmlDatei;

	private Namespace rdfsNS = Namespace.getNamespace("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
	private Namespace rdfNS = Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	private Namespace owlNS = Namespace.getNamespace("owl", "http://www.w3.org/2002/07/owl#");
	
	private final String COMMENTLINE1 = "\n    /////////////////////////////////////////////////////////////////////////////////////// \n    ";
	private final String SUBCLASSOF = "subClassOf";
	private final String RESTRICTION = "Restriction";
	private final String ONPROPERTY = "onProperty";
	private final String RESOURCE = "resource";
	private final String CLASS = "Class";
	private final String DESCRIPTION = "Description";
	

	private Format format = Format.getPrettyFormat();

	public XmlWriter(String filename, String rootElement) {
		xmlDatei = new File(filename);
		try {
			// createNewFile returns false without throwing when the file already exists, so
			// writeRoot still runs. If it throws, root and newDoc stay null, and createFile()
			// later falls back to a "root" element.
			xmlDatei.createNewFile();
			writeRoot(rootElement);
		} catch (IOException e) {
			StartEditor.logger.error("IOException in XmlWriter constructor. " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Couldn't create .owl file!",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Constructor for an existing document. Searches and returns the root
	 * element of the existing document. Work will be done on the root element
	 * and the module of the document itself.
	 * 
	 * @param doc
	 *            The existing document to work on
	 */
	public XmlWriter(Document doc) {
		existingDoc = doc;
		root = existingDoc.getRootElement();
	}

	/**
	 * Creates a new xml document with the given root element.
	 * 
	 * @param rootElement
	 *            Title of root element
	 */
	private void writeRoot(String rootElement) {
		root = new Element(rootElement);
		newDoc = new Document(root);
	}

	/**
	 * Creates an Element-Object in the namespace owl, rdf or rdfs as in
	 * SemanCo-.owl-Files used. Uses rdf as namespace of the attribute. Can be
	 * added in the doc as new Element for Class or ObjectProperty or ...
	 * 
	 * @param elementName
	 *            Name of XML element for returning Element-Object
	 * @param attrName
	 *            Name of the attribute
	 * @param attrValue
	 *            Value of the attribute
	 * @param nameSpace
	 *            Prefix of the element namespace ("owl", "rdf" or "rdfs")
	 * @return Element-Object which can be added to the xml document
	 */
	public Element newOntologyElement(String elementName, String attrName, String attrValue,
			String nameSpace) {
		// Any prefix other than "owl", "rdf" or "rdfs" leaves elementNS null.
		Namespace elementNS = null;
		if (nameSpace.equals("owl")){
			elementNS = owlNS;
		} else if (nameSpace.equals("rdf")){
			elementNS = rdfNS;
		} else if (nameSpace.equals("rdfs")){
			elementNS = rdfsNS;
		}
		Element elem = new Element(elementName, elementNS);
		// The attribute is added only when both name and value are non-empty. It always goes in
		// the rdf namespace, whatever namespace the element has.
		if (!attrName.equals("") && !attrValue.equals("")){
			Attribute attr = new Attribute(attrName, attrValue, rdfNS);
			elem.setAttribute(attr);
		}
		return elem;
	}

	/**
	 * Returns a new Comment with the given text surrounded by single spaces.
	 * 
	 * @param commentText
	 *            Text to show in comment
	 * @return the new comment
	 */
	public Comment newComment(String commentText) {
		return new Comment(" " + commentText  + " ");
	}

	/**
	 * Changes the specified element (normally the subClassOf element) and adds
	 * a subclass definition to it.
	 * 
	 * @param parent
	 *            Direct parent of the changing element
	 * @param attrValue
	 *            Attribute value for resource. Naming looks like in following:
	 *            NamespaceURI + className.
	 * @return the parent element with changes
	 */
	public Element addSubClassDefinition(Element parent, String attrValue) {
		Element childElement = new Element(SUBCLASSOF, rdfsNS);
		childElement.setAttribute(newResourceAttribute(attrValue));

		parent.addContent(childElement);
		
		return parent;
	}

	/**
	 * Renames a class or an object property. Searches for the class or
	 * property and then changes the value of the about attribute. Then
	 * rewrites the comment of the class or ontologyProperty and finally
	 * changes all resource attributes pointing to the old value.
	 * 
	 * @param oldAttrValue
	 *            Old class or property value of attrValue.
	 * @param newAttrValue
	 *            New class or property value of attrValue.
	 * @param classOrProperty
	 *            Indication, whether classes or properties have to be searched
	 */
	public void renameClassOrProperty(String oldAttrValue, String newAttrValue, String classOrProperty) {
		// Index 2 is where the comment lands if no element matches. If several match, the index of
		// the last match wins.
		int elementIndex = 2;
		List<Element> allClassesOrProperties = root.getChildren(classOrProperty, owlNS);
		ListIterator<Element> allIter = allClassesOrProperties.listIterator();
		Element tempElem;
		while (allIter.hasNext()) {
			tempElem = allIter.next();
			if (tempElem.getAttributeValue("about", rdfNS).equals(oldAttrValue)) {
				tempElem.getAttribute("about", rdfNS).setValue(newAttrValue);
				// The new comment is inserted at this index, so it ends up directly before the
				// renamed element, which shifts down by one.
				elementIndex = root.indexOf(tempElem);
			}
		}
		// The value is padded with single spaces, as newComment does. This makes "A" not match a
		// comment for "AB". The padded text never starts with "//", so findComment cannot create a
		// banner here.
		Comment oldComment = findComment(" " + oldAttrValue + " ");
		if (oldComment != null) {
			oldComment.setText(" " + newAttrValue + " ");
		} else {
			root.addContent(elementIndex, newComment(newAttrValue));
		}
		// Only rdf:resource values that equal the old value exactly are rewritten, at any depth.
		// Other attributes that mention it are left unchanged.
		Iterator allDescendants = root.getDescendants();
		Object tempObj;
		while (allDescendants.hasNext()){
			tempObj = allDescendants.next();
			if (tempObj instanceof Element){
				Element tempElement = (Element) tempObj;
				Attribute resourceAttr = tempElement.getAttribute(RESOURCE, rdfNS);
				if (resourceAttr != null && resourceAttr.getValue().equals(oldAttrValue)){
					resourceAttr.setValue(newAttrValue);
				}
			}
		}
	}

	/**
	 * Adds a new element with the name elementName and content to the given
	 * parent element. The content can be with or without markup!
	 * 
	 * @param parent
	 *            Parent element to add child to
	 * @param elementName
	 *            Name of the element to add
	 * @param content
	 *            Content which will be added to the new element
	 */
	public void addElement(Element parent, String elementName, String content) {
		Element elem = new Element(elementName);
		try {
			// The element is attached before content is set. A null parent fails here and is
			// reported in a dialog instead of being thrown.
			parent.addContent(elem);
			elem.addContent(content);
		} catch (NullPointerException e) {
			StartEditor.logger.error("NullPointerException in addElement(Element, String, String)."
					+ e.getMessage());
			JOptionPane.showMessageDialog(null,
					"Error while creating the xml element!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void addElement(Element parent, String uri, String elementName, String content){
		Element elem = new Element(elementName, Namespace.getNamespace(uri));
		try {
			parent.addContent(elem);
			elem.addContent(content);
		} catch (NullPointerException e) {
			StartEditor.logger.error("NullPointerException in addElement(Element, String, String)."
					+ e.getMessage());
			JOptionPane.showMessageDialog(null,
					"Error while creating the xml element!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * Adds new file elements to the parent. That elements provide a list of the last opened files.
	 * @param parent root element of the document
	 * @param elementName name of the element
	 * @param recentFiles the last opened files; at most eight of them are written
	 */
	public void addElement(Element parent, String elementName, ArrayList<String> recentFiles) {
		Element elem = new Element(elementName);
		try {
			// elem is already attached when recentFiles is read. With a null list, an empty
			// element remains in parent after the exception is caught.
			parent.addContent(elem);
			int maxFiles;
			// Caps the output at eight entries. For example, 12 recent files write the first 8,
			// and 3 write all 3.
			if (recentFiles.size() < 8){
				maxFiles = recentFiles.size();
			} else {
				maxFiles = 8;
			}
			for (int j = 0; j < maxFiles; j++) {
				Element newCild = new Element("file");
				newCild.setText(recentFiles.get(j));
				elem.addContent(newCild);
			}
		} catch (NullPointerException e) {
			StartEditor.logger.error("NullPointerException in addElement(Element, String, String)."
					+ e.getMessage());
			JOptionPane.showMessageDialog(null,
					"Error while creating the xml element!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds a new element in the given namespace with the name elementName and
	 * the given content.
	 * 
	 * @param parent
	 *            Parent element to add element to
	 * @param childNS
	 *            Namespace of new element
	 * @param elementName
	 *            Name of new element
	 * @param content
	 *            Content which will be added to the new element
	 */
	public void addElement(Element parent, Namespace childNS,
			String elementName, String content) {
		Element elem = new Element(elementName, childNS);
		try {
			parent.addContent(elem);
			elem.addContent(content);
		} catch (NullPointerException e) {
			StartEditor.logger.error("NullPointerException in addElement(Element, Namespace, String, String)."
					+ e.getMessage());
			JOptionPane.showMessageDialog(null,
					"Error while creating the xml element!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds a new rdfs element with the name elementName and the attribute resource.
	 * It connects to a specific class, which is going to be defined as
	 * domain/range.
	 * 
	 * @param parent
	 *            Parent element to add element to
	 * @param elementName
	 *            Name of new element
	 * @param uri
	 *            URI of the class, which is going to be defined as domain or
	 *            range.
	 */
	public void addDomainRange(Element parent, String elementName,
			String uri) {
		Element elem = new Element(elementName, rdfsNS);
		try {
			parent.addContent(elem);
			elem.setAttribute(newResourceAttribute(uri));
		} catch (NullPointerException e) {
			StartEditor.logger.error("NullPointerException in addDomainRange(Element, Namespace, String, String)."
					+ e.getMessage());
			JOptionPane.showMessageDialog(null,
					"Error while creating the xml element for addDomainRange!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void addRdfElement(Element parent, String elementName, String uri){
		Element elem = new Element(elementName, rdfNS);
		try {
			parent.addContent(elem);
			elem.setAttribute(newResourceAttribute(uri));
		} catch (NullPointerException e) {
			StartEditor.logger.error("NullPointerException in addRdfElement(Element, Namespace, String, String)."
					+ e.getMessage());
			JOptionPane.showMessageDialog(null,
					"Error while creating the xml element for addRdfElement!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void addRestrictionElement(Element parent, String elementName,
			String attrValue) {
		Namespace elementNs = owlNS;
		
		// subClassOf is the only name placed in rdfs. Every other restriction child is placed in
		// owl.
		if (elementName.equals(SUBCLASSOF)) {
			elementNs = rdfsNS;
		}
		// For "Thing", elementName is ignored and an owl:someValuesFrom pointing to owl:Thing is
		// added instead.
		if (attrValue.equals("Thing")){
			parent.addContent(newSomeValuesFromElement());
		} else {
			Element elem = new Element(elementName, elementNs);
			elem.setAttribute(newResourceAttribute(attrValue));
			parent.addContent(elem);
		}
	}

	/**
	 * Adds an onProperty element containing a description element with an inverseOf
	 * sub element and the given object property URI.
	 * @param parent the parent element to add the onProperty element to
	 * @param objPropURI URI of object property
	 */
	public void addInverseOf(Element parent, String objPropURI) {
		// Resulting shape: owl:onProperty > rdf:Description > owl:inverseOf with rdf:resource set
		// to objPropURI.
		Element onProperty = new Element(ONPROPERTY, owlNS);
			Element description = new Element(DESCRIPTION, rdfNS);
				Element inverseOf = new Element("inverseOf", owlNS);
				inverseOf.setAttribute(newResourceAttribute(objPropURI));
		description.addContent(inverseOf);
		onProperty.addContent(description);
		parent.addContent(onProperty);

	}
	
	/**
	 * Writes the existing document to a new xml file. 
	 * @param filename Name of the xml file that is going to be created
	 * @return This method returns true, if the creation was successful otherwise it returns false
	 */
	public boolean createFile(String filename) {
		boolean success = false;
		XMLOutputter out = new XMLOutputter();
		// format is a shared pretty format. Setting the encoding changes it for every later write
		// by this instance.
		format.setEncoding("utf-8");
		out.setFormat(format);

		// try-with-resources closes the stream even if output fails. success becomes true only
		// after the whole document has been written.
		try (FileOutputStream fos = new FileOutputStream(filename)) {
			out.output(existingDoc, fos);
			success = true;
		} catch (IOException e) {
			StartEditor.logger.error("IOException in createFile(String). " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Couldn't create .owl file!",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		return success;
	}

	/**
	 * Creates a xml file from the new document.
	 */
	public void createFile() {
		// These fallbacks apply to an instance built from an existing Document. In that case this
		// method writes a fresh document, not existingDoc.
		if (xmlDatei == null) {
			xmlDatei = new File("noName.xml");
		}
		if (newDoc == null){
			newDoc = new Document(new Element("root"));
		}
		XMLOutputter out = new XMLOutputter();
		format.setEncoding("utf-8");
		out.setFormat(format);

		try (FileOutputStream fos = new FileOutputStream(xmlDatei)) {
			out.output(newDoc, fos);
		} catch (IOException e) {
			StartEditor.logger.error("IOException in createFile(). " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Couldn't create .owl file!",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the Root-Element of the document.
	 * 
	 * @return The root of the document
	 */
	public Element getRootElement() {
		return root;
	}

	/**
	 * Searches for the class in the ontology file and returns it if an element
	 * with the correct value can be found.
	 * 
	 * @param attrValue
	 *            Full class URI for which the method has to search
	 * @return The element of the found class or <code>null</code> for no
	 *         occurrence
	 */
	public Element getClass(String attrValue) {
		Element tempElem;
		List<Element> children = root.getChildren(CLASS, owlNS);
		ListIterator<Element> it = children.listIterator();
		while (it.hasNext()) {
			tempElem = it.next();
			// Returns the first owl:Class whose rdf:about matches. A class without rdf:about
			// cannot be compared here.
			if (tempElem.getAttributeValue("about", rdfNS).equals(attrValue)) {
				return tempElem;
			}
		}
		return null;
	}

	/**
	 * Deletes elements based on their row element name and the matching child
	 * element.
	 * 
	 * @param parent
	 *            Name of the row elements whose children are deleted
	 * @param toRemove
	 *            Child element name to delete for each row
	 */
	public void deleteElement(String parent, String toRemove) {
		// getChildren without a namespace matches only elements in no namespace. Every toRemove
		// child of each row is removed.
		List<Element> children = root.getChildren(parent);
		Element tempElem;
		for (int x = 0; x < children.size(); x++) {
			tempElem = children.get(x);
			tempElem.removeChildren(toRemove);
		}
	}

	/**
	 * Searches and deletes the entry or the class separated with the comment.
	 * 
	 * @param oldAttrValue
	 *            Name of the class that is going to be deleted
	 * @param elementName
	 *            Element name of pointing elements
	 */
	public void deleteOntResource(String oldAttrValue, String elementName) {
		List<Element> allClasses = root.getChildren(elementName, owlNS);
		for (Element tempElem : allClasses) {
			// Only the first matching element is removed; break stops the iteration over the live
			// child list right after the removal.
			if (tempElem.getAttributeValue("about", rdfNS).equals(oldAttrValue)) {
				root.removeContent(tempElem);
				break;
			}
		}
		//Todo - Delete links to other elements
		Comment oldComment = findComment(" " + oldAttrValue + " ");
		root.removeContent(oldComment);
	}

	public void deleteSubclassRestriction(Element parent, String onPropertyValue) {
		Element onProp;
		Element deleteThis = null;
		List<Element> subclassOfChildren = parent.getChildren(SUBCLASSOF, rdfsNS);
		for (Element subClass : subclassOfChildren){
			Element restr = subClass.getChild(RESTRICTION, owlNS);
			if (restr != null) {
				onProp = restr.getChild(ONPROPERTY, owlNS);
				// Every Restriction is expected to hold an owl:onProperty with an rdf:resource
				// attribute. If several subClassOf elements match, only the last one is removed.
				if (onProp.getAttributeValue(RESOURCE, rdfNS).equals(onPropertyValue)) {
					deleteThis  = subClass;
				}
			}
		}
		// Removal happens after the loop because the child list is live and is being iterated.
		if (deleteThis != null) {
			parent.removeContent(deleteThis);
		}
	}

	/**
	 * Searches and deletes the (owlNS) restrictions with the
	 * resource link to the ontologyProperty.
	 * 
	 * @param ontPropUri
	 *            URI of the property whose restrictions are going to be deleted
	 */
	public void deleteRestrictions(String ontPropUri) {
		Element onProp;
		Element inverse;
		List<Element> deleteRange = new ArrayList<Element>();
		List<Element> deleteDomain = new ArrayList<Element>();
		List<Element> allRestrictions = root.getChildren(RESTRICTION, owlNS);
		for (Element elem : allRestrictions) {
			onProp = elem.getChild(ONPROPERTY, owlNS);
			// A Description under onProperty marks an inverse restriction, collected as range. A
			// plain rdf:resource marks a direct one, collected as domain.
			Element descElem = onProp.getChild(DESCRIPTION, rdfNS);
			if (descElem != null) {
				inverse = descElem.getChild("inverseOf", owlNS);
				if (inverse.getAttributeValue(RESOURCE, rdfNS).equals(ontPropUri)) {
					deleteRange.add(elem);
				}
			} else {
				if (onProp.getAttributeValue(RESOURCE, rdfNS).equals(ontPropUri)) {
					deleteDomain.add(elem);
				}
			}
		}
		// Elements are collected first and removed after the loop, so the live content list is not
		// modified during iteration.
		root.getContent().removeAll(deleteDomain);
		root.getContent().removeAll(deleteRange);
	}
	
	/**
	 * Deletes the first restriction for the property in a specific domain class.
	 * @param ontPropUri URI of the object property
	 * @param domainUri URI of the domain class from property is going to be deleted
	 */
	public void deleteDomainOfProperty(String ontPropUri, String domainUri) {
		Element onProp;
		Element domain;
		List<Element> allRestrictions = root.getChildren(RESTRICTION, owlNS);
		for (Element elem : allRestrictions) {
			onProp = elem.getChild(ONPROPERTY, owlNS);
			domain = elem.getChild(SUBCLASSOF, rdfsNS);
			// onProperty may hold a Description instead of rdf:resource (an inverse restriction),
			// so it is checked for null before comparing.
			if (onProp.getAttributeValue(RESOURCE, rdfNS) != null 
					&& onProp.getAttributeValue(RESOURCE, rdfNS).equals(ontPropUri)){
				if (domain.getAttributeValue(RESOURCE, rdfNS).equals(domainUri)){
					// break right after the removal keeps the loop from continuing over the
					// modified live list, and limits this to the first match.
					root.removeContent(elem);
					break;
				}
			}
		}
	}

	/**
	 * Searches for the comment in the existing document and adds a new Content-Object after
	 * the searched comment. This method is generally used for adding new Object Property.
	 * 
	 * @param searchedComment Comment from which the element has to be added
	 * @param newContent New Content Object which has to be added
	 * @param newContentList List of new content elements that has to be added
	 * @return always <code>true</code>
	 */
	public boolean addContentAfterComment(String searchedComment,
			Content newContent, Collection<Content> newContentList) {
		// The new content goes directly after the comment. If newContent is set, newContentList is
		// ignored. If both are null, nothing is added and the result is still true.
		int indexOfComment = root.indexOf(findComment(searchedComment));
		if (newContent != null) {
			root.addContent(indexOfComment + 1, newContent);
		} else if (newContentList != null){
			root.addContent(indexOfComment + 1, newContentList);
		}
		return true;
	}

	/**
	 * Returns namespace for elements with the method add element.
	 * 
	 * @param nameOfNs
	 *            Namespace to return
	 * @return Namespace-Object
	 */
	public Namespace getNamespace(String nameOfNs) {
		// Only "rdfs" is recognized. Any other name returns null.
		if (nameOfNs.equals("rdfs")) {
			return rdfsNS;
		}

		return null;
	}

	/**
	 * Changes the attribute resource of the subClassOf element.
	 * 
	 * @param subConcept
	 *            Element that attribute is going to be changed.
	 * @param newSuperUri
	 *            New uri for the superclass
	 */
	public void changeSuperClass(Element subConcept, String newSuperUri) {
		// Only the first subClassOf is changed. setAttribute replaces its existing rdf:resource.
		Element childElement = subConcept.getChild(SUBCLASSOF, rdfsNS);
		if (childElement == null) {
			// a top level concept has no subClassOf element yet
			addSuperClass(subConcept, newSuperUri);
		} else {
			childElement.setAttribute(newResourceAttribute(newSuperUri));
		}
	}

	/**
	 * Adds a new superClass to a concept that already has one superclass.
	 * @param subConcept the class that has a new super class added
	 * @param addSuperUri the URI of the super class to add
	 */
	public void addSuperClass(Element subConcept, String addSuperUri){
		Element addSuper = new Element(SUBCLASSOF, rdfsNS);
		addSuper.setAttribute(newResourceAttribute(addSuperUri));
		subConcept.addContent(addSuper);
	}

	/**
	 * Returns the root comment whose text contains the parameter searchedComment.
	 * Searches through all root content elements for comments and checks their text.
	 * If nothing is found and searchedComment starts with "//", a new banner comment
	 * is created, added at index 2 of the root and returned.
	 * 
	 * @param searchedComment the comment that has to be searched
	 * @return The found or created comment or <code>null</code>
	 */
	private Comment findComment(String searchedComment) {
		List<Element> allRootContent = root.getContent();
		Object tempObj;
		Comment tempComm;
		for (int x = 0; x < allRootContent.size(); x++) {
			tempObj = allRootContent.get(x);
			if (tempObj instanceof Comment) {
				tempComm = (Comment) tempObj;
				// Matching uses contains, not equals, so the first root comment whose text
				// includes the search text is returned.
				if (tempComm.getText().contains(searchedComment)) {
					return tempComm;
				}
			}
		}
		// Only a search text starting with "//" gets a banner: a line of slashes, the text, and
		// another line of slashes. The banner is inserted at index 2 of the root content.
		if (searchedComment.startsWith("//")) {
			Comment createNewComment = newComment(COMMENTLINE1 + "// \n    "
					+ searchedComment + "\n" + "    //" + COMMENTLINE1);
			if (createNewComment != null) {
				root.addContent(2, createNewComment);
				return createNewComment;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private Attribute newResourceAttribute(String attrValue) {
		return new Attribute(RESOURCE, attrValue, rdfNS);
	}
	
	private Element newSomeValuesFromElement(){
		Element someValuesFrom = new Element("someValuesFrom", owlNS);
		someValuesFrom.setAttribute(newResourceAttribute(owlNS.getURI() + "Thing"));
		return someValuesFrom;
	}
}
