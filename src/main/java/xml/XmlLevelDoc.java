/*
 * Loads one level's XML asset into a static DOM document and reads game data out of it: positions,
 * trigger types and actions, boolean states, directions, edge segments and trap flags.
 * initLevel(Context, int) must run before any getter, since it maps the level index to a file
 * number through Config, parses the file, checks its element count against Config and reads the
 * level offset. All getters share xmlDocument and offset, so they answer for whichever level was
 * loaded last. Coordinates come back with y before x, each shifted by the offset.
 */
package xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.util.Log;

import com.lorderen.amtalee.block.Direction;
import com.lorderen.amtalee.sprite.Bridge;
import com.lorderen.amtalee.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlLevelDoc {

	private static Document xmlDocument;
	/**
	 * Added to every coordinate read; initOffset overwrites both axes on each load.
	 */
	private static PointF offset = new PointF(0, 0);
	
	/**
	 * An IOException from opening or closing the asset gives false; a parse error or count
	 * mismatch ends the process inside the private initLevel instead of returning.
	 */
	public static boolean initLevel(Context context, int levelIndex) {

		boolean result = false;
		
		// levelIndex counts from 1 while Config is indexed from 0, so level 1 looks up entry 0.
		int levelNumber = Config.getLevelNo(levelIndex - 1);
		
		AssetManager assets = context.getAssets();
		
		try {
			// A file number of 7 opens the asset level7.xml.
			InputStream fileSource = assets.open("level" + levelNumber + ".xml");
			initLevel(fileSource, levelNumber, levelIndex);
			fileSource.close();
			result = true;
		} catch (IOException e) {

		}
		return result;
	}
	
	private static void initLevel(InputStream source, final int levelNumber, final int levelIndex) {


		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			xmlDocument = dBuilder.parse(source, null);
			
			// The "*" wildcard matches every element, root included, so this counts all elements
			// in the file.
			NodeList nList = xmlDocument.getElementsByTagName("*");
			
			int CNT = nList.getLength();
			
			Log.v("BLOX", "LevelNum=" + levelNumber + " Nodes qty=" + CNT +
					" CNT=" + Config.getNodesQty(levelIndex - 1));
			
			// The check runs only when Config gives a nonzero expected count and the file number
			// is not 0; for example an expected 120 against 118 parsed elements fails it.
			if(Config.getNodesQty(levelIndex - 1) != 0
					&& CNT != Config.getNodesQty(levelIndex - 1)
					&& levelNumber!=0) {
					// node count mismatch: throw on purpose so the app exits below
					int oops=1/0;
			} else {
				initOffset();
			}
			
		} catch (Exception e) {
			Log.e("Antalee", e.getMessage());
			System.exit(1);
		}
	}
	
	private static void initOffset() {
		// Without a level element item(0) is null and the next call throws, which initLevel's
		// catch turns into an exit.
		Node levelNode = xmlDocument.getElementsByTagName("level").item(0);
		NamedNodeMap levelAttributes = levelNode.getAttributes();
		// Each axis falls back to 0 on its own when reading or parsing its attribute throws.
		try {
			offset.y = Float.valueOf(XmlUtil.getAttributeByName(levelAttributes, "offsetY"));
		} catch(Exception ex) {
			offset.y = 0;
		}
		try {
			offset.x = Float.valueOf(XmlUtil.getAttributeByName(levelAttributes, "offsetX"));
		} catch(Exception ex) {
			offset.x = 0;
		}
	}
	
	/**
	 * Flattens the matching direct children of every parentNodeName element in document order;
	 * parents with two and three matches give five points, and no match gives an empty array.
	 */
	public static PointF[] getPositions(String parentNodeName, String positionNodeName) {
		NodeList parentNodeList = xmlDocument.getElementsByTagName(parentNodeName);

		ArrayList<PointF> positions = new ArrayList<PointF>();
		
		for (int index = 0; index < parentNodeList.getLength(); index++) {
			Node currentParentNode = parentNodeList.item(index);
			NodeList cnl = currentParentNode.getChildNodes();
			for (int i = 0; i < cnl.getLength(); i++) {
				Node currentNode = cnl.item(i);
				// Only direct element children count, so whitespace text nodes and deeper
				// descendants are skipped.
				if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals(positionNodeName)) {
					positions.add(getPosition(currentNode));
				}
			}
		}
		return positions.toArray(new PointF[0]);
	}
	
	/**
	 * Keeps one row per parent element, in document order, where getPositions(String, String)
	 * would merge them; a parent with no matches gives an empty row.
	 */
	public static PointF[][] getTPositions(String parentNodeName, String positionNodeName) {
		NodeList parentNodeList = xmlDocument.getElementsByTagName(parentNodeName);

		ArrayList<PointF[]> positions = new ArrayList<PointF[]>();
		
		for (int index = 0; index < parentNodeList.getLength(); index++) {
			Node currentParentNode = parentNodeList.item(index);
			positions.add(getPositions(currentParentNode, positionNodeName));
		}
		
		// Array.newInstance builds an empty PointF[0][0] so toArray knows the element type.
		return positions.toArray(
				(PointF[][])Array.newInstance(PointF.class, 0, 0));
	
	}
	
	public static PointF[] getPositions(Node node, String positionNodeName) {
		ArrayList<PointF> positions = new ArrayList<PointF>();
		NodeList cnl = node.getChildNodes();
		for (int i = 0; i < cnl.getLength(); i++) {
			Node currentNode = cnl.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals(positionNodeName)) {
				positions.add(getPosition(currentNode));
			}
		}
		return positions.toArray(new PointF[0]);
	}
	
	/**
	 * The y attribute goes into PointF.x and x into PointF.y; with y="3", x="5" and offset (2, 1)
	 * the result holds x 4 and y 7. A non-numeric value makes Float.valueOf throw, uncaught here.
	 */
	public static PointF getPosition(Node positionNode) {
		NamedNodeMap positionAttributes = positionNode.getAttributes();
		PointF result = new PointF(Float.valueOf(XmlUtil.getAttributeByName(positionAttributes, "y")) + offset.y,
				Float.valueOf(XmlUtil.getAttributeByName(positionAttributes, "x")) + offset.x);
		return result;
	}
	
	/**
	 * getElementsByTagName finds matching elements at any depth in document order, so index i here
	 * lines up with index i from getActions and getStates for the same tag.
	 */
	public static Bridge.TriggerType[] getTypes(String nodeName, String attributeName) {
		NodeList triggerList = xmlDocument.getElementsByTagName(nodeName);
		
		Bridge.TriggerType[] triggerTypes = new Bridge.TriggerType[triggerList.getLength()];
		for (int index = 0; index < triggerList.getLength(); index++) {
			Node currentNode = triggerList.item(index);
			triggerTypes[index] = getType(currentNode, attributeName);
		}
		return triggerTypes;
	}
	
	public static Bridge.TriggerType getType(Node triggerNode, String attributeName) {
		NamedNodeMap triggerAttributes = triggerNode.getAttributes();
		// valueOf needs the exact, case-sensitive constant name and throws
		// IllegalArgumentException otherwise.
		Bridge.TriggerType result = Bridge.TriggerType.valueOf(XmlUtil.getAttributeByName(triggerAttributes, attributeName));
		return result;
	}
	
	/**
	 * Each row holds the type values of one trigger's direct action children; a trigger with none
	 * gets an empty row.
	 */
	public static Bridge.TriggerAction[][] getActions(String nodeName, String childNodeName, String attributeName) {
		NodeList triggerList = xmlDocument.getElementsByTagName(nodeName);
		Bridge.TriggerAction[][] triggerActionsList = new Bridge.TriggerAction[triggerList.getLength()][];
		for (int index = 0; index < triggerList.getLength(); index++) {	
			Node currentNode = triggerList.item(index);
			triggerActionsList[index] = getActions(currentNode, "action", "type");
		}
		return triggerActionsList;
	}
	
	public static Bridge.TriggerAction[] getActions(Node parentNode, String nodeName, String attributeName) {
		NodeList cnl = parentNode.getChildNodes();
		ArrayList<Bridge.TriggerAction> triggerActions = new ArrayList<Bridge.TriggerAction>();
		for (int i = 0; i < cnl.getLength(); i++) {
			Node currentNode = cnl.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals(nodeName)) {
				triggerActions.add(getAction(currentNode, attributeName));
			}
		}
		return triggerActions.toArray(new Bridge.TriggerAction[0]);
	}
	
	public static Bridge.TriggerAction getAction(Node actionNode, String attributeName) {
		NamedNodeMap actionAttributes = actionNode.getAttributes();
		Bridge.TriggerAction result = Bridge.TriggerAction.valueOf(XmlUtil.getAttributeByName(actionAttributes, attributeName));
		return result;
	}
	
	public static boolean[] getStates(String nodeName, String attributeName) {
		NodeList sList = xmlDocument.getElementsByTagName(nodeName);
		
		boolean[] states = new boolean[sList.getLength()];
		for (int index = 0; index < sList.getLength(); index++) {
			Node currentNode = sList.item(index);
			states[index] = getState(currentNode, attributeName);
		}
		return states;
	}
	
	public static boolean getState(Node node, String attributeName) {
		NamedNodeMap attributes = node.getAttributes();
		// Only "true", in any case, reads as true; any other value reads as false.
		boolean result = Boolean.valueOf(XmlUtil.getAttributeByName(attributes, attributeName));
		return result;
	}
	
	public static Direction[] getDirections(String nodeName, String attributeName) {
		NodeList dList = xmlDocument.getElementsByTagName(nodeName);
		
		Direction[] directions = new Direction[dList.getLength()];
		for (int index = 0; index < dList.getLength(); index++) {
			Node currentNode = dList.item(index);
			directions[index] = getDirection(currentNode, attributeName);
		}
		return directions;
	}
	
	private static Direction getDirection(Node node, String attributeName) {
		NamedNodeMap attributes = node.getAttributes();
		// As with trigger types, the attribute must match a Direction constant name exactly.
		Direction result = Direction.valueOf(XmlUtil.getAttributeByName(attributes, attributeName));
		return result;
	}
	
	public static float[][] getEdgeItems(String tagname) {
		NodeList parentNodeList = xmlDocument.getElementsByTagName(tagname);

		ArrayList<float[]> positions = new ArrayList<float[]>();
		
		for (int index = 0; index < parentNodeList.getLength(); index++) {
			Node currentParentNode = parentNodeList.item(index);
			NodeList cnl = currentParentNode.getChildNodes();
			for (int i = 0; i < cnl.getLength(); i++) {
				Node currentNode = cnl.item(i);
				if (currentNode.getNodeType() == Node.ELEMENT_NODE 
						&& currentNode.getNodeName().equals("item")) {
					
					NamedNodeMap positionAttributes = currentNode.getAttributes();

					// Each item gives four floats, y1, x1, y2, x2, each shifted by its axis
					// offset; y1="0" x1="2" y2="4" x2="2" with offset (1, 0) gives {0, 3, 4, 3}.
					float[] pos = { 
							Float.valueOf(XmlUtil.getAttributeByName(positionAttributes, "y1")) + offset.y, 
							Float.valueOf(XmlUtil.getAttributeByName(positionAttributes, "x1")) + offset.x,
							Float.valueOf(XmlUtil.getAttributeByName(positionAttributes, "y2")) + offset.y, 
							Float.valueOf(XmlUtil.getAttributeByName(positionAttributes, "x2")) + offset.x
					};					
					positions.add(pos);
				}
			}
		}

		return positions.toArray(new float[positions.size()][]);
	}
	
	/**
	 * Returns one entry per matching direct child, in document order; entries are null where the
	 * edge attribute could not be read.
	 */
	public static String[] getTrapEdge(String parentNodeName, String positionNodeName) {
		NodeList parentNodeList = xmlDocument.getElementsByTagName(parentNodeName);

		ArrayList<String> positions = new ArrayList<String>();
		
		for (int index = 0; index < parentNodeList.getLength(); index++) {
			Node currentParentNode = parentNodeList.item(index);
			NodeList cnl = currentParentNode.getChildNodes();
			for (int i = 0; i < cnl.getLength(); i++) {
				Node currentNode = cnl.item(i);
				if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals(positionNodeName)) {
					positions.add(getTrapFlag(currentNode));
				}
			}
		}
		return positions.toArray(new String[0]);
	}
	
		
	public static String getTrapFlag(Node positionNode) {
		NamedNodeMap positionAttributes = positionNode.getAttributes();
		String fl =null;
		
		try {
		fl=new String(XmlUtil.getAttributeByName(positionAttributes, "edge"));
		}
		catch (Exception e)
		{
		}
			
		return fl;
	}
	
	
}
