package org.dalvavo.connector.core.base.commands;

import org.dalvavo.connector.core.base.exception.ConnectorException;

/**
 * A command that RabbitConfig runs by its bean name. The request type is read from the first type
 * argument of the subclass.
 */
public abstract class AbstractCommandExecutor<Request, Response> {

    public abstract Response perform(Request request) throws ConnectorException;
}
