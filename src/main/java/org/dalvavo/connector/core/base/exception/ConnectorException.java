package org.dalvavo.connector.core.base.exception;

import lombok.Getter;

/**
 * Carries the cause's message, so that the answer to the request tells what went wrong.
 */
@Getter
public class ConnectorException extends Exception {
    private final ConnectorErrorCode errorCode;

    public ConnectorException(ConnectorErrorCode errorCode, Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = errorCode;
    }
}
