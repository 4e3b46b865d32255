/*
 * Stand-in for the gateway platform's service exception: unchecked, with a message and a cause.
 */
package kd.ebg.egf.common.exception;

public class EBServiceException extends RuntimeException {

    public EBServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
