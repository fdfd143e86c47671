/*
 * Groups request parameter key names and, under Url, a root address and slash-prefixed endpoint
 * paths. All of them are non-final statics, so they can be reassigned at runtime.
 */
package com.lorvirel.edu.task.utils;

public class Param {
	public static class Key {
		public static String huanId = "huanId";
		public static String clientCode = "clientCode";	
		public static String taskId = "taskId";
	}

	public static class Url {

		public static String ROOT = "http://api.example/interface2";
		//任务列表
		public  static String QUERY_TASKLIST = "/tk_queryTaskList.ws"; 
		//排行榜
		public  static String SHELL_RANKING = "/tk_queryShell.ws"; 
		//签到
		public  static String  SIGN_IN = "/tk_saveSignin.ws";
	}

}
