/*
 * Channel pricing, parsed by fastjson in FragmentOrder, which only uses it when month_price is
 * non-empty.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;

/**
 * 包月资费信息
 */
public class ChannelInfo implements Serializable {
	public String month_price;
	public String class_name;
	public String class_key_id;

	public String getClass_key_id() {
		return class_key_id;
	}
}
