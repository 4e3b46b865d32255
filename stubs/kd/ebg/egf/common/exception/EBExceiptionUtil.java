/*
 * Stand-in for the gateway platform's exception factory.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }
}
