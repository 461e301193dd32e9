package com.zaldetor.common.exception;

/**
 * Exception class to handle all service exceptions
 *
 */
public class ServiceException extends Exception {

    /**
     * serialVersionUID field
     */
    private static final long serialVersionUID = 1L;

    /**
     * ServiceException constructor
     * @param message String
     */
    public ServiceException(String message) {
        super(message);
    }

    /**
     * ServiceException constructor
     * @param cause Throwable
     */
    public ServiceException(Throwable cause) {
        super(cause);
    }

}
