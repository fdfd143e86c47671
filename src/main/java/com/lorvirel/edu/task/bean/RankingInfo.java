/*
 * Serializable pair of a HuanId and a shell count, both kept as text; TaskRankingAdapter masks the
 * ID and shows the count unchanged.
 */
package com.lorvirel.edu.task.bean;

import java.io.Serializable;

public class RankingInfo implements Serializable {
	String huanId;
	String shellCount;

	public String getHuanId() {
		return huanId;
	}

	public void setHuanId(String huanId) {
		this.huanId = huanId;
	}

	public String getShellCount() {
		return shellCount;
	}

	public void setShellCount(String shellCount) {
		this.shellCount = shellCount;
	}

}
