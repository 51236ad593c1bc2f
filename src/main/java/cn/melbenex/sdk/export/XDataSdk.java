/*
 * Static entry point exposing the version constants and handing out the shared SdkCore as
 * IXDataSdk.
 */
package cn.melbenex.sdk.export;

import cn.melbenex.sdk.core.SdkCore;

public class XDataSdk {

	public static final String VERSION = "2.0.26";
	public static final String BUILD = String.valueOf(240531093840L);

	/**
	 * 取得sdk实例
	 *
	 * @return sdk实例
	 */
	public static IXDataSdk getInstance() {
		return SdkCore.getInstance();
	}
}
