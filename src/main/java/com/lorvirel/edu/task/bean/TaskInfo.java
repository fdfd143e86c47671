/*
 * Serializable bean with a getter and a setter for each of its ten package-private String fields.
 * Code outside this package can only read or fill it through those accessors. No field is parsed
 * or checked, so an absent value stays null and every count is held exactly as received.
 */
package com.lorvirel.edu.task.bean;

import java.io.Serializable;

/**
 * One task of the task list, named as the server's JSON; counts are kept as Strings and shown as
 * they are.
 */
public class TaskInfo implements Serializable {
	String id;
	String name;
	String nature;
	String rewardcount;
	String summary;
	String model;
	String signintotal;
	/**
	 * Not the same as finishedtimes below; the two differ only by "ed", and each has its own
	 * accessors.
	 */
	String finishtimes;
	String finishedtimes;
	/**
	 * Held as a String like the other fields, with no allowed values enforced here.
	 */
	String taskStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getRewardcount() {
		return rewardcount;
	}

	public void setRewardcount(String rewardcount) {
		this.rewardcount = rewardcount;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSignintotal() {
		return signintotal;
	}

	public void setSignintotal(String signintotal) {
		this.signintotal = signintotal;
	}

	public String getFinishtimes() {
		return finishtimes;
	}

	public void setFinishtimes(String finishtimes) {
		this.finishtimes = finishtimes;
	}

	public String getFinishedtimes() {
		return finishedtimes;
	}

	public void setFinishedtimes(String finishedtimes) {
		this.finishedtimes = finishedtimes;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

}
