/*
 * Loads an XML file into a JDOM document with external entity resolution turned off, and offers
 * lookups on it. These cover the text of a root child, the texts of the children of a "recent"
 * element, and the rdf:resource values of every owl:imports element. If parsing fails, the error
 * is logged and the document stays null, so later lookups fail.
 */
package de.evromex.semanco.model;

import de.evromex.semanco.StartEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;

public class XmlReader {
	private Document doc = null;
	private Namespace owlNS = Namespace.getNamespace("owl",
			"http://www.w3.org/2002/07/owl#");
	private Namespace rdfNS = Namespace.getNamespace("rdf",
			"http://www.w3.org/1999/02/22-rdf-syntax-ns#");

	public XmlReader(String dateiname) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// No exception leaves the constructor; callers can only see a failure as a null result
		// from getDoc.
		try {
			doc = builder.build(dateiname);
		} catch (JDOMException e) {
			StartEditor.logger.error("JDOMException in XmlReader constructor. "+e.getMessage());
		} catch (IOException e) {
			StartEditor.logger.error("IOException in XmlReader constructor. "+e.getMessage());
		}
	}

	public String getElementInhalt(String elementName) {
		String inhalt;
		try {
			// A missing child, or a null document, raises NullPointerException here, and it is
			// turned into an error string in place of the text.
			inhalt = getChildElement(getRootElement(doc), elementName).getText();
		} catch (NullPointerException e) {
			inhalt = "ERROR: CHILD '" + elementName + "' NOT FOUND!";
		}
		return inhalt;
	}

	public ArrayList<String> getRecentFiles() {
		ArrayList<String> recentFiles = new ArrayList<String>();
		Element currentRecentElem;
		Element recentChild = getChildElement(getRootElement(doc), "recent");
		// Throws NullPointerException when the root has no "recent" child; the file texts are
		// returned in document order.
		List recentFileElements = recentChild.getChildren();
		for (int f = 0; f < recentFileElements.size(); f++) {
			currentRecentElem = (Element) recentFileElements.get(f);
			recentFiles.add(currentRecentElem.getText());
		}
		return recentFiles;
	}

	public ArrayList<String> getImportedOntologyUri() {
		ArrayList<String> uris = new ArrayList<String>();
		Filter importsFilter = new ElementFilter("imports", owlNS);
		// Searches all descendants, not only the root's children; an imports element without
		// rdf:resource adds null.
		Iterator<Element> elemIter = doc.getRootElement().getDescendants(
				importsFilter);
		while (elemIter.hasNext()) {
			Element tempElem = elemIter.next();
			uris.add(tempElem.getAttributeValue("resource", rdfNS));
		}
		return uris;
	}

	private Element getRootElement(Document d) {
		return d.getRootElement();
	}

	private Element getChildElement(Element parent, String name) {
		return parent.getChild(name);
	}

	public void getXmlStructure(Document d) {
		Element parent = d.getRootElement();
		int elementCounter = 1;
		// Prints the root as element 1 and its direct children numbered from 0, without descending
		// further.
		System.out.println(elementCounter + ". Element = " + parent.getName());
		if (hasChildren(parent)) {
			for (int i = 0; i < parent.getChildren().size(); i++) {
				Element child = (Element) parent.getChildren().get(i);
				System.out.println(i + ". Child = " + child.getName());
			}
		}
	}

	private boolean hasChildren(Element e) {
		List childList = e.getChildren();
		if (childList.size() > 0)
			return true;
		else
			return false;
	}

	public Document getDoc() {
		return doc;
	}
}
