package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

/**
 * 作为Client时，与Server沟通时，server回复过来的response信息
 * 提供接口，以便调用者将response的相关信息写入到span中去。
 */
public interface ClientResponseAdapter {

    /**
     * 返回状态. 例如：http的响应代码
     */
    String getResultStatus();

    /**
     * 出错信息
     */
    String getError();

    /**
     * 错误堆栈
     */
    String getErrorStack();
}
