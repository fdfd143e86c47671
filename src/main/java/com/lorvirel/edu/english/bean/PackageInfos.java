/*
 * Serializable wrapper that holds a list of PackageInfo in its info field.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 产品包列表
 */
public class PackageInfos implements Serializable {
	public List<PackageInfo> info;
}
