package com.qq.gdt.action.c;

import com.qq.gdt.action.ActionRequest;
import com.qq.gdt.action.d.DeviceInfo;
import com.qq.gdt.action.d.Logger;

/**
 * The same post as RequestSender, waited for and with no listeners.
 */
public class SyncRequestSender {

	public static void send(ActionRequest request) {
		try {
			// The answer is never read; closing the body only releases the stream.
			RequestSender.build(request, DeviceInfo.getHashImei()).execute().getBody().close();
		} catch (Exception ex) {
			Logger.debug("同步上报行为时发生错误：" + ex.getMessage());
		}
	}
}
