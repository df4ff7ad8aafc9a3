/*
 * Turns order and item data into nested item hierarchies built on the platform's item API and
 * services. prepareProdSpecs collects one product specification element per distinct spec alias
 * found on the order lines. prepareProdSpecsRecursively and the four-argument
 * buildRussianDollForItem fetch item details and nest each item's components, recursing through
 * component aliases. createItemHierarchy and the five-argument buildRussianDollForItem build a
 * single tree keyed on ItemType, starting at a ROOT level and adding CHILD levels.
 * buildRussianDoll nests order lines under parents from a PrimeLineNo map, and getPropertyValue
 * reads a system property with a fallback.
 */
package com.ibm.telco.decomp;

import com.ibm.telco.util.SterlingUtil;
import com.ibm.telco.util.XMLUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductHerarchy {
	private Properties properties;

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties prop) throws Exception {
		this.properties = prop;
	}

	// Custom logger
	private static final YFCLogCategory log = YFCLogCategory.instance(ProductHerarchy.class.getName());

	/**
	 * getElementsByTagName searches the whole document, so OrderLine elements at any depth are
	 * visited, in document order. A line counts only if its item has an alias named ProductSpec,
	 * ResourceServiceSpec or ServiceSpec. Two lines sharing alias X make one service call and add
	 * one entry.
	 */
	public Document prepareProdSpecs(YFSEnvironment env, Document orderDetailsDoc) throws Exception {
		// Creating the resultant output Document
		YFCDocument prodInSpec = YFCDocument.createDocument("productSpecificationsList");
		YFCElement prodEle = prodInSpec.getDocumentElement();
		// get all ordelines
		NodeList olNodeList = orderDetailsDoc.getElementsByTagName("OrderLine");
		// Create itemlistforUniquesness
		ArrayList<String> itemList = new ArrayList<String>();

		for (int k = 0; k < olNodeList.getLength(); k++) {
			Element orderLineElement = (Element) olNodeList.item(k);
			String aliasItemID = SCXmlUtil.getXpathAttribute(orderLineElement,
					"ItemDetails/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue");
			// Creating input to the transformation
			Document getItemInputDoc = XMLUtil.createDocument("Item");
			Element itemEle = getItemInputDoc.getDocumentElement();
			// UnitOfMeasure and OrganizationCode are copied for every line, but the Item input is
			// only sent when the alias check below passes.
			itemEle.setAttribute("UnitOfMeasure",
					SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@UnitOfMeasure"));
			itemEle.setAttribute("OrganizationCode",
					SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@OrganizationCode"));
			if (aliasItemID != null && !aliasItemID.isEmpty()) {
				// itemList keeps only the first line seen for each alias value; later lines with
				// the same alias are skipped entirely.
				if (!itemList.contains(aliasItemID)) {
					itemList.add(aliasItemID);
					itemEle.setAttribute("ItemID", aliasItemID);
					log.debug("Input to createItemDetailsInputxsl = " + XMLUtil.getXMLString(getItemInputDoc));
					Document prodSpecsElementDoc = SterlingUtil.invokeService(env, "PrepareProductSpecificationElement", getItemInputDoc);
					log.debug("Output prodSpecifications = " + XMLUtil.getXMLString(prodSpecsElementDoc));
					YFCNodeList<YFCElement> prodSpecNL = YFCDocument.getDocumentFor(prodSpecsElementDoc)
							.getElementsByTagName("productSpecifications");
					// Only the first productSpecifications element of each service reply is
					// imported under the productSpecificationsList root.
					YFCElement pElement = prodSpecNL.item(0);
					prodEle.importNode(pElement);

				}
			}
		}

		log.debug("Complete prodSpecifications List = " + XMLUtil.getXMLString(prodInSpec.getDocument()));
		return prodInSpec.getDocument();
	}

	private static void buildRussianDoll(Document docRussianDoll, Element eleParentOrderLine,
			HashMap<String, ArrayList<Element>> hmParentAndChildren) {
		String strParentOrderLinePrimeLineNo = eleParentOrderLine.getAttribute("PrimeLineNo");
		ArrayList<Element> alAllChildrenForThisParent = hmParentAndChildren.get(strParentOrderLinePrimeLineNo);
		Element eleChildOrderLineListInRussianDoll = null;
		Element eleChildOrderLineInRussianDoll = null;
		// A parent with no map entry is left unchanged, so leaf lines get no empty ChildOrderLines
		// element.
		if (alAllChildrenForThisParent == null)
			return;
		for (int i = 0; i < alAllChildrenForThisParent.size(); i++) {
			if (i == 0) {
				eleChildOrderLineListInRussianDoll = docRussianDoll.createElement("ChildOrderLines");
				eleParentOrderLine.appendChild(eleChildOrderLineListInRussianDoll);
			}
			Element eleChildOrderLine = alAllChildrenForThisParent.get(i);
			// create a child in russian doll Document
			eleChildOrderLineInRussianDoll = (Element) docRussianDoll.importNode(eleChildOrderLine, true);
			eleChildOrderLineListInRussianDoll.appendChild(eleChildOrderLineInRussianDoll);
			
			String childOrderLinePrimeLineNo = eleChildOrderLine.getAttribute("PrimeLineNo");
			// Recursion targets the imported copy, not the source element, so grandchildren land
			// inside this document's tree.
			if (hmParentAndChildren.containsKey(childOrderLinePrimeLineNo)) {
				buildRussianDoll(docRussianDoll, eleChildOrderLineInRussianDoll, hmParentAndChildren);
			}
		}

	}

	/**
	 * Uses the same alias selection and de-duplication as prepareProdSpecs, but calls
	 * getItemDetails with the output template instead of a service. It builds a nested component
	 * tree for each distinct alias. The returned document is the productSpecificationsList created
	 * here. The per-item trees are only written to the info log.
	 */
	public Document prepareProdSpecsRecursively(YFSEnvironment env, Document orderDetailsDoc) throws Exception {
		
		YFCDocument prodInSpec = YFCDocument.createDocument("productSpecificationsList");
		
		// get all ordelines
		NodeList olNodeList = orderDetailsDoc.getElementsByTagName("OrderLine");
		
		// Create itemlist for Uniquesness
		ArrayList<String> itemList = new ArrayList<String>();

		for (int k = 0; k < olNodeList.getLength(); k++) {
			Element orderLineElement = (Element) olNodeList.item(k);
			String aliasItemID = SCXmlUtil.getXpathAttribute(orderLineElement,
					"ItemDetails/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue");
			// Creating input to getItemDetails
			Document getItemInputDoc = XMLUtil.createDocument("Item");
			Element itemEle = getItemInputDoc.getDocumentElement();
			itemEle.setAttribute("UnitOfMeasure",
					SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@UnitOfMeasure"));
			itemEle.setAttribute("OrganizationCode",
					SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@OrganizationCode"));
			if (aliasItemID != null && !aliasItemID.isEmpty()) {
				if (!itemList.contains(aliasItemID)) {
					itemList.add(aliasItemID);
					itemEle.setAttribute("ItemID", aliasItemID);
					log.debug("Input to createItemDetailsInputxsl = " + XMLUtil.getXMLString(getItemInputDoc));
					Document itemDetailsDoc = SterlingUtil.invokeAPI(env, "global/template/api/getItemDetails_output.xml", "getItemDetails",
							getItemInputDoc);
					// Separate Russian doll document for each item
					Document russianDollItemDoc = XMLUtil.createDocument("ItemList");
					Element russianDollItemRoot = russianDollItemDoc.getDocumentElement();
					Element componentElement = (Element) russianDollItemDoc.importNode(itemDetailsDoc.getDocumentElement(), true);
					russianDollItemRoot.appendChild(componentElement);

					buildRussianDollForItem(env, russianDollItemDoc, russianDollItemRoot, itemDetailsDoc);

					log.info("Output prodSpecifications = " + XMLUtil.getXMLString(russianDollItemDoc));

				}
			}
		}

		log.debug("Complete prodSpecifications List = " + XMLUtil.getXMLString(prodInSpec.getDocument()));
		return prodInSpec.getDocument();
	}

	/**
	 * One Item input document is reused for every component. UnitOfMeasure and OrganizationCode
	 * come from the parent item's details, and only ItemID is overwritten per component. Every
	 * Component element at any depth of itemDetailsInDoc is deep-copied under a ChildComponents
	 * element on russianDollRootEle. Example: item A with components B (alias B1) and C (no alias)
	 * gives ChildComponents[B with B1's components nested inside, C].
	 */
	private static void buildRussianDollForItem(YFSEnvironment env, Document docRussianDoll, Element russianDollRootEle,
			Document itemDetailsInDoc) throws Exception {
		Document getItemInputDoc = XMLUtil.createDocument("Item");
		Element itemEle = getItemInputDoc.getDocumentElement();
		itemEle.setAttribute("UnitOfMeasure", itemDetailsInDoc.getDocumentElement().getAttribute("UnitOfMeasure"));
		itemEle.setAttribute("OrganizationCode",
				itemDetailsInDoc.getDocumentElement().getAttribute("OrganizationCode"));
		NodeList componentsNodeList = itemDetailsInDoc.getElementsByTagName("Component");

		Element componentListEle = null;
		Element componentItemEle = null;
		for (int i = 0; i < componentsNodeList.getLength(); i++) {

			Element componentEle = (Element) componentsNodeList.item(i);
			// The wrapper is created on the first component only, so an item without components
			// gets no ChildComponents element.
			if (i == 0) {
				log.info("First component selected, added ChildComponents in the russianDollDoc ");
				// create a child in russian doll Document
				componentListEle = docRussianDoll.createElement("ChildComponents");
				russianDollRootEle.appendChild(componentListEle);
			}
			componentItemEle = (Element) docRussianDoll.importNode(componentEle, true);
			componentListEle.appendChild(componentItemEle);
			log.info("Component Alias is = " + SCXmlUtil.getXpathAttribute(componentEle,
					"Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue"));
			// The alias path is evaluated against the component's Item child. An empty or absent
			// value stops the recursion for that component.
			if (SCXmlUtil.getXpathAttribute(componentEle,
					"Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue") != null
					&& !SCXmlUtil.getXpathAttribute(componentEle,
							"Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue")
							.isEmpty()) {
				log.info("Component has alias, so calling get item details for the alias ");
				itemEle.setAttribute("ItemID", SCXmlUtil.getXpathAttribute(componentEle,
						"Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue"));

				Document itemDetailsDoc = SterlingUtil.invokeAPI(env, "global/template/api/getItemDetails_output.xml", "getItemDetails",
						getItemInputDoc);

				log.debug("RussianDoc before calling same method  = " + XMLUtil.getXMLString(docRussianDoll));
				// The imported component copy becomes the new root, so the alias item's components
				// nest one level deeper.
				buildRussianDollForItem(env, docRussianDoll, componentItemEle, itemDetailsDoc);
			}
		}
	}
	
	/**
	 * docItemInput must be a valid getItemDetails input. The ROOT level places the first typed
	 * item directly under RussianDollItemHierarchy.
	 */
	public Document createItemHierarchy(YFSEnvironment env, Document docItemInput) throws Exception {
		
		//Russian Doll Document
		Document docItemHierarchy = SCXmlUtil.createDocument("RussianDollItemHierarchy");
		Element eleItemHierarchy = docItemHierarchy.getDocumentElement();
		
		String strHierarchyLevel ="ROOT";
		buildRussianDollForItem(env, docItemHierarchy, eleItemHierarchy, docItemInput, strHierarchyLevel);
		
		return docItemHierarchy;
		
	}
	
	/**
	 * Calls getItemDetails for docItem and deep-imports the result. A ROOT item is appended to
	 * eleParentItem as it is. A CHILD item is wrapped in new Components/Component elements,
	 * created on every call, so siblings each get their own Components element. Other level
	 * strings attach nothing.
	 */
	private static void buildRussianDollForItem(YFSEnvironment env, Document docItemHierarchy, Element eleParentItem,
			Document docItem, String strHierarchyLevel) throws Exception {
		
		Document docItemDetailsOut = SterlingUtil.invokeAPI(env, "global/template/api/getItemDetails_output.xml", "getItemDetails", docItem);
		Element eleItemDetailsOut = docItemDetailsOut.getDocumentElement();
		// The getItemDetails template output must contain PrimaryInformation, because its ItemType
		// decides whether this item is attached.
		String strItemType = SCXmlUtil.getChildElement(eleItemDetailsOut, "PrimaryInformation").getAttribute("ItemType");
		Element eleItemInRussianDoll = (Element) docItemHierarchy.importNode(eleItemDetailsOut, true);
		boolean blnAddItemToHier=false;
		//Only add the item to the hierarchy when it has an ItemType
		if(strItemType !=null && !"".equals(strItemType)){
			System.out.println("Add to Hier");
			blnAddItemToHier = true;
			if(strHierarchyLevel.equalsIgnoreCase("ROOT")){
				eleParentItem.appendChild(eleItemInRussianDoll);
			} else if(strHierarchyLevel.equalsIgnoreCase("CHILD")){
				Element eleComponentsInRussianDoll = SCXmlUtil.createChild(eleParentItem, "Components");
				Element eleComponentInRussianDoll = SCXmlUtil.createChild(eleComponentsInRussianDoll, "Component");
				eleComponentInRussianDoll.appendChild(eleItemInRussianDoll);
			}
		}
		//Check for components
		NodeList nlComponent = SCXmlUtil.getXpathNodes(eleItemInRussianDoll, "./Components/Component");
		Element eleComponent = null;
		Element eleComponentItem = null;
		String strNextItemID = null;
		// The else branch runs only when the copy has no components and ItemType is CO or PO.
		// Example: a PO item with no components follows its own alias. A type XX item with no
		// components enters this branch but loops zero times.
		if(nlComponent == null || nlComponent.getLength() != 0 || strItemType ==null || "".equals(strItemType) || (!"CO".equals(strItemType) && !"PO".equals(strItemType))){
			for(int i=0;i<nlComponent.getLength();i++){
				eleComponent = (Element)nlComponent.item(i);
				eleComponentItem = SCXmlUtil.getChildElement(eleComponent, "Item");
				
				NodeList nlItemAlias = eleComponentItem.getElementsByTagName("ItemAlias");
				
				
				if(nlItemAlias != null && nlItemAlias.getLength() > 0){
					// Only the first ItemAlias of the component's Item is used, whatever its
					// AliasName.
					strNextItemID = ((Element) eleComponentItem.getElementsByTagName("ItemAlias").item(0)).getAttribute("AliasValue");
					Document docItemInput = SCXmlUtil.createDocument("Item");
					Element eleItemInput = docItemInput.getDocumentElement();
					eleItemInput.setAttribute("ItemID", strNextItemID);
					eleItemInput.setAttribute("OrganizationCode", eleComponentItem.getAttribute("OrganizationCode"));
					eleItemInput.setAttribute("UnitOfMeasure", eleComponentItem.getAttribute("UnitOfMeasure"));

					// An attached item passes its component's Item element, which is already
					// inside the tree, as the next parent. An unattached item passes its own
					// parent, so the children move up one level instead of hanging off a detached
					// copy.
					if(blnAddItemToHier){
						buildRussianDollForItem(env, docItemHierarchy, eleComponentItem, docItemInput, "CHILD");
					} else{
						buildRussianDollForItem(env, docItemHierarchy, eleParentItem, docItemInput, "CHILD");
					}

					
				}
			}
		} else
		{
			//No components and the item type is CO or PO. Follow the item's own alias
			NodeList nlItemAlias = eleItemInRussianDoll.getElementsByTagName("ItemAlias");
			if(nlItemAlias != null && nlItemAlias.getLength() > 0){
				strNextItemID = ((Element) eleItemInRussianDoll.getElementsByTagName("ItemAlias").item(0)).getAttribute("AliasValue");
				Document docItemInput = SCXmlUtil.createDocument("Item");
				Element eleItemInput = docItemInput.getDocumentElement();
				eleItemInput.setAttribute("ItemID", strNextItemID);
				eleItemInput.setAttribute("OrganizationCode", eleItemInRussianDoll.getAttribute("OrganizationCode"));
				eleItemInput.setAttribute("UnitOfMeasure", eleItemInRussianDoll.getAttribute("UnitOfMeasure"));
				
				// The alias target is placed under the same parent as a CHILD, so it sits beside
				// this item rather than inside it.
				buildRussianDollForItem(env, docItemHierarchy, eleParentItem, docItemInput, "CHILD");
			
				
			}
		}
	
	}
	
	/**
	 * Returns the property value, or the key itself when the value is null or empty, e.g. an unset
	 * "a.b" returns "a.b".
	 */
	public String getPropertyValue(String property) {
		String propValue = YFSSystem.getProperty(property);
		if (YFCCommon.isVoid(propValue)) {

			propValue = property;
		}
		return propValue;
	}

}
