/*
 * Pretty-prints an XML string, and FeedText.toString runs its Atom output through it. format
 * parses the text into a DOM, then formatXML walks it recursively, writing an XML declaration,
 * elements indented four spaces per level, and attribute values and text escaped again through
 * FeedUtils.quote. Only document, element and text nodes produce output. A parse failure returns
 * the input as given, and null comes back as an empty string.
 */
package com.ibm.team.repository.service.feed.internal;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLFormatter 
{
	private static void indent(StringBuffer msg, int indentLevel) 
	{
		for (int i = 0; i < indentLevel; i++)
			msg.append("    "); //$NON-NLS-1$
	}

	/**
	 * Appends one node and its subtree to msg; linePrefix begins every new line and indentLevel
	 * counts four-space steps. Elements end with a newline, while text is written inline.
	 */
	private static void formatXML(Node node, StringBuffer msg, String linePrefix, int indentLevel)
	{
		switch (node.getNodeType()) 
		{
			case Node.DOCUMENT_NODE:
			{
				msg.append(linePrefix);
				
				// The declaration is written only if the buffer does not already start with one.
				if (msg.indexOf("<?xml") != 0) //$NON-NLS-1$
					msg.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
				
				Document doc = (Document)node;
				formatXML(doc.getDocumentElement(), msg, linePrefix, indentLevel);
				
				break;
			}
			
	        case Node.ELEMENT_NODE:
	        {
				// Print begin element
	            msg.append(linePrefix);
	            indent(msg, indentLevel);
	            msg.append('<');
	            msg.append(node.getNodeName());

				// Output attributes
	            NamedNodeMap attrs = node.getAttributes();
	            int attrLen = attrs.getLength();
	            
	            for (int i = 0; i < attrLen; i++) 
	            {
	                Node currNode = attrs.item(i);
	                
					// If there are more than three attributes, newline before each
					if (attrLen > 3)  
					{
						msg.append('\n');
						msg.append(linePrefix);
						indent(msg, indentLevel);
					}
	                
					msg.append(' ');
	                msg.append(currNode.getNodeName());
	                msg.append("=\"");
	                // The DOM holds attribute values unescaped, so they are escaped again before
	                // being written.
	                msg.append(FeedUtils.quote(currNode.getNodeValue()));
	                msg.append("\"");
	            }

				// Children
	            NodeList children = node.getChildNodes();
	            int numChildren = children.getLength();
	            Node firstChild = null;
	            
	            if (numChildren != 0)
	            	firstChild = children.item(0);
	            
	            // An element with no children is closed as <name/>.
	            if (numChildren == 0)
	            {
		            // No more children to process
		            msg.append("/>\n"); //$NON-NLS-1$
		            break;
	            }

				// Handle first text node.
	            if (firstChild.getNodeType() == Node.TEXT_NODE) 
	            {
		            // If the first child is text, the content starts on the same line as the start
		            // tag and the end tag follows without indentation, so <a>x</a> stays on one
		            // line. Whitespace between tags is text too, so already indented input takes
		            // this branch.
		            msg.append('>');

					// Process all children of this element.
		            for (int i = 0; i < numChildren; i++)
		            	formatXML(children.item(i), msg, linePrefix, indentLevel+1);

					// Print end element, no indentation
		            msg.append("</"); //$NON-NLS-1$
		            msg.append(node.getNodeName());
		            msg.append(">\n"); //$NON-NLS-1$
		            
		            break;
	            }
	            
	            // A single attribute-free empty child is folded onto the parent's line, e.g.
	            // <a><b/></a>.
	            if (numChildren == 1 && firstChild.getNodeType() == Node.ELEMENT_NODE
	            		&& !firstChild.hasAttributes() && firstChild.getChildNodes().getLength() == 0)
	            {
		           msg.append('>');

				   // Print the single empty child and end element, no indentation
		           msg.append('<');
		           msg.append(firstChild.getNodeName());
		           msg.append("/>"); //$NON-NLS-1$
		           msg.append("</"); //$NON-NLS-1$
		           msg.append(node.getNodeName());
		           msg.append(">\n"); //$NON-NLS-1$
		           
		           break;
	            }

				// Otherwise each child starts on its own indented line and the end tag is indented
				// to match the start tag.
				msg.append(">\n"); //$NON-NLS-1$

	            // Process children.
	            for (int i = 0; i < numChildren; i++)
	            	formatXML(children.item(i), msg, linePrefix, indentLevel+1);

				// Print end element
	            msg.append(linePrefix);
	            indent(msg, indentLevel);
	            msg.append("</"); //$NON-NLS-1$
	            msg.append(node.getNodeName());
	            msg.append(">\n"); //$NON-NLS-1$
	            
		        break;
	        }
	
	        case Node.TEXT_NODE:
				msg.append(FeedUtils.quote(node.getNodeValue()));
	            break;
	            
	        // Comments, CDATA sections, processing instructions and other node types are dropped.
	        default:
	        	break;
		}
	}

	public static String format(String input)
	{
		String output = input;
		
		if(output == null)
			output = new String();
		
        try
        {
            DocumentBuilderFactory factory     = DocumentBuilderFactory.newInstance();
            // Disallowing DOCTYPE and leaving entity references unexpanded stops the parser from
            // reading declared or external entities; if the parser lacks this feature, setFeature
            // throws and the catch below returns the input unchanged.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            factory.setExpandEntityReferences(false);
            DocumentBuilder        builder     = factory.newDocumentBuilder();	                  
			InputSource            reader      = new InputSource(new StringReader(output));
			Document doc = builder.parse(reader);
			
			StringBuffer outBuf = new StringBuffer(output.length());
            formatXML(doc, outBuf, new String(), 0);
            output = outBuf.toString();
        }
		catch (Exception e)
		{
			// Return original input unchanged.
		}

        return output;
	}
}
