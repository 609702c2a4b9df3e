package org.dalvavo.api.connector;

import lombok.Data;

import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.core.base.exception.ConnectorErrorCode;

/**
 * The answer of a command. errorCode and errorMessage are set only when the command failed with
 * an exception.
 */
@Data
public abstract class AbstractConnectorResponse {
    private ResponseStatus status;
    private ConnectorErrorCode errorCode;
    private String errorMessage;
}
