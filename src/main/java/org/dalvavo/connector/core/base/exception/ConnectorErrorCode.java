/*
 * Codes sent in a failed reply's errorCode; RabbitConfig leaves it null for other exceptions.
 */
package org.dalvavo.connector.core.base.exception;

public enum ConnectorErrorCode {
    INVALID_CONFIGURATION,
    OPERATION_NOT_SUPPORTED,
    TEST_CONNECTION_ERROR
}
