/*
 * Stand-in for the ERDS resolving framework's exception, which no package registry serves. It
 * holds only the members that this project calls.
 */
package eu.europeanaconnect.erds;

/**
 * Thrown when a request can not be resolved.
 */
public class ResolverException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Why a request could not be resolved.
     */
    public enum ResolverExceptionCode {
        INVALID_IDENTIFIER,
        IO_ERROR
    }

    private final ResolverExceptionCode code;

    public ResolverException(String message, ResolverExceptionCode code) {
        super(message);
        this.code = code;
    }

    public ResolverException(String message, ResolverExceptionCode code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ResolverExceptionCode getCode() {
        return code;
    }
}
