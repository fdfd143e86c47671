package com.lorvirel.edu.task.bean;

import java.io.Serializable;

/**
 * The summary that comes with the ranking: HTML text and the path of its poster.
 */
public class SummaryInfo implements Serializable {
	/**
	 * Package-private fields; from outside this package use the setters and getters.
	 */
	String summary;
	String poster;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

}
