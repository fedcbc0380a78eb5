/*
 * Wraps each public RedisOperations method in a trace span: the tracer opens the span before the
 * call, records any thrown Exception, and closes the span afterwards.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.spring.redis;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <b>功能描述</b> redisTemplate的拦截器
 * <p>
 * <b>使用示例</b>
 * <pre>
 *  RedisTemplateAop redisTemplateAop;
 * 	Object redisTemplateAop.doAround(ProceedingJoinPoint joinPoint)
 * </pre>
 *
 */
@Aspect
@Component
public class RedisTemplateAop {

	@Autowired
	private RedisTemplateTracer redisTemplateTracer;

	@Around("execution(public * org.springframework.data.redis.core.RedisOperations.*(..))")
	public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
		Object proceed = null;
		try {
			redisTemplateTracer.before(joinPoint);
			proceed = joinPoint.proceed();
		} catch (Exception e) {
			redisTemplateTracer.afterThrowing(e);
			throw e;
		} finally {
			// In finally so the span is closed on both normal return and failure.
			redisTemplateTracer.after();
		}
		return proceed;
	}

}
