/*
 * Wraps every method carrying the LogExecution annotation in one around advice that logs at info
 * level before and after proceeding, timing the call in wall-clock milliseconds.
 */
package ilib.server.logging;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

/**
 * Logs each call of a method annotated with LogExecution: its arguments, and its duration or the
 * exception it ended with.
 */
@Aspect
@Component
public class LogExecutionAspect {

	private static final Logger log = LogManager.getLogger(LogExecutionAspect.class);

	@Around("@annotation(ilib.server.logging.LogExecution)")
	public Object logExecution(ProceedingJoinPoint joinPoint) throws Throwable {
		String method = joinPoint.getSignature().toShortString();
		// Arrays.toString writes each argument's toString output into this line.
		log.info("Called " + method + " with " + Arrays.toString(joinPoint.getArgs()));
		long start = System.currentTimeMillis();
		try {
			// The target runs exactly once; its return value is passed back unchanged.
			Object result = joinPoint.proceed();
			log.info(method + " finished after " + (System.currentTimeMillis() - start) + " ms");
			return result;
		} catch (Throwable throwable) {
			log.info(method + " failed after " + (System.currentTimeMillis() - start) + " ms: " + throwable);
			// The original Throwable is rethrown as it is, so callers see the same exception type
			// as without the aspect.
			throw throwable;
		}
	}
}
