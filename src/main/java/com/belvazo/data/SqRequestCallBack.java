/*
 * Adds nothing to HttpRequestCallBack; it gives that callback type a name in this package.
 */
package com.belvazo.data;

import com.sdk.sq.net.HttpRequestCallBack;

public interface SqRequestCallBack extends HttpRequestCallBack {
}
