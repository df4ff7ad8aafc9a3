/*
 * Turns a response listing build plans and their jobs into a new build-plan sales order and links
 * that order to the customer order it belongs to. processBuildPlanResponse reads each buildPlan,
 * turns job references into ids prefixed with the customer order number, and records each job's
 * prerequisites, dependents and parent job in BuildJob objects and each plan's jobs and level in
 * BuildPlan objects. getBuildPlanXML renders those maps as one order: a line for each plan,
 * followed by a line for each of its jobs, with link elements on each line. The order is then
 * created, and updateCustomerOrderWithBuildPlanLink adds a CHILD header link from the customer
 * order to it. All three methods share the customer order number held in a field.
 */
package com.ibm.telco.buildplan;

import com.ibm.telco.util.SterlingUtil;
import com.ibm.telco.util.TelcoUtil;
import com.ibm.telco.util.TelcosConstant.StringConstants;
import com.yantra.util.YFCUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class BuildPlanResponseHandler {

    protected static YFCLogCategory log = YFCLogCategory.instance(BuildPlanResponseHandler.class.getName());
    /**
     * Customer order number used as the prefix of every job id, as the base of the build-plan
     * OrderNo, and as the key for reading and modifying the customer order. It is assigned only
     * when a plan carries customerOrderRefId. It keeps its value across plans and across calls on
     * the same instance, so a plan's ids take the number set by an earlier plan.
     */
    private String extnCustomerOrderNo = "";

    /**
     * Returns the createOrder output. A failure while linking the customer order afterwards is
     * only logged and does not change the returned document.
     */
    public Document processBuildPlanResponse(YFSEnvironment env, Document doc) {

        //parse doc
        YFCNodeList<YFCElement> buildPlanEles = YFCDocument.getDocumentFor(doc).getDocumentElement()
                .getElementsByTagName("buildPlan");

        //iterate and get the details:
        Map<String, BuildJob> buildJobMap = new HashMap<String, BuildJob>();
        // Keyed by buildPlanId, so a repeated plan id replaces the earlier plan's entry.
        Map<String, BuildPlan> buildPlanMap = new HashMap<String, BuildPlan>();
        // Unlike the per-plan dependencyMap, this keeps each job's prerequisites across all plans,
        // so a job can inherit from a parent job that an earlier plan defined.
        Map<String, List<String>> collectiveDependencyMap = new HashMap<String, List<String>>();

        for (YFCElement buildPlan : buildPlanEles) {

            YFCElement buildEle = buildPlan.getChildElement("buildPlanId");
            String buildPlanId = buildEle.getNodeValue();

            // Translates the plan-local jobId into the prefixed entity id: jobId "1" with entity
            // id "J7" under customer order "CO1" maps "1" to "CO1.J7". A repeated jobId keeps the
            // last mapping.
            Map<String, String> jobIDBuildJobIdMap = new HashMap<String, String>();
            YFCIterable<YFCElement> buildJobs = buildPlan.getChildren("buildJob");
            String parentJobId = "";
            YFCElement parentRefEle = null;
            // The first non-void reference wins, checked in the order service, product, customer.
            // A service or product reference "S1" under "CO1" gives parent job "CO1.S1". A
            // customer reference sets the shared order number and leaves the plan with no parent.
            if (!YFCDocument.isVoid(buildPlan.getChildElement("serviceOrderRefId"))) {
                parentRefEle = buildPlan.getChildElement("serviceOrderRefId");
                parentJobId = parentRefEle.getNodeValue();
                parentJobId = extnCustomerOrderNo + "." + parentJobId;
            }
            else if (!YFCDocument.isVoid(buildPlan.getChildElement("productOrderRefId"))) {
                parentRefEle = buildPlan.getChildElement("productOrderRefId");
                parentJobId = parentRefEle.getNodeValue();
                parentJobId = extnCustomerOrderNo + "." + parentJobId;
            }
            else if (!YFCDocument.isVoid(buildPlan.getChildElement("customerOrderRefId"))) {
                parentRefEle = buildPlan.getChildElement("customerOrderRefId");
                parentJobId = "";
                extnCustomerOrderNo = parentRefEle.getNodeValue();
            }

            // This first pass only fills the translation map, which must be complete before the
            // dependency elements, which use jobIds, can be resolved.
            for (YFCElement buildJob : buildJobs) {

                YFCNodeList<YFCElement> nodes = buildJob.getElementsByTagName("entity");
                YFCElement entityEle = nodes.item(0);
                String buildJobId = entityEle.getChildElement("id").getNodeValue();

                buildJobId = extnCustomerOrderNo + "." + buildJobId;

                String jobId = buildJob.getChildElement("jobId").getNodeValue();
                jobIDBuildJobIdMap.put(jobId, buildJobId);
            }


            YFCIterable<YFCElement> dependencies = buildPlan.getChildren("dependencies");
            // key is buildJobId in this Map, different from BuildJobId tag
            Map<String, List<String>> dependencyMap = new HashMap<String, List<String>>();
            for (YFCElement dependency : dependencies) {

                String jobId = dependency.getChildElement("buildJobId").getNodeValue();
                // A jobId with no matching job in this plan translates to null, and null then
                // becomes a key in both maps.
                jobId = jobIDBuildJobIdMap.get(jobId);
                ArrayList<String> depnUponJobIds = new ArrayList<String>();
                YFCIterable<YFCElement> depnUponJobIdsItr = dependency.getChildren("dependentUponJobId");

                for (YFCElement depnUponJobId : depnUponJobIdsItr) {
                    depnUponJobIds.add(jobIDBuildJobIdMap.get(depnUponJobId.getNodeValue()));
                }
                dependency.getChildElement("type").getNodeValue();

                List<String> dependentList = null;
                // Several dependency elements for the same job add to one list rather than
                // replacing it.
                if (dependencyMap.containsKey(jobId)) {
                    dependentList = dependencyMap.get(jobId);
                } else {
                    dependentList = new ArrayList<String>();
                }

                dependentList.addAll(depnUponJobIds);
                dependencyMap.put(jobId, dependentList);

                List<String> dependentList1 = null;
                if (collectiveDependencyMap.containsKey(jobId)) {
                    dependentList1 = collectiveDependencyMap.get(jobId);
                } else {
                    dependentList1 = new ArrayList<String>();
                }
                dependentList1.addAll(depnUponJobIds);
                collectiveDependencyMap.put(jobId, dependentList1);
            }
            log.debug("dependencyMap: " + dependencyMap);
            log.debug("collectiveDependencyMap: " + collectiveDependencyMap);

            List<String> buildJobIdsForThisBuildPlan = new ArrayList<String>();

            // The second pass builds the BuildJob objects, now that this plan's dependencies are
            // known.
            for (YFCElement buildJob : buildJobs) {

                YFCNodeList<YFCElement> nodes = buildJob.getElementsByTagName("entity");

                YFCElement entityEle = nodes.item(0);

                String buildJobId = entityEle.getChildElement("id").getNodeValue();

                buildJobId = extnCustomerOrderNo + "." + buildJobId;

                buildJobIdsForThisBuildPlan.add(buildJobId);
                // Only the first entity and the first businessInteractionEntity of a job are read,
                // and the item comes from the catalogId of that entity.
                YFCNodeList<YFCElement> bteNodes = buildJob.getElementsByTagName("businessInteractionEntity");

                YFCElement bteNode = bteNodes.item(0);

                String itemId = bteNode.getChildElement("catalogId").getNodeValue();

                BuildJob jobObj = null;

                // The job may already exist as a parent placeholder created by an earlier plan.
                // Reusing it keeps the children already in its finishToStart list and only sets
                // its plan id.
                if (buildJobMap.containsKey(buildJobId)) {
                    jobObj = buildJobMap.get(buildJobId);
                    jobObj.setBuildPlanId(buildPlanId);
                } else {
                    jobObj = new BuildJob(buildJobId, buildPlanId);
                }

                jobObj.setItemId(itemId);

                List<String> finishToStart = jobObj.getFinishToStart();
                List<String> startToFinish = jobObj.getStartToFinish();

                // finishToStart holds the jobs this job depends upon.
                if (dependencyMap.containsKey(buildJobId)) {
                    finishToStart.addAll(dependencyMap.get(buildJobId));
                }

                // Reverse lookup: every job in this plan that depends on this one goes into
                // startToFinish. If B depends on A, B's finishToStart gets A and A's startToFinish
                // gets B.
                Set<Map.Entry<String, List<String>>> dependencySet = dependencyMap.entrySet();
                for (Map.Entry<String, List<String>> entry : dependencySet) {
                    if (entry.getValue().contains(buildJobId)) {
                        startToFinish.add(entry.getKey());
                    }
                }

                BuildJob parentJob = null;
                // Applies only to plans that referenced a service or product order.
                if (parentJobId != null && !"".equalsIgnoreCase(parentJobId)) {
                    // A job that no other job in this plan depends on is linked START_TO_FINISH to
                    // the parent job instead.
                    if (startToFinish.isEmpty()) {
                        startToFinish.add(parentJobId);
                    }
                    if (buildJobMap.containsKey(parentJobId)) {
                        parentJob = buildJobMap.get(parentJobId);
                    } else {
                        parentJob = new BuildJob(parentJobId, "");
                    }

                    // The parent gets each job of this plan in its finishToStart, whether or not
                    // the parent appeared as a job before.
                    parentJob.getFinishToStart().add(buildJobId);

                    // inherit the parent's collected dependencies

                    if (collectiveDependencyMap.containsKey(parentJobId)) {
                        finishToStart.addAll(collectiveDependencyMap.get(parentJobId));

                        List<String> dependentList1 = null;
                        if (collectiveDependencyMap.containsKey(buildJobId)) {
                            dependentList1 = collectiveDependencyMap.get(buildJobId);
                        } else {
                            dependentList1 = new ArrayList<String>();
                        }
                        dependentList1.addAll(collectiveDependencyMap.get(parentJobId));

                        collectiveDependencyMap.put(buildJobId, dependentList1);
                    }

                    jobObj.setFinishToStart(finishToStart);
                    // A parent created here has an empty plan id and no item until a later plan
                    // lists it as a job.
                    buildJobMap.put(parentJobId, parentJob);
                }

                jobObj.setStartToFinish(startToFinish);
                buildJobMap.put(buildJobId, jobObj);

            }
            BuildPlan planObj = new BuildPlan(buildPlanId);
            planObj.setJobs(buildJobIdsForThisBuildPlan);
            // The plan's level is carried to each job line as the LinkedOrderLineType of its ORDER
            // link.
            String buildOrderLevel = buildPlan.getChildElement("level").getNodeValue();
            planObj.setOrderLevel(buildOrderLevel);
            buildPlanMap.put(buildPlanId, planObj);

        }

        log.info(buildJobMap);

        //createOrder and save order Links
        Document custOrderDoc = TelcoUtil.getOrderList_CustOrderNo(env, extnCustomerOrderNo);
        YFCElement orderEle = YFCDocument.getDocumentFor(custOrderDoc).getDocumentElement()
                .getChildElement("Order");
        String entCode = orderEle.getAttribute("EnterpriseCode");
        String billToID = orderEle.getAttribute("BillToID");
        String sellerOrgCode = orderEle.getAttribute("SellerOrganizationCode");
        String ohKey = orderEle.getAttribute("OrderHeaderKey");

        // Builds the order from the maps filled above. This needs the complete job map, because
        // job lines look up linked jobs by id.
        Document buildPlanOrderDoc = getBuildPlanXML(env, buildPlanMap, buildJobMap, entCode, sellerOrgCode, billToID);

        //Create Order
        Document buildPlanOrderOut = TelcoUtil.callCreateOrder(env, buildPlanOrderDoc);

        YFCElement buildPlanOrderEle = YFCDocument.getDocumentFor(buildPlanOrderOut).getDocumentElement();
        log.verbose("Output of createOrder for buildPlan is : " + YFCDocument.getDocumentFor(buildPlanOrderOut).getString());
        // The new order's number and key are what the customer order link points to.
        String bpOrderNo = buildPlanOrderEle.getAttribute("OrderNo");
        String bpOrderHeader = buildPlanOrderEle.getAttribute("OrderHeaderKey");

        //call changeOrder to update links on Customer Order with Build Plan Order
        updateCustomerOrderWithBuildPlanLink(env, entCode, ohKey, bpOrderNo, bpOrderHeader);
        return buildPlanOrderOut;
    }

    /**
     * Emits plan lines and job lines together, with cross-references by LineSeqNo and
     * CustomerPONo. Reads the order number from the shared field rather than from a parameter.
     */
    public Document getBuildPlanXML(YFSEnvironment env, Map<String, BuildPlan> buildPlanMap,
                                    Map<String, BuildJob> buildJobMap, String entCode, String sellerOrgCode, String billToID) {
        YFCDocument buildOrderDoc = YFCDocument.createDocument("Order");
        YFCElement buildOrderEle = buildOrderDoc.getDocumentElement();
        buildOrderEle.setAttribute("DocumentType", StringConstants.SALES_DOC_TYPE);
        buildOrderEle.setAttribute("DraftOrderFlag", "N");
        buildOrderEle.setAttribute("EnterpriseCode", entCode);
        // For customer order "CO1" the build-plan order number is "CO1_BP".
        buildOrderEle.setAttribute("OrderNo", extnCustomerOrderNo + "_BP");
        buildOrderEle.setAttribute("OrderType", "BuildPlan");
        buildOrderEle.setAttribute("SellerOrganizationCode", sellerOrgCode);
        buildOrderEle.setAttribute("DefaultCustomerInformation", "Y");
        buildOrderEle.setAttribute("BillToID", billToID);
        YFCElement extnEle = buildOrderEle.createChild("Extn");
        extnEle.setAttribute("ExtnCustomerOrderNo", extnCustomerOrderNo);
        YFCElement oLinesEle = buildOrderEle.createChild("OrderLines");
        int primeLineNo = 1;
        int subLineNo = 1;
        Set<Map.Entry<String, BuildPlan>> buildPlanEntry = buildPlanMap.entrySet();
        // HashMap iteration order decides which plan gets which prime line number, not the order
        // of plans in the response.
        for (Map.Entry<String, BuildPlan> entry : buildPlanEntry) {
            String buildPlanId = entry.getKey();
            YFCElement oLineEle = oLinesEle.createChild("OrderLine");
            String planLineSeqNo = primeLineNo + "." + subLineNo;
            oLineEle.setAttribute("HoldFlag", "N");
            oLineEle.setAttribute("LineSeqNo", planLineSeqNo);
            oLineEle.setAttribute("PrimeLineNo", primeLineNo);
            oLineEle.setAttribute("SubLineNo", subLineNo);
            oLineEle.setAttribute("OrderedQty", "1.00");
            oLineEle.setAttribute("CustomerPONo", buildPlanId);
            oLineEle.setAttribute("LineType", "BUILDPLAN");
            YFCElement itemEle = oLineEle.createChild("Item");
            itemEle.setAttribute("ItemID", "BUILDPLAN");
            // The plan line's link list starts empty and gets one CHILD link as each of its job
            // lines is added below.
            YFCElement planExtnLinksListEle = oLineEle.createChild("Extn").createChild("EXTNOrderLineLinksList");
            BuildPlan planObj = entry.getValue();
            List<String> buildJobIds = planObj.getJobs();
            for (String buildJobId : buildJobIds) {
                subLineNo++;
                YFCElement oLineJobEle = oLinesEle.createChild("OrderLine");
                String lineSeqNo = primeLineNo + "." + subLineNo;
                oLineJobEle.setAttribute("LineSeqNo", lineSeqNo);
                oLineJobEle.setAttribute("PrimeLineNo", primeLineNo);
                oLineJobEle.setAttribute("SubLineNo", subLineNo);
                oLineJobEle.setAttribute("OrderedQty", "1.00");
                oLineJobEle.setAttribute("CustomerPONo", buildJobId);
                oLineJobEle.setAttribute("LineType", "BUILDJOB");
                // Each id in a plan's job list was put into buildJobMap while parsing, so this
                // lookup finds that job's object.
                BuildJob jobObj = buildJobMap.get(buildJobId);
                YFCElement itemJobEle = oLineJobEle.createChild("Item");
                itemJobEle.setAttribute("ItemID", jobObj.getItemId());
                YFCElement jobExtnLinksListEle = oLineJobEle.createChild("Extn").createChild("EXTNOrderLineLinksList");
                YFCElement jobExtnLinkEle = jobExtnLinksListEle.createChild("EXTNOrderLineLinks");
                // The PARENT link points back to the plan line by sequence number, such as "1.1".
                jobExtnLinkEle.setAttribute("LinkageType", "PARENT");
                jobExtnLinkEle.setAttribute("LinkedLineSeqNo", planLineSeqNo);
                jobExtnLinkEle.setAttribute("LinkedOrderLineType", "BuildPlan");
                YFCElement jobExtnLinkEle1 = jobExtnLinksListEle.createChild("EXTNOrderLineLinks");
                jobExtnLinkEle1.setAttribute("LinkageType", "ORDER");
                jobExtnLinkEle1.setAttribute("LinkedOrderNo", buildJobId);
                jobExtnLinkEle1.setAttribute("LinkedOrderLineType", planObj.getOrderLevel());
                List<String> finishToStart = jobObj.getFinishToStart();
                List<String> startToFinish = jobObj.getStartToFinish();
                // Every prerequisite id must be a key of buildJobMap for the item lookup below. An
                // inherited id or a parent placeholder can have no item, so the item attribute is
                // added only when one is set.
                for (String jobId : finishToStart) {
                    YFCElement jobExtnLinkEle2 = jobExtnLinksListEle.createChild("EXTNOrderLineLinks");
                    jobExtnLinkEle2.setAttribute("LinkageType", "FINISH_TO_START");
                    jobExtnLinkEle2.setAttribute("LinkedCustomerPONo", jobId);
                    jobExtnLinkEle2.setAttribute("LinkedOrderLineType", "BuildJob");

                    BuildJob linkedBuildJobObj = buildJobMap.get(jobId);
                    String linkedItemID = linkedBuildJobObj.getItemId();
                    if (!YFCUtils.isVoid(linkedItemID)) {
                        jobExtnLinkEle2.setAttribute("LinkedOrderItem", linkedItemID);
                    }
                }
                // START_TO_FINISH links carry only the linked job id, with no item.
                for (String jobId : startToFinish) {
                    YFCElement jobExtnLinkEle2 = jobExtnLinksListEle.createChild("EXTNOrderLineLinks");
                    jobExtnLinkEle2.setAttribute("LinkageType", "START_TO_FINISH");
                    jobExtnLinkEle2.setAttribute("LinkedCustomerPONo", jobId);
                    jobExtnLinkEle2.setAttribute("LinkedOrderLineType", "BuildJob");
                }
                // The CHILD link mirrors the job's PARENT link, so the plan line lists the
                // sequence number of each of its jobs.
                YFCElement planExtnLinkEle = planExtnLinksListEle.createChild("EXTNOrderLineLinks");
                planExtnLinkEle.setAttribute("LinkageType", "CHILD");
                planExtnLinkEle.setAttribute("LinkedLineSeqNo", lineSeqNo);
                planExtnLinkEle.setAttribute("LinkedOrderLineType", "BuildJob");
            }
            primeLineNo++;
            subLineNo = 1;
        }
        log.info(buildOrderDoc.getString());
        return buildOrderDoc.getDocument();
    }

    /**
     * Modifies the customer order identified by the shared order number and enterprise, and adds
     * one header link of type CHILD that points to the build-plan order by number and key.
     */
    public void updateCustomerOrderWithBuildPlanLink(YFSEnvironment env, String entCode, String ohKey, String bpOrderNo, String bpOrderHeader) {
        YFCDocument orderDoc = YFCDocument.createDocument("Order");
        YFCElement orderEle = orderDoc.getDocumentElement();
        orderEle.setAttribute("Action", "MODIFY");
        orderEle.setAttribute("OrderNo", extnCustomerOrderNo);
        orderEle.setAttribute("EnterpriseCode", entCode);
        orderEle.setAttribute("DocumentType", StringConstants.SALES_DOC_TYPE);
        // Call changeOrder synchronously
        orderEle.setAttribute("SelectMethod", "WAIT");
        YFCElement extnOHLinks = orderEle.createChild("Extn").createChild("EXTNOrderHeaderLinksList").createChild("EXTNOrderHeaderLinks");
        extnOHLinks.setAttribute("OrderHeaderKey", ohKey);
        extnOHLinks.setAttribute("LinkageType", "CHILD");
        extnOHLinks.setAttribute("LinkedOrderType", "BuildPlan");
        extnOHLinks.setAttribute("LinkedOrderNo", bpOrderNo);
        extnOHLinks.setAttribute("LinkedOrderHeaderKey", bpOrderHeader);
        try {
            SterlingUtil.invokeAPI(env, "changeOrder", orderDoc.getDocument());
        } catch (Exception e) {
            log.error("Exception occurred while adding CHILD link in customer order for build plan order :" + e.getMessage());
        }
    }
}
