/*
 * Plain Serializable record, with public fields, for one class category.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;

/**
 * 课程分类信息
 */
public class ClassInfo implements Serializable {
	public String id;
	public String name;
	public String poster;
	public String keyid;
}
