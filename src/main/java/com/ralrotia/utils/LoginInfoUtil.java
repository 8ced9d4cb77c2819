/*
 * Applies server JSON responses to locally stored settings. checkUrlToPopwindow sets the floating
 * window's entry URLs and its on/off switch, and checkTimeToPopwindow uses timestamps to decide
 * which entries show a tip; an empty URL clears the tip that the time check may have set. The
 * other methods store the personal-center code and links, the WeChat OAuth tokens and the OAuth
 * nickname. Each method throws JSONException when its input does not parse.
 */
package com.ralrotia.utils;

import android.content.Context;

import com.ralrotia.core.ConfigStore;
import com.ralrotia.floatView.FloatViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoUtil {

	/**
	 * 根据返回的链接设置悬浮窗各入口是否可用
	 */
	public static void checkUrlToPopwindow(String json, Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// Only keys listed in ConfigStore.floatUrlMap are examined. A key that is absent or JSON
		// null leaves its earlier setting untouched.
		for (String key : ConfigStore.floatUrlMap.keySet()) {
			if (!jsonObj.isNull(key)) {
				String value = jsonObj.getString(key);
				if ("uurl".equals(key)) {
					ConfigStore.uurl = value;
					// An empty URL disables the entry and clears its tip. A non-empty URL enables
					// the entry but leaves the tip to checkTimeToPopwindow.
					if ("".equals(value)) {
						FloatViewUtil.setUurlEnabled(context, false);
						FloatViewUtil.setUurlTip(context, false);
					} else {
						FloatViewUtil.setUurlEnabled(context, true);
					}
				}
				if ("curl".equals(key)) {
					ConfigStore.curl = value;
					if ("".equals(value)) {
						FloatViewUtil.setCurlEnabled(context, false);
						FloatViewUtil.setCurlTip(context, false);
					} else {
						FloatViewUtil.setCurlEnabled(context, true);
					}
				}
				if ("burl".equals(key)) {
					ConfigStore.burl = value;
					if ("".equals(value)) {
						FloatViewUtil.setBurlEnabled(context, false);
						FloatViewUtil.setBurlTip(context, false);
					} else {
						FloatViewUtil.setBurlEnabled(context, true);
					}
				}
				if ("gurl".equals(key)) {
					ConfigStore.gurl = value;
					if ("".equals(value)) {
						FloatViewUtil.setGurlEnabled(context, false);
						FloatViewUtil.setGurlTip(context, false);
					} else {
						FloatViewUtil.setGurlEnabled(context, true);
					}
				}
				if ("surl".equals(key)) {
					ConfigStore.surl = value;
					// Unlike the other entries, this URL is also passed to ConfigStore.updateSurl.
					ConfigStore.updateSurl(context, value);
					if ("".equals(value)) {
						FloatViewUtil.setSurlEnabled(context, false);
						FloatViewUtil.setSurlTip(context, false);
					} else {
						FloatViewUtil.setSurlEnabled(context, true);
					}
				}
				if ("switch".equals(key)) {
					ConfigStore.floatSwitch = value;
					// Only "0" turns the floating window off; any other value, including an empty
					// one, turns it on.
					if ("0".equals(value)) {
						FloatViewUtil.setFloatSwitch(context, false);
					} else {
						FloatViewUtil.setFloatSwitch(context, true);
					}
				}
			}
		}
	}

	/**
	 * 根据返回的时间值判断悬浮窗各入口是否显示提示
	 */
	public static void checkTimeToPopwindow(String json, Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// All five values are read before any setting changes, so a missing key throws and leaves
		// every tip as it was.
		String userCenterValue = jsonObj.getString("ru");
		String customerValue = jsonObj.getString("rc");
		String giftValue = jsonObj.getString("rg");
		String vipCustomerValue = jsonObj.getString("rs");
		String bbsValue = jsonObj.getString("rb");

		// For each entry, "0" hides the tip without storing the time. A new time shows the tip and
		// resets its read flag, while the same time shows the tip only until it is read. Example:
		// with stored time 100 marked read, a server value of 200 turns the tip on, sets read to
		// false and stores 200; a later 200 keeps the tip on until it is marked read.
		if (!"0".equals(userCenterValue)) {
			if (!userCenterValue.equals(FloatViewUtil.getUurlTime(context))) {
				FloatViewUtil.setUurlTip(context, true);
				if (FloatViewUtil.isUurlTipRead(context)) {
					FloatViewUtil.setUurlTipRead(context, false);
				}
			} else {
				if (FloatViewUtil.isUurlTipRead(context)) {
					FloatViewUtil.setUurlTip(context, false);
				} else {
					FloatViewUtil.setUurlTip(context, true);
				}
			}
			FloatViewUtil.setUurlTime(context, userCenterValue);
		} else {
			FloatViewUtil.setUurlTip(context, false);
		}
		// Same rule for rc and the curl tip.
		if (!"0".equals(customerValue)) {
			if (!customerValue.equals(FloatViewUtil.getCurlTime(context))) {
				FloatViewUtil.setCurlTip(context, true);
				if (FloatViewUtil.isCurlTipRead(context)) {
					FloatViewUtil.setCurlTipRead(context, false);
				}
			} else {
				if (FloatViewUtil.isCurlTipRead(context)) {
					FloatViewUtil.setCurlTip(context, false);
				} else {
					FloatViewUtil.setCurlTip(context, true);
				}
			}
			FloatViewUtil.setCurlTime(context, customerValue);
		} else {
			FloatViewUtil.setCurlTip(context, false);
		}
		// Same rule for rg and the gurl tip.
		if (!"0".equals(giftValue)) {
			if (!giftValue.equals(FloatViewUtil.getGurlTime(context))) {
				FloatViewUtil.setGurlTip(context, true);
				if (FloatViewUtil.isGurlTipRead(context)) {
					FloatViewUtil.setGurlTipRead(context, false);
				}

			} else {
				if (FloatViewUtil.isGurlTipRead(context)) {
					FloatViewUtil.setGurlTip(context, false);
				} else {
					FloatViewUtil.setGurlTip(context, true);
				}
			}
			FloatViewUtil.setGurlTime(context, giftValue);
		} else {
			FloatViewUtil.setGurlTip(context, false);
		}
		// Same rule for rs and the surl tip.
		if (!"0".equals(vipCustomerValue)) {
			if (!vipCustomerValue.equals(FloatViewUtil.getSurlTime(context))) {
				FloatViewUtil.setSurlTip(context, true);
				if (FloatViewUtil.isSurlTipRead(context)) {
					FloatViewUtil.setSurlTipRead(context, false);
				}

			} else {
				if (FloatViewUtil.isSurlTipRead(context)) {
					FloatViewUtil.setSurlTip(context, false);
				} else {
					FloatViewUtil.setSurlTip(context, true);
				}
			}
			FloatViewUtil.setSurlTime(context, vipCustomerValue);
		} else {
			FloatViewUtil.setSurlTip(context, false);
		}

		// Same rule for rb and the burl tip.
		if (!"0".equals(bbsValue)) {
			if (!bbsValue.equals(FloatViewUtil.getBurlTime(context))) {
				FloatViewUtil.setBurlTip(context, true);
				if (FloatViewUtil.isBurlTipRead(context)) {
					FloatViewUtil.setBurlTipRead(context, false);
				}
			} else {
				if (FloatViewUtil.isBurlTipRead(context)) {
					FloatViewUtil.setBurlTip(context, false);
				} else {
					FloatViewUtil.setBurlTip(context, true);
				}
			}
			FloatViewUtil.setBurlTime(context, bbsValue);
		} else {
			FloatViewUtil.setBurlTip(context, false);
		}
	}

	public static void checkPersonalName(String json, Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// All three keys are read before anything is stored, so a missing key changes nothing.
		String code = jsonObj.getString("code");
		String url = jsonObj.getString("url");
		String pay = jsonObj.getString("durl");
		PersonalUtil.setPersonalCode(context, code);
		PersonalUtil.setPersonalUrl(context, url);
		PersonalUtil.setPersonalDurl(context, pay);
		// 清空个人中心支付码
		PersonalUtil.setPersonalPayCode(context, "");
	}

	public static void setWeChatToken(String json, Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		if (jsonObj.has("ext")) {
			// ext holds a JSON object encoded as a string, so it is parsed a second time; without
			// ext nothing is stored.
			JSONObject extObj = new JSONObject(jsonObj.getString("ext"));
			// If a later key is missing, the tokens set before it stay stored when the exception
			// is thrown.
			Util.setOauthAccessToken(context, extObj.getString("access_token"));
			Util.setOauthRefreshToken(context, extObj.getString("refresh_token"));
			Util.setOauthOpenID(context, extObj.getString("openid"));
		}
	}

	public static void setOauthNickName(String json, Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// Throws when pnick is missing.
		Util.setOauthNickName(context, jsonObj.getString("pnick"));
	}
}
