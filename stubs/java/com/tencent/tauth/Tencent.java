/*
 * Stand-in for the QQ SDK, which no registry serves: the QQ client. The app only declares a
 * field of this type and never sets or calls it.
 */
package com.tencent.tauth;

public class Tencent {
}
