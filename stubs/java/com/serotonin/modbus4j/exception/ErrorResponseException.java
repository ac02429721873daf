/*
 * Stand-in for the Modbus library com.serotonin.modbus4j, which no registry here serves: a small
 * replacement over j2mod with only the members the program calls.
 */
package com.serotonin.modbus4j.exception;

public class ErrorResponseException extends Exception {
    /**
     * Only wraps a cause here, whereas modbus4j's class holds the request and the error response.
     */
    public ErrorResponseException(Throwable cause) {
        super(cause);
    }
}
