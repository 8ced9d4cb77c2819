/*
 * Holds only the callback through which initialisation reports success or a failure message.
 */
package com.qq.gdt.action;

public class GDTAction {

	// 初始化结果回调
	public interface InitCallback {

		void onSuccess();

		void onFailure(String msg);
	}
}
