/*
 * Stand-in for the QQ SDK, which no registry serves: the callback for the result of a QQ
 * operation, as SharedUtil implements it.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
