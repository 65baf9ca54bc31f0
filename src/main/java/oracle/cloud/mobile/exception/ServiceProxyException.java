package oracle.cloud.mobile.exception;

/**
 * The error handed to a service proxy's callbacks when a request fails. It wraps the exception
 * that caused the failure.
 */
public class ServiceProxyException extends Exception {

    public ServiceProxyException(Exception cause) {
        super(cause);
    }
}
