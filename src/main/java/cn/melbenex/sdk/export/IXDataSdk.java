package cn.melbenex.sdk.export;

/**
 * sdk接口
 */
public interface IXDataSdk {
}
