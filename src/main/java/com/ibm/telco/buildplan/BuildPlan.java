/*
 * Holds a build plan's id, a list of job id strings and an order level string. Only this package
 * can construct it, and the job list and order level stay null until set.
 */
package com.ibm.telco.buildplan;

import java.util.List;

public class BuildPlan {
	String buildPlanId;
	List<String> jobs;
	String orderLevel;
	/**
	 * @return the orderLevel
	 */
	public String getOrderLevel() {
		return orderLevel;
	}

	/**
	 * @param orderLevel the orderLevel to set
	 */
	public void setOrderLevel(String orderLevel) {
		this.orderLevel = orderLevel;
	}

	BuildPlan(String buildPlanId)
	{
		this.buildPlanId = buildPlanId;
	}
	public String getBuildPlanId() {
		return buildPlanId;
	}
	public void setBuildPlanId(String buildPlanId) {
		this.buildPlanId = buildPlanId;
	}
	public List<String> getJobs() {
		return jobs;
	}
	public void setJobs(List<String> jobs) {
		this.jobs = jobs;
	}
	
}
