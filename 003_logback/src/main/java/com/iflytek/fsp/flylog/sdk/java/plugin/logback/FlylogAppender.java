/*
 * Turns each logback event into a RunLog record and hands it to the shared RunLogReporter
 * instance. The converters are static, so every instance of this appender shares them, and they
 * are started once when the class loads. Each append checks the global config and the appender's
 * started state, takes the class and line from the first caller frame, drops events from flylog
 * itself, then fills the remaining fields and reports the record.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.logback;

import ch.qos.logback.classic.pattern.LevelConverter;
import ch.qos.logback.classic.pattern.LoggerConverter;
import ch.qos.logback.classic.pattern.MessageConverter;
import ch.qos.logback.classic.pattern.RelativeTimeConverter;
import ch.qos.logback.classic.pattern.ThreadConverter;
import ch.qos.logback.classic.pattern.ThrowableProxyConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.RunLogReporter;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.model.RunLog;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.ConstParams;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.TraceIdUtils;

/**
 * @Description:    Run日志采集appender
 */
public class FlylogAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    /**
     * RelativeTime 转换器 即程序启动到现在经历的时间
     */
    public final static RelativeTimeConverter RELATIVE_TIME_CONVERTER = new RelativeTimeConverter();

    /**  Level 转换器 */
    public final static LevelConverter LEVEL_CONVERTER = new LevelConverter();

    /**  Thread转换器 */
    public final static ThreadConverter THREAD_CONVERTER = new ThreadConverter();

    /**  Logger名称转换器 */
    public final static LoggerConverter LOGGER_CONVERTER = new LoggerConverter();

    /**  Message转换器 */
    public final static MessageConverter MESSAGE_CONVERTER = new MessageConverter();

    /** Throwable转换器 */
    public final static ThrowableProxyConverter THROWABLE_PROXY_CONVERTER = new ThrowableProxyConverter();

    static {
        // 类加载时启动各转换器
        RELATIVE_TIME_CONVERTER.start();

        LEVEL_CONVERTER.start();

        THREAD_CONVERTER.start();

        LOGGER_CONVERTER.start();

        MESSAGE_CONVERTER.start();

        THROWABLE_PROXY_CONVERTER.start();
    }


    /**
     * 将日志事件转换为Run日志并上报
     */
    @Override
    protected void append(ILoggingEvent event) {
        // The global switch is checked before anything else, so a disabled config skips even the
        // caller-data lookup.
        if (!Config.getConfig().isEnabled()) {
            return;
        }
        if(isStarted()) {
            RunLog runLog = new RunLog();
            // 获取调用方堆栈，记录类名和行号
            StackTraceElement stackTraceElement = getLogTrace(event);
            // With no caller frame, the class name and line stay unset, and that unset class name
            // is what the ignore check below receives.
            if (stackTraceElement != null){
                runLog.setClassName(stackTraceElement.getClassName());
                runLog.setLine(stackTraceElement.getLineNumber());
            }
            // 忽略flylog自身产生的日志
            if (Utils.shouldIgnoreFlylog(runLog.getClassName())){
                // The filter runs before the converters, so ignored events cost no formatting
                // work.
                return;
            }
            // 时间毫秒转微秒
            runLog.setTimestamp(event.getTimeStamp() * 1000);
            // The relative time is measured from logback context start, not from this event's
            // timestamp.
            runLog.setRelative(RELATIVE_TIME_CONVERTER.convert(event));

            runLog.setLevel(LEVEL_CONVERTER.convert(event));
            runLog.setThread(THREAD_CONVERTER.convert(event));
            runLog.setLogger(LOGGER_CONVERTER.convert(event));

            runLog.setMessage(MESSAGE_CONVERTER.convert(event));
            runLog.setErrStack(THROWABLE_PROXY_CONVERTER.convert(event));

            // The type is fixed to "run", and the device field carries the Java version constant,
            // not any device data.
            runLog.setLogType("run");
            runLog.setDevice(ConstParams.JAVA_VERSION);
            // The trace id is read when append runs, not taken from the event.
            runLog.setTraceId(TraceIdUtils.getTraceId());

            // 上报数据
            RunLogReporter.getInstance().report(runLog);
        }
    }

    /**
     * 返回调用方堆栈的第一帧，没有时返回null
     */
    public StackTraceElement getLogTrace(ILoggingEvent event) {
        // Logback fills caller data on demand, and index 0 is the frame that made the logging
        // call.
        final StackTraceElement[] stackTraceElements = event.getCallerData();
        // An empty caller array gives null.
        if (stackTraceElements.length > 0) {
            return stackTraceElements[0];
        }
        return null;
    }
}
