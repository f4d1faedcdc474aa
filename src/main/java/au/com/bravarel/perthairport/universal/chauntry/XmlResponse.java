package au.com.bravarel.perthairport.universal.chauntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a booking service response: the whole SOAP document is parsed, and names and paths are
 * then looked up under the operation's result element. Names match elements by local name, so the
 * service's namespace and prefixes do not matter.
 */
public class XmlResponse {

    /**
     * Never null once the constructor returns.
     */
    private final Element mResult;

    /**
     * Reads the stream to its end and closes it; fails when the document has no element named
     * resultElement.
     */
    public XmlResponse(InputStream stream, String resultElement) throws Exception {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed so getLocalName returns names without prefixes, e.g. "Body" for "soap:Body".
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(stream);
        } finally {
            // Closed in finally, so the stream is released even when parsing fails.
            stream.close();
        }
        // The search includes the root, so the outermost element of that name wins.
        mResult = findElement(document.getDocumentElement(), resultElement);
        if (mResult == null) {
            throw new Exception("Response has no " + resultElement + " element.");
        }
    }

    /**
     * The text of the result's child element of that name, or null when there is none.
     */
    public String getResponseString(String name) {
        return getNodeString(mResult, name);
    }

    /**
     * The elements at a path of child names below the result, e.g. "items/availcarpark": every
     * matching element at the last step, in document order, under the first match of each earlier
     * step. The list is empty when any step is missing.
     */
    public NodeList getNodeList(String path) {
        // "items/availcarpark" gives two steps: the first match of "items", then every
        // "availcarpark" directly beneath it.
        String[] steps = path.split("/");
        Element parent = mResult;
        // Stops as soon as a step is missing, leaving parent null and the list empty.
        for (int i = 0; i < steps.length - 1 && parent != null; i++) {
            parent = firstChild(parent, steps[i]);
        }
        List<Node> nodes = new ArrayList<>();
        if (parent != null) {
            for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (isElementNamed(child, steps[steps.length - 1])) {
                    nodes.add(child);
                }
            }
        }
        // A snapshot taken now; later changes to the document are not reflected.
        return new NodeList() {
            // As with a DOM list, an index past the end gives null.
            @Override public Node item(int index) { return index < nodes.size() ? nodes.get(index) : null; }
            @Override public int getLength() { return nodes.size(); }
        };
    }

    /**
     * The text of node's child element of that name, or null when there is none.
     */
    public String getNodeString(Node node, String name) {
        Element child = firstChild(node, name);
        // Text content joins the text of all descendants; an empty element gives "".
        return child != null ? child.getTextContent() : null;
    }

    private static Element firstChild(Node parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (isElementNamed(child, name)) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * Depth-first, so the outermost element of that name is found.
     */
    private static Element findElement(Element element, String name) {
        if (isElementNamed(element, name)) {
            return element;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element found = findElement((Element) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isElementNamed(Node node, String name) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }
        String localName = node.getLocalName();
        // The local name is null for nodes made without namespace support; the prefix is then cut
        // from the qualified name.
        if (localName == null) {
            // With no colon, indexOf returns -1 and the whole name is kept, e.g. "Result" stays
            // "Result".
            localName = node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
        }
        return localName.equals(name);
    }
}
