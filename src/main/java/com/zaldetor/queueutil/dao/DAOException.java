package com.zaldetor.queueutil.dao;

/**
 * Exception class to handle all queue DAO exceptions
 *
 */
public class DAOException extends Exception {

    /**
     * serialVersionUID field
     */
    private static final long serialVersionUID = 1L;

    /**
     * DAOException constructor
     * @param message String
     */
    public DAOException(String message) {
        super(message);
    }

    /**
     * DAOException constructor
     * @param cause Throwable
     */
    public DAOException(Throwable cause) {
        super(cause);
    }

}
