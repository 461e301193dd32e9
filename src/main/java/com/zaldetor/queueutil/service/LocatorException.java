package com.zaldetor.queueutil.service;

/**
 * Exception class to handle all Locator service exceptions
 *
 * 
 */
public class LocatorException extends Exception {

    /**
     * serialVersionUID field
     */
    private static final long serialVersionUID = 3015051450693281009L;

    /**
     * LocatorException constructor
     */
    public LocatorException() {
        super();
    }

    /**
     * LocatorException constructor
     * @param cause Throwable
     */
    public LocatorException(Throwable cause) {
        // Wrapping the cause keeps the original failure reachable through getCause(), so callers
        // see why a locator failed.
        super(cause);
    }

    /**
     * LocatorException constructor
     * @param message String
     */
    public LocatorException(String message) {
        super(message);
    }
    
    /**
     * LocatorException constructor
     * @param message String
     * @param cause Throwable
     */
    public LocatorException(String message,Throwable cause) {
        super(message,cause);
    }

}
