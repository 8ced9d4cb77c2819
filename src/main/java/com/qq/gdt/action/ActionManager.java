/*
 * Holds the process-wide tracking state (application context, action set id, app key and a secret
 * key derived from it) and decides when to send activate and start events. initialize must succeed
 * first: it checks arguments, permissions and the calling site, derives the key, and registers
 * activity lifecycle callbacks bound to this manager. reportAppEvents compares elapsed times from
 * SessionStore against stored intervals, sends ACTIVATE_APP and START_APP requests, saves the time
 * on success, and passes HTTP errors to Dp3Reporter. The getters expose the stored fields to other
 * classes such as Dp3Reporter.
 */
package com.qq.gdt.action;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qq.gdt.action.c.Dp3Reporter;
import com.qq.gdt.action.c.RequestSender;
import com.qq.gdt.action.c.SyncRequestSender;
import com.qq.gdt.action.d.ApplicationChecker;
import com.qq.gdt.action.d.Crypto;
import com.qq.gdt.action.d.Logger;
import com.qq.gdt.action.d.PermissionChecker;
import com.qq.gdt.action.d.SessionStore;
import com.qq.gdt.action.d.StringUtil;

import java.util.Random;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionManager {

	// 单例
	private static volatile ActionManager instance;

	// context
	private volatile Context context;

	// 初始化状态
	private static volatile boolean initialized = false;

	// 用户行为集ID
	private volatile String actionSetId;

	// 应用密钥
	private volatile String appKey;

	// 通信密钥
	private volatile SecretKey secretKey;

	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two racing
	 * threads from each creating one.
	 */
	public static ActionManager getInstance() {
		if (instance == null) {
			synchronized (ActionManager.class) {
				if (instance == null) {
					instance = new ActionManager();
				}
			}
		}
		return instance;
	}

	private void callbackSuccess(GDTAction.InitCallback callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void callbackFailure(GDTAction.InitCallback callback, String msg) {
		if (callback != null) {
			callback.onFailure(msg);
		}
	}

	private void registerLifecycleCallbacks() {
		// Activity lifecycle callbacks exist only from API 14; below that nothing is registered
		// and init still succeeds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// If the application context is not an Application, only an error is logged and
			// initialization still completes without lifecycle tracking.
			if (context.getApplicationContext() instanceof Application) {
				((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks(this));
			} else {
				Logger.error("init方法传入的Context对象不是Application的实例，无法监测App的激活和启动状态");
			}
		}
	}

	private static boolean randomSample() {
		// nextInt(100) yields 0 to 99 and only the value 1 passes, so this returns true about once
		// in a hundred calls.
		return new Random().nextInt(100) == 1;
	}

	private void initSession() {
		SessionStore.initSessionId(context);
		Logger.debug("setSessionId:" + getSessionId());
	}

	public synchronized void initialize(Context context, String actionSetId, String appKey, GDTAction.InitCallback callback) {

		// initialized is static and set only at the very end, so a call that failed any check may
		// be retried, while a call after success returns without invoking the callback.
		if (initialized) {
			Logger.warn("GDTAction已经初始化过，不需要再次初始化");
			// 重复初始化不再作回调
			return;
		}

		// 参数校验
		if (context == null) {
			Logger.error("GDTAction初始化失败，init方法的context参数不能为null");
			callbackFailure(callback, "GDTAction初始化失败，init方法的context参数不能为null");
			return;
		}
		// The context and session are stored before the id and key checks, so they stay set even
		// when a later check fails.
		this.context = context.getApplicationContext();
		initSession();

		if (StringUtil.isEmpty(actionSetId)) {
			Logger.error("GDTAction初始化失败，init方法的userActionSetId参数不能为空");
			callbackFailure(callback, "GDTAction初始化失败，init方法的userActionSetId参数不能为空");
			return;
		}
		this.actionSetId = actionSetId;

		if (StringUtil.isEmpty(appKey)) {
			Logger.error("GDTAction初始化失败，init方法的appKey参数不能为空");
			callbackFailure(callback, "GDTAction初始化失败，init方法的appKey参数不能为空");
			return;
		}
		this.appKey = appKey;

		// 权限校验
		if (!PermissionChecker.hasPermissions(this.context)) {
			Logger.error("GDTAction初始化失败，请确保AndroidManifest.xml文件中添加了SDK需要的所有权限");
			callbackFailure(callback, "GDTAction初始化失败，请确保AndroidManifest.xml文件中添加了SDK需要的所有权限");
			return;
		}

		// The key is derived from appKey, which must already be stored; any exception aborts init
		// with initialized still false.
		try {
			// 通信密钥
			this.secretKey = Crypto.generateSecretKey(this.appKey);
		} catch (Exception ex) {
			Logger.error("GDTAction初始化失败，通信密钥生成错误，请联系广点通运营：" + ex.getMessage());
			callbackFailure(callback, "GDTAction初始化失败，通信密钥生成错误，请联系广点通运营：" + ex.getMessage());
			return;
		}

		// 必须在Application的onCreate中调用
		if (!ApplicationChecker.isCalledInOnCreate()) {
			Logger.error("GDTAction初始化失败，init方法必须在'android.app.Application'类的onCreate方法中调用！");
			callbackFailure(callback, "GDTAction初始化失败，init方法必须在'android.app.Application'类的onCreate方法中调用！");
			return;
		} else {
			// Registration happens only on this success path, and since initialized then blocks
			// re-entry, it happens at most once.
			registerLifecycleCallbacks();
		}

		// Set only after every check has passed.
		initialized = true;
		Logger.info("GDTAction初始化成功");
		callbackSuccess(callback);
	}

	public void reportAppEvents(boolean isSample, final JSONObject actionData, final JSONArray appEvents) {

		// All elapsed values are milliseconds since times kept by SessionStore; now is also what
		// the success callbacks save, so the stored time marks the decision, not the response.
		final long now = System.currentTimeMillis();
		long clientPause = now - SessionStore.getLastPauseTime(context);
		long clientActive = now - SessionStore.getLastActiveTime(context);
		long clientStart = now - SessionStore.getLastStartTime(context);
		long clientActivateInterval = SessionStore.getActivateInterval(context);
		long clientStartInterval = SessionStore.getStartInterval(context);

		// Example: with an activate interval of 1000, a pause 1500 ago and a start 800 ago,
		// clientStart is below the interval and no ACTIVATE_APP goes out. Start needs a pause
		// strictly longer than its interval, but activity exactly equal to it is enough.
		boolean shouldActivateApp = clientPause >= clientActivateInterval && clientStart >= clientActivateInterval;
		boolean shouldStartApp = clientPause > clientStartInterval && clientActive >= clientStartInterval;
		// audience_type 1 suppresses only the ACTIVATE_APP request; START_APP is still decided by
		// timing.
		final boolean externalDisabled = actionData != null && actionData.optInt("audience_type", 0) == 1;
		// In sample mode the stored timings are ignored: one random draw sets both flags, so
		// either both events go out or neither does.
		if (isSample) {
			shouldActivateApp = shouldStartApp = randomSample();
		}

		final long sendTime = System.currentTimeMillis();
		if (shouldActivateApp && !externalDisabled) {
			final ActionRequest request = new ActionRequest("ACTIVATE_APP", actionData);
			// Sampled requests use the synchronous sender with no listeners, so they never update
			// stored times or report errors.
			if (isSample) {
				SyncRequestSender.send(request);
			} else {
				RequestSender.send(request, new RequestSender.Listener() {
					@Override
					public void onSuccess() {
						// Saving only on success leaves the old time after a failed send, so a
						// later call may try again.
						SessionStore.setLastActivateTime(context, now);
					}

					@Override
					public void onFailure() {
					}
				}, new RequestSender.ErrorListener() {
					@Override
					public void onHttpError(int retCode, String retMsg, int httpStatusCode, String requestCgi, String hashImei) {
						// Both requests share the caller's appEvents array, and Dp3Reporter
						// appends to it, so entries from one report carry into the next.
						Dp3Reporter.reportDp3(appEvents, "ACTIVATE_APP", actionData, request.getTime(), sendTime, retCode, retMsg, httpStatusCode, hashImei, requestCgi);
					}

					@Override
					public void onException(String requestCgi, String hashImei) {
						Dp3Reporter.reportDp3Success(appEvents, "ACTIVATE_APP", actionData, request.getTime(), sendTime, hashImei, requestCgi);
					}
				});
			}
		}
		// Decided independently of the activate path; both requests may be sent in the same call.
		if (shouldStartApp) {
			final ActionRequest request = new ActionRequest("START_APP", actionData);
			if (isSample) {
				SyncRequestSender.send(request);
			} else {
				RequestSender.send(request, new RequestSender.Listener() {
					@Override
					public void onSuccess() {
						// This stored start time is what clientStart is measured from in the
						// activate check on later calls.
						SessionStore.setLastStartTime(context, now);
					}

					@Override
					public void onFailure() {
					}
				}, new RequestSender.ErrorListener() {
					@Override
					public void onHttpError(int retCode, String retMsg, int httpStatusCode, String requestCgi, String hashImei) {
						Dp3Reporter.reportDp3(appEvents, "START_APP", actionData, request.getTime(), sendTime, retCode, retMsg, httpStatusCode, hashImei, requestCgi);
					}

					@Override
					public void onException(String requestCgi, String hashImei) {
						Dp3Reporter.reportDp3Success(appEvents, "START_APP", actionData, request.getTime(), sendTime, hashImei, requestCgi);
					}
				});
			}
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public Context getContext() {
		return context;
	}

	public String getActionSetId() {
		return actionSetId;
	}

	public String getAppKey() {
		return appKey;
	}

	public SecretKey getSecretKey() {
		return secretKey;
	}

	/**
	 * Returns quietly when permissions are missing; otherwise always takes the sampled path with
	 * no action data and no event array.
	 */
	public void reportStartApp() {
		// 检查权限
		if (!PermissionChecker.hasPermissions(context, true)) {
			return;
		}
		reportAppEvents(true, null, null);
	}

	public void recordActiveTime() {
		// This is the time clientActive is measured from in the start check.
		SessionStore.setLastActiveTime(context, System.currentTimeMillis());
	}

	public String getSessionId() {
		return SessionStore.getSessionId(context);
	}
}
