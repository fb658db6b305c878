/*
 * Turns an XML input stream into a DOM Document using one builder, set up so entity references are
 * not expanded and external entities are not loaded, then hands the normalized document to the
 * subclass's parseDocument hook. The static helpers read an attribute, a node's first text value
 * or a direct child by name. All of them match names ignoring case, and they return an empty
 * string or null where nothing matches.
 */
package com.JalriZo;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class for parsing DOM Documents
 * 
 */
public abstract class SmartDomParser {

	private static final String CLASS_TAG = "DomParser";
	private DocumentBuilder mDocumentBuilder;
	
	
	protected SmartDomParser() {
		
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        
        //Do not resolve external entities; parsers that do not know these features still work
        dbf.setExpandEntityReferences(false);
        // If the factory rejects either feature, only a warning is logged and the builder is still
        // created below.
        try {
        	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        	LogUtils.warning(CLASS_TAG, "Error disabling external entities", e);
        }
        
        try {
        	mDocumentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
        	// With no builder, parseInputStream skips parsing and always returns null.
        	mDocumentBuilder = null;
        	LogUtils.warning(CLASS_TAG, "Error Creating a new SmartDomParser", e);
        }
	}
	
	/**
	 * Parse the InputStream
	 * @param inputStream the data to parse
	 */
	protected Document parseInputStream(InputStream inputStream) {

        Document doc = null;

        try {
        	if (mDocumentBuilder != null) {
        		doc = mDocumentBuilder.parse(inputStream);
        		// Normalizing merges adjacent text nodes, so getNodeInnerValue's first child holds
        		// the whole text rather than a fragment.
        		doc.normalize();
        	}
        	
        	// The subclass hook runs only after a successful parse; runtime exceptions it throws
        	// are not caught here.
        	if (doc != null) {
        		parseDocument(doc);
        	}

        } catch (SAXException e) {
        	// On a read or parse failure the caller gets null rather than a partial document.
        	doc = null;
            LogUtils.warning(CLASS_TAG, "Error creating Document from InputStream.", e);
        } catch (IOException e) {
        	doc = null;
            LogUtils.warning(CLASS_TAG, "Error creating Document from InputStream.", e);
        }

        return doc;
	}

	protected abstract void parseDocument(Document dom);
	
	/**
	 * Returns the value of the first attribute whose name matches ignoring case, or an empty
	 * string when the node is null, nothing matches or the value is null.
	 */
	protected static String getAttribute(Node node, String attributeName) {
		String attributeValue = "";
		
		if (node != null) {
			NamedNodeMap nodeMap = node.getAttributes();
			
			for (int i = 0, numberOfAttributes = nodeMap.getLength(); i < numberOfAttributes; i++) {
				Node attribute = nodeMap.item(i);
				
				if (attribute.getNodeName().equalsIgnoreCase(attributeName)) {
					attributeValue = attribute.getNodeValue();
					break;
				}
			}
		}

		

		if (attributeValue == null) {
			attributeValue = "";
		} 
		
		return attributeValue;
	}
	
	protected static String getNodeInnerValue(Node node) {
		String nodeValue = "";
		
		if (node != null) {
				int childCount = node.getChildNodes().getLength();
	            
	            // For an element like <name>Bob</name> the count is 1, so the text child gives
	            // "Bob"; with no children the node's own value is read, which DOM gives as null
	            // for elements, ending as an empty string.
	            Node valueNode = (childCount > 0) ? node.getFirstChild() : node;
	            nodeValue = valueNode.getNodeValue();
		}
		
		if (nodeValue == null) {
			nodeValue = "";
		}else{
			nodeValue = StringUtils.smartTrim(nodeValue);
		}
		
		return nodeValue;
	}
	
	/**
	 * Searches only direct children, returns the first match ignoring case or null if none; the
	 * node must not be null.
	 */
	protected static Node getChildByTagName(Node node, String childName) {
		Node nodeWanted = null;
		
		NodeList nodeList = node.getChildNodes();
		
		for (int i = 0, lengthOfNodeList = nodeList.getLength(); i < lengthOfNodeList; i++) {
			if (nodeList.item(i).getNodeName().equalsIgnoreCase(childName)) {
				nodeWanted = nodeList.item(i);
				break;
			}
		}
		
		
		return nodeWanted;
	}
	
}
