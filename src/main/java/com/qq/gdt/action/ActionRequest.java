package com.qq.gdt.action;

import org.json.JSONObject;

/**
 * One user action with the time it was logged.
 */
public class ActionRequest {

	// 行为类型
	private final String actionType;

	// 行为参数
	private final JSONObject actionData;

	// 记录时间
	private final long time = System.currentTimeMillis();

	/**
	 * time is fixed when the object is built, not when it is sent.
	 */
	public ActionRequest(String actionType, JSONObject actionData) {
		this.actionType = actionType;
		this.actionData = actionData;
	}

	public String getActionType() {
		return actionType;
	}

	public JSONObject getActionData() {
		return actionData;
	}

	public long getTime() {
		return time;
	}
}
