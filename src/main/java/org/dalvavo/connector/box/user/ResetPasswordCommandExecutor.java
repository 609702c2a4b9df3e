/*
 * Answers a password-reset request with a SUCCESS status, without reading the request or making
 * any call to Box.
 */
package org.dalvavo.connector.box.user;

import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.ResetPasswordUserProvisioningConnectorResponse;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

/**
 * Registered as the Spring bean resetPasswordUserCommand.
 */
@Component("resetPasswordUserCommand")
public class ResetPasswordCommandExecutor  extends AbstractBoxConnectorCommand<UserConnectorObject, ResetPasswordUserProvisioningConnectorResponse>  {

    @Override
    public ResetPasswordUserProvisioningConnectorResponse perform(UserConnectorObject connectorObject) throws ConnectorException {
        ResetPasswordUserProvisioningConnectorResponse response = new ResetPasswordUserProvisioningConnectorResponse();
        // SUCCESS is set unconditionally, so callers get the same answer whatever user or data the
        // request carries.
        response.setStatus(ResponseStatus.SUCCESS);
        return response;
    }
}
