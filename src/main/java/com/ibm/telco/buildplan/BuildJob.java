/*
 * Holds one job of a build plan: its own id, the owning plan's id, an item id, the job's XML
 * document, and two lists of strings for finish-to-start and start-to-finish links. Only code in
 * this package can construct it.
 */
package com.ibm.telco.buildplan;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class BuildJob {
	String buildJobId;
	String buildPlanId;
	Document jobXML;
	String itemId;
	List<String> finishToStart;
	List<String> startToFinish;
	
	/**
	 * Both link lists start empty rather than null, so callers can add to them at once. Item id
	 * and XML stay null until set.
	 */
	BuildJob(String buildJobId, String buildPlanId)
	{
		this.buildJobId = buildJobId;
		this.buildPlanId = buildPlanId;
		this.finishToStart = new ArrayList<String>();
		this.startToFinish = new ArrayList<String>();
	}
	
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getBuildJobId() {
		return buildJobId;
	}
	public void setBuildJobId(String buildJobId) {
		this.buildJobId = buildJobId;
	}
	public String getBuildPlanId() {
		return buildPlanId;
	}
	public void setBuildPlanId(String buildPlanId) {
		this.buildPlanId = buildPlanId;
	}
	public Document getJobXML() {
		return jobXML;
	}
	public void setJobXML(Document jobXML) {
		this.jobXML = jobXML;
	}
	/**
	 * Returns the live list, not a copy, so adding to it changes this job.
	 */
	public List<String> getFinishToStart() {
		return finishToStart;
	}
	public void setFinishToStart(List<String> finishToStart) {
		this.finishToStart = finishToStart;
	}
	public List<String> getStartToFinish() {
		return startToFinish;
	}
	public void setStartToFinish(List<String> startToFinish) {
		this.startToFinish = startToFinish;
	}
	
	@Override
	public String toString(){
		// The trailing newline puts each job on its own line when several are printed one after
		// another.
		String print = "buildJobId:"+this.buildJobId+", buildPlanId:"+this.buildPlanId+", itemId:"+this.itemId+", finishToStart:"+this.finishToStart+", startToFinish:"+this.startToFinish+"\n";
		return print;
		
	}
}
