// Stand-in for the WeChat SDK, written for this project (no registry serves it).
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat through IWXAPI.sendReq. */
public abstract class BaseReq {
}
