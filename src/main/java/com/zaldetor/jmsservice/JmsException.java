package com.zaldetor.jmsservice;

/**
 * Exception class to handle all JMS send and receive exceptions
 *
 */
public class JmsException extends Exception {

    /**
     * serialVersionUID field
     */
    private static final long serialVersionUID = 1L;

    /**
     * JmsException constructor
     * @param message String
     */
    public JmsException(String message) {
        super(message);
    }

    /**
     * JmsException constructor
     * @param cause Throwable
     */
    public JmsException(Throwable cause) {
        super(cause);
    }

}
