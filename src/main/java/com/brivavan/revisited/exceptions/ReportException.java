/*
 * Unchecked exception that postReport throws for an unsuccessful HTTP response and catches itself.
 */
package com.brivavan.revisited.exceptions;

@SuppressWarnings ( "serial" )
public class ReportException extends RuntimeException {

    public ReportException ( String message, Throwable cause ) {
        super(message, cause);
    }


    public ReportException ( String message ) {
        super(message);
    }
}
