/*
 * Holds the shared string literals, plus two int values and a zero, that the order-management
 * utilities build and read XML with. This includes API and service names, classpath paths of API
 * output templates, XPath expressions, namespace prefixes and URIs, and status codes and
 * transaction IDs. The top level mixes all of these kinds. XMLConstants holds element and
 * attribute names, and StringConstants holds attribute values. TelcoUtil builds every
 * changeOrderStatus input from ORD_STAT_CHANGE_TAG, BASE_DROP_STATUS_ATTR and TRANSACTION_ID. It
 * pairs status codes with transaction IDs here to choose which transition to request.
 */
package com.ibm.telco.util;

/**
 * Several constants repeat the same literal under different names. Editing one of them does not
 * change its twin, so callers that mix names can drift apart.
 */
public class TelcosConstant {
	

	/**
	 * TelcoUtil's three-argument callGetOrderList uses this as the key to save, replace and
	 * restore the environment's template. The two-argument overload it delegates to passes its own
	 * "getOrderList" literal, so both must stay equal for the swapped template to apply.
	 */
	public static final String ORDER_LIST_API = "getOrderList";
	public static final String ORDER_DETAILS_API = "getOrderDetails";
	public static final String ITEM_DETAILS_API = "getItemDetails";
	/**
	 * Holds the same value as CUSTOMER_ORDER_SERVICE, and PROD_SPECS_ELEMENT_SERVICE holds the
	 * same value as PROD_SPEC_PREP_SERVICE.
	 */
	public static final String CUST_ORDER_ELEMENT_SERVICE = "PrepareCustomerOrderElement";
	public static final String PROD_SPECS_ELEMENT_SERVICE ="PrepareProductSpecificationElement";
	public static final String KIT_CODE="KitCode";
	public static final String ITEM_ELEMENT="Item";
	public static final String BUNDLE_KIT_CODE="BUNDLE";
	public static final String COMPONENT_ELEMENT="Component";
	public static final String ORGANIZATION_CODE_ATTRIBUTE="OrganizationCode";
	public static final String UOM_ATTRIBUTE="UnitOfMeasure";
	public static final String PROD_SPEC_PREP_SERVICE = "PrepareProductSpecificationElement";
	public static final String ITEM_PRIMARYINFO_ELEMENT="PrimaryInformation";
	/**
	 * Template paths are loaded by setApiTemplateFromXML through the class loader's
	 * getResourceAsStream. They are therefore classpath-relative and take no leading slash.
	 */
	public static final String ORDER_DETAILS_TEMPLATE = "global/template/api/getOrderDetails.xml";
	public static final String BILL_TO_ID_TEMPLATE_PATH = "global/template/api/getOrderDetails_BillToID.xml";
	public static final String BP_ORDER_LIST_TEMPLATE = "global/template/api/getOrderList_buildplan.xml";
	public static final String CUSTOMER_ORDER_SERVICE = "PrepareCustomerOrderElement";
	public static final String CREATE_DECOMP_INPUT = "CreateDecompRequestXML";
	public static final String CALL_DECOMP_WEBSERVICE = "InvokeDecompWebservice";
	public static final String ORDER_LINES_TAG = "OrderLines";
	public static final String CUSTOMER_ORDER_ATG = "customerOrder";
	/**
	 * Relative XPath that reads the ExtnParentLineSeqNo attribute from the Extn child of whatever
	 * node it is evaluated against, typically an order line.
	 */
	public static final String PARENT_LINE_SEQ_XPATH= "./Extn/@ExtnParentLineSeqNo";
	public static final String ORDER_NAME_VALUE = "Product Order";
	public static final String TYPE_PRODUCT_ORDER = "TYPE_PRODUCT_ORDER";
	public static final String PROD_ORDER_PREP_SERVICE = "PrepareMultipleProductOfferNodes";
	public static final String PROD_SPEC_SERVICE = "PrepareProductSpecifications";
	/**
	 * Selects AliasValue from every ItemAlias whose AliasName is one of three listed names,
	 * starting at an ItemDetails child. COMPONENT_ALIAS_XPATH uses the same predicate but starts
	 * at Item.
	 */
	public static final String ALIAS_XPATH = "ItemDetails/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue";
	public static final String UOM_XPATH ="ItemDetails/@UnitOfMeasure";
	public static final String ORG_CODE_XPATH ="ItemDetails/@OrganizationCode";	
	public static final String PROD_SPEC_LIST = "productSpecificationsList";
	public static final String MERGED_DOC = "MergedDoc";
	public static final String EMPTY_STRING = "";
	public static final String PROD_SPEC_ELEMENT = "productSpecifications";	
	/**
	 * Absolute path from the document root. It passes through two nested dcResp elements before
	 * reaching decomposition/customerOrderId.
	 */
	public static final String DECOMP_RESPONSE_ORD_NO_XPATH = "/IBMOMDecompositionResponse/dcResp/dcResp/decomposition/customerOrderId";
	public static final String CREATE_SERVICE_ORDER_SERVICE = "PersistDecompResponse";
	public static final String CHANGE_ORDER_API = "changeOrder";
	public static final String SERVICE_ORDER = "ServiceOrder";
	public static final String MSG_TO_BUILD_PLAN_SERVICE = "PostMsgToBuildPlanQ";
	

	public static final String DECOMP_WEBSERVICE_URL_VAR = "url";

	/**
	 * The xsd, xsi and ds prefixes below pair with the three DECOMP namespace URIs that follow.
	 * DECOMP_DS_NAMESPACE and DECOMP_IBMOM_TAG_NAMESPACE hold the same URI.
	 */
	public static final String XSD= "xsd";
	public static final String XSI= "xsi";
	public static final String DS= "ds";
	public static final String DECOMP_XSD_NAMESPACE= "http://www.w3.org/2001/XMLSchema";
	public static final String DECOMP_XSI_NAMESPACE= "http://www.w3.org/2001/XMLSchema-instance";
	public static final String DECOMP_DS_NAMESPACE= "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMDecomposition";
	public static final String IBM_OM_DECOMP_Req_TAG = "IBMOMDecompositionRequest";
	/**
	 * The reserved XML prefix for namespace declarations. Combined with a prefix as
	 * "xmlns:prefix", it binds that prefix to a URI.
	 */
	public static final String XMLNS = "xmlns";
	public static final String DECOMP_IBMOM_TAG_NAMESPACE = "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMDecomposition";
	public static final String DECOMP_DCREQ_PARAM_NAMESPACE = "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMDecomposition/param";
	public static final String BUILD_PLAN_IBM_OM_PARAM_NS = "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan";
	public static final String BUILD_PLAN_IBM_BPC_NS = "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan/param";
	public static final String BPC_REQ = "bpcReq";
	public static final String BPC_THROUGH = "bpcThrough";
	public static final String CUSTOMER_CONFIG = "customerConfiguration";

	public static final String VALIDATION_INPUT_SERVICE = "PrepareValidationInput";
	
	public static final String VALIDATION_END_POINT="VALIDATION_URL";
	public static final String VALIDATION_REQ_TAG = "IBMOMValidationRequest";
	public static final String VALIDATION_RESP_TAG = "IBMOMValidationResponse";
	
	/**
	 * Standard SOAP 1.1 envelope and encoding namespace URIs. They match the soapenv and soapenc
	 * prefixes in XMLConstants.
	 */
	public static final String SOAPENV_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String SOAPENC_NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String VAL_XMLNS_NAMESPACE = "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMValidation";
	public static final String VAL_XMLNS_PARAM_NAMESPACE = "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMValidation/param";
	
	public static final String VALIDATION_RESULT_TAG = "validationResult";
	public static final String CORRECT = "correct";
	public static final String VALIDATION_ITEM_TAG = "validationItem";
	/**
	 * Ends in "= " so that a code can be appended directly. For example, appending "E1" gives
	 * "Validation Error Code = E1".
	 */
	public static final String VALIDATION_ERROR_CODE = "Validation Error Code = ";
	public static final String VALIDATION = "validation";
	public static final String CREATE_ERROR_SERVICE = "CreateErrorDetails";
	public static final String ERROR_LINE = "errorLine";
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ENTITY_TYPE = "EntityType";
	
	public static final String ENTITY_ID = "EntityID";
	/**
	 * Relative XPath selecting errorItems children of the current node.
	 */
	public static final String ERROR_ITEMS_XPATH = "./errorItems";
	
	/**
	 * Element and attribute names, with fixed values below, for an Inbox record passed to the
	 * createException API.
	 */
	public static final String INBOX_TAG = "Inbox";
	public static final String ACTIVE_FLAG_ATTR = "ActiveFlag";
	public static final String DESCRIPTION = "Description";
	public static final String DETAIL_DESCRIPTION = "DetailDescription";
	public static final String ENTERPRISE_KEY = "EnterpriseKey";
	public static final String EXCEPTION_TYPE = "ExceptionType";
	public static final String FLOW_NAME = "FlowName";
	public static final String LIST_DESCRIPTION = "ListDescription";
	public static final String QUEUE_ID = "QueueId";
	public static final String ASSIGNED_QUEUE = "OrderValidationQueue";
	public static final String EXCEPTION_TYPE_VALUE = "ORD_VALIDATION_EXCEPTION";
	public static final String ACTIVE_FLAG_VALUE = "Y";
	public static final String VALIDATION_FLOW_NAME = "ValidateOrder";
	public static final String CREATE_EXCEPTION_API = "createException";
	/**
	 * Root element of every changeOrderStatus input that TelcoUtil builds.
	 */
	public static final String ORD_STAT_CHANGE_TAG = "OrderStatusChange";
	/**
	 * TelcoUtil always writes the target status into this attribute, even when no transaction ID
	 * is chosen.
	 */
	public static final String BASE_DROP_STATUS_ATTR = "BaseDropStatus";
	public static final String ACKNOWLEDGE_STATUS_CODE = "1100.010";
	public static final String VAL_FAILURE_STATUS_CODE = "1100.015";
	public static final String TRANSACTION_ID = "TransactionId";
	/**
	 * changeOrderStatusByAckTrans sends this transaction ID with whatever status code the caller
	 * passes, keyed only by OrderHeaderKey.
	 */
	public static final String ACK_TRAN_ID = "Acknowledge.0001.ex";
	public static final String CHANGE_ORDER_STATUS_API = "changeOrderStatus";
	public static final int ZERO = 0;
	public static final String SAVE_DECOMP_RESPONSE_SERVICE = "SaveToDB";
	public static final String DECOMP_EXCEPTION_MSG = "Decomposition has failed";
	public static final String DECOMP_EXCEPTION_CODE = "DECOMP_WEBSERVICE_FAULT";
	public static final String DECOMP_EXCEPTION_TAG = "DecompException";
	public static final String CUST_ORDER = "CustomerOrder";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	/**
	 * Has the same value as XMLConstants.SOAP_FAULT_TAG. It is a prefixed qualified name, not a
	 * bare local name.
	 */
	public static final String SOAPENV_FAULT_TAG = "soapenv:Fault";
	public static final String FAULT_STRING = "faultstring";
	public static final String SUSPENDED_AWAIT_VAL_STATUS = "1100.016";
	public static final String JSR_SUSPEND_TRAN = "JSRSuspend.0001.ex";
	/**
	 * Length limits for description text and list description text. Code that enforces them must
	 * apply them itself.
	 */
	public static final int DESC_MAX_LENGTH = 250;
	public static final int LIST_DESC_MAX_LENGTH = 498;
	/**
	 * Equal to StringConstants.STATUS_ID_COMPLETE, and COMPLETE_TRANSACTION equals
	 * StringConstants.TRAN_ID_COMPLETE. TelcoUtil reads the StringConstants copies.
	 */
	public static final String COMPLETE_STATUS = "1100.040";
	/**
	 * changeServiceOrderStatus compares the input Status to this value ignoring case and then
	 * sends RUNNING_TRANSACTION. For example, Status "1100.020" yields TransactionId
	 * "JSRRun.0001.ex" and BaseDropStatus "1100.020". A Status matching neither checked value gets
	 * no TransactionId at all.
	 */
	public static final String RUNNING_STATUS = "1100.020";
	public static final String CREATED_STATUS = "1100";
	public static final String CREATED_AWAIT_FULFILL_STATUS = "1100.005";
	public static final String SHIPPED_STATUS = "3700";
	public static final String COMPLETE_TRANSACTION = "JSRComplete.0001.ex";
	public static final String RUNNING_TRANSACTION = "JSRRun.0001.ex";
	public static final String CREATE_BUILD_PLAN_ORDER_SERVICE = "CreateBuildPlanOrder";
	public static final String TRIGGER_STATE_MACHINE_SERVICE = "TriggerStateMachine";
	public static final String DECOMP_TAG = "decomposition";
	public static final String PREPARE_COMP_PROD_SERVICE = "PrepareComponentProducts";
	public static final String PREPARE_CUST_ORDER_DOC_SERVICE = "PrepareCustomerOrderDoc";
	public static final String COMPONENT_ALIAS_XPATH = "Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue";
	public static final String ITEM_DETAILS_TEMPLATE= "global/template/api/getItemDetails_output.xml";
	public static final String COMP_XPATH = "./Components/Component";
	public static final String RESOURCE_ORDER = "ResourceOrder";

	/**
	 * Element and attribute names. Interface fields are implicitly public, static and final, so
	 * the modifiers here change nothing.
	 */
	public interface XMLConstants {

		public static final String BUILD_PLAN_TAG = "buildPlan";
		public static final String BUILD_PLAN_ID_TAG = "buildPlanId";
		public static final String SERVICE_ORDER_REF_ID = "serviceOrderRefId";
		public static final String PRODUCT_ORDER_REF_ID = "productOrderRefId";
		public static final String CUSTOMER_ORDER_REF_ID = "customerOrderRefId";
		public static final String ENTITY = "entity";
		public static final String ID = "id";
		public static final String BUILD_JOB_TAG = "buildJob";
		public static final String ORDER = "Order";
		/**
		 * The five-argument callChangeOrderStatus writes DocumentType, EnterpriseCode and OrderNo
		 * onto the status-change root using these names.
		 */
		public static final String DOCUMENT_TYPE = "DocumentType";
		public static final String DRAFT_ORDER_FLAG = "DraftOrderFlag";
		public static final String ENTERPRISE_CODE = "EnterpriseCode";
		public static final String ORDER_NO = "OrderNo";
		public static final String ORDER_TYPE = "OrderType";
		public static final String BUILD_PLAN = "BuildPlan";
		public static final String PERSON_INFO_BILL_TO = "PersonInfoBillTo";
		public static final String COUNTRY = "Country";
		public static final String ORDER_LINES = "OrderLines";
		public static final String ORDER_LINE = "OrderLine";
		public static final String HOLD_FLAG = "HoldFlag";
		public static final String LINE_SEQ_NO = "LineSeqNo";
		public static final String PRIME_LINE_NO = "PrimeLineNo";
		public static final String SUB_LINE_NO = "SubLineNo";
		public static final String ORDERED_QTY = "OrderedQty";
		public static final String CUSTOMER_PO_NO = "CustomerPONo";
		public static final String ITEM = "Item";
		public static final String JOB_ID_TAG = "jobId";
		public static final String ITEM_ID = "ItemID";
		public static final String EXTN = "Extn";
		public static final String EXTN_ORDER_LINE_LINKS_LIST = "EXTNOrderLineLinksList";
		public static final String EXTN_ORDER_LINE_LINKS = "EXTNOrderLineLinks";
		public static final String BUILD_JOB_ID_TAG = "buildJobId";
		public static final String LINKAGE_TYPE = "LinkageType";
		public static final String LINKED_LINE_SEQ_NO = "LinkedLineSeqNo";
		public static final String LINKED_ORDER_LINE_TYPE = "LinkedOrderLineType";
		public static final String LINKED_ORDER_NO = "LinkedOrderNo";
		public static final String LINKED_ORDER_TYPE = "LinkedOrderType";
		public static final String LINKED_OH_KEY = "LinkedOrderHeaderKey";
		public static final String DEPENDENT_UPON_JOB_ID = "dependentUponJobId";
		public static final String SERVICE_ORDER = "ServiceOrder";
		public static final String LINKED_CUSTOMER_PO_NO = "LinkedCustomerPONo";
		public static final String BUILD_JOB = "BuildJob";
		public static final String TYPE = "type";
		/**
		 * changeServiceOrderStatus reads this attribute to pick the transaction ID and reuses the
		 * same value as the base drop status.
		 */
		public static final String STATUS = "Status";
		public static final String MAX_ORDER_STATUS = "MaxOrderStatus";
		public static final String CUST_ORDER_ID_TAG = "customerOrderId";
		public static final String NAME = "name";
		public static final String ORDER_NAME = "OrderName";
		

		public static final String PRODUCT_ORDER_TAG = "productOrder";
		public static final String PROD_ORDER_ID_TAG = "productOrderId";
		public static final String PARENT_CO_REF_ID_TAG ="parentCustomerOrderRefId";
		public static final String PROD_ORDER_ITEM_TAG = "productOrderItem";
		
		public static final String DECOMP_RESPONSE_TAG ="IBMOMDecompositionResponse";
		public static final String DCRESP = "dcResp";
		public static final String BILL_TO_ID = "BillToID";
		/**
		 * TelcoUtil writes the "OrderHeaderKey" literal directly rather than this constant, so
		 * renaming it here does not change those calls.
		 */
		public static final String ORDER_HEADER_KEY = "OrderHeaderKey";
		public static final String PRODUCT_ORDER = "ProductOrder";
		public static final String EXTN_OH_LINK_LIST = "EXTNOrderHeaderLinksList";
		public static final String EXTN_OH_LINKS = "EXTNOrderHeaderLinks";
		public static final String EXTN_CUST_ORD_NO = "ExtnCustomerOrderNo";
		/**
		 * Kept in step with the top-level SOAPENV_FAULT_TAG, which holds the same string.
		 */
		public static final String SOAP_FAULT_TAG = "soapenv:Fault";
		public static final String DCREQ = "dcReq";
		public static final String OUTVRESP = "outVResp";
		public static final String SOAPENV = "soapenv";
		public static final String SOAPENC = "soapenc";
		public static final String INVREQ = "inVReq";
		public static final String BUILD_PLAN_REQUEST = "IBMOMBuildPlanRequest";
		

		public static final String LINE_TYPE = "LineType";		
		public static final String COMPONENT_PRODUCTS = "componentProduct";
		public static final String EXTN_PARENT_SEQ_NO = "ExtnParentLineSeqNo";
		
		public static final String ITEM_LIST = "ItemList";
		public static final String ALIAS_VALUE = "AliasValue";
		public static final String ITEM_ALIAS = "ItemAlias";
		public static final String PRIMARY_INFO = "PrimaryInformation";
		public static final String ITEM_TYPE = "ItemType";
		public static final String ROOT = "ROOT";
		public static final String COMPONENTS = "Components";
		public static final String RUSSIAN_DOLL_ITEM_HIERARCHY = "RussianDollItemHierarchy";
	}

	/**
	 * Attribute values rather than names, for example the DocumentType, linkage types and
	 * dependency types.
	 */
	public interface StringConstants{

		/**
		 * Set as DocumentType on every input built by the five-argument callChangeOrderStatus.
		 */
		public static final String SALES_DOC_TYPE = "0001";
		public static final String BILL_TO_COUNTRY = "GB";
		
		public static final String BUILDPLAN_TYPE = "BUILDPLAN";
		public static final String BUILDJOB_TYPE = "BUILDJOB";
		
		public static final String PARENT_LINKAGE = "PARENT";
		public static final String CHILD_LINKAGE = "CHILD";
		public static final String ORDER_LINKAGE = "ORDER";
		
		public static final String FINISH_TO_START = "FINISH_TO_START";
		public static final String START_TO_FINISH = "START_TO_FINISH";
		/**
		 * Paired with STATUS_ID_COMPLETE below. A Status equal to "1100.040", ignoring case, makes
		 * changeServiceOrderStatus send "JSRComplete.0001.ex".
		 */
		public static final String TRAN_ID_COMPLETE = "JSRComplete.0001.ex";
		public static final String STATUS_ID_COMPLETE = "1100.040";
		public static final String STATUS_ID_SUSPENDED = "1100.030";
		
	}

}
