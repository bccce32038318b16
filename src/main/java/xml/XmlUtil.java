package xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlUtil {

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public static String getAttributeByName(NamedNodeMap attributes, String name) {
		Node attribute = attributes.getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}
}
