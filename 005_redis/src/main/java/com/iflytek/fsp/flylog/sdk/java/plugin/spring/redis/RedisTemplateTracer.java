/*
 * Traces a Redis template call as a client span of type "redis". The span is named after the
 * invoked method, the arguments are stored as a JSON parameter list, and client-sent is marked
 * with the template's host and port. On failure the error message and stack are attached. The span
 * is then marked received, or dropped if the interceptor registered for "plugin.spring.redis"
 * rejects it. All span calls are skipped when no ClientTracer is injected. The ip and port fields
 * are shared by all calls and come from the first template seen with a recognized factory.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.spring.redis;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.PluginInterceptor;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.SpanInterceptor;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.ClientTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.connection.jredis.JredisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.srp.SrpConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisTemplateTracer {

	@Value("#{brave.clientTracer()}")
	private ClientTracer clientTracer;

	/**
	 * Stays null while the factory is none of the four handled types, so lookup repeats on every
	 * call and the address carries a null ip and port 0.
	 */
	private String ip = null;
	private int port;

	public void before(JoinPoint joinPoint) {
		String methodName = joinPoint.getSignature().getName();
		Object[] objects = joinPoint.getArgs();
		RedisTemplate<?, ?> template = (RedisTemplate<?, ?>) joinPoint.getTarget();
		// Runs before the tracer check, so the address is cached even when tracing is off.
		getHostAndPort(template);
		if (clientTracer != null) {
			clientTracer.startNewSpan(methodName);
			clientTracer.submitType("redis");
			beginTrace(objects);
		}
	}

	// The address is resolved once and then reused from the cached fields; synchronized, so that no
	// thread sees the ip before its port
	private synchronized void getHostAndPort(RedisTemplate<?, ?> clusterTemplate) {
		if (ip != null) {
			return;
		}
		RedisConnectionFactory rcf = clusterTemplate.getConnectionFactory();
		if (rcf instanceof JedisConnectionFactory) {
			JedisConnectionFactory jedisConnectionFactory = (JedisConnectionFactory) rcf;
			ip = jedisConnectionFactory.getHostName();
			port = jedisConnectionFactory.getPort();
		} else if (rcf instanceof JredisConnectionFactory) {
			JredisConnectionFactory jredisConnectionFactory = (JredisConnectionFactory) rcf;
			ip = jredisConnectionFactory.getHostName();
			port = jredisConnectionFactory.getPort();
		} else if (rcf instanceof LettuceConnectionFactory) {
			LettuceConnectionFactory lettuceConnectionFactory = (LettuceConnectionFactory) rcf;
			ip = lettuceConnectionFactory.getHostName();
			port = lettuceConnectionFactory.getPort();
		} else if (rcf instanceof SrpConnectionFactory) {
			SrpConnectionFactory srpConnectionFactory = (SrpConnectionFactory) rcf;
			ip = srpConnectionFactory.getHostName();
			port = srpConnectionFactory.getPort();
		}
	}

	public void beginTrace(Object[] objects) {
		try {
			List<Object> param = new ArrayList<>();
			// byte[] arguments are skipped; others are serialized and truncated
			for (Object object : objects) {
				if(!(object instanceof byte[])){
					String objectStr = StringUtil.toJson(object);
					// A 25,000-character serialized argument keeps only its first 10,000
					// characters.
					if(objectStr.length() > 10000){
						objectStr = objectStr.substring(0,10000);
					}
					param.add(objectStr);
				}
			}
			clientTracer.submitParam(StringUtil.toJson(param));
		} finally {
			// In finally so client-sent is marked even when serializing an argument throws.
			clientTracer.setClientSent(new Address("redis", Config.getConfig().getPlatform(), ip, port, "third"));
		}
	}

	public void endTrace() {
		SpanInterceptor spanInterceptor = PluginInterceptor.getInterceptor("plugin.spring.redis");
		if(spanInterceptor != null){
			// The interceptor decides whether the span is kept. A false result clears the current
			// span instead of marking it received.
			boolean result = spanInterceptor.intercept(clientTracer.currentSpan().get());
			if(result){
				clientTracer.setClientReceived();
			}else{
				clientTracer.currentSpan().setCurrentSpan(null);
			}
		}else{
			clientTracer.setClientReceived();
		}
	}

	/**
	 * Called from the aspect's finally block, so it follows both success and failure paths.
	 */
	public void after() {
		if (clientTracer != null) {
			endTrace();
		}
	}

	public void afterThrowing(Throwable e) {
		if (clientTracer != null) {
			// Only the message and stack string are stored, and the message may be null for
			// exceptions created without one.
			clientTracer.submitError(e.getMessage());
			clientTracer.submitErrorStack(Utils.getErrorStack(e));
		}
	}

	public ClientTracer getClientTracer() {
		return clientTracer;
	}

	public void setClientTracer(ClientTracer clientTracer) {
		this.clientTracer = clientTracer;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
