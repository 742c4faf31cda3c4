/*
 * Stand-in for the QQ SDK, which no registry serves: the error passed to IUiListener.onError.
 * The app reads none of its contents.
 */
package com.tencent.tauth;

public class UiError {
}
