/*
 * Answers a login request with a FAILURE status every time, without reading the request or making
 * any call to Box.
 */
package org.dalvavo.connector.box.user;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.LoginUserProvisioningConnectorResponse;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

/**
 * Registered as the Spring bean loginUserCommand.
 */
@Component("loginUserCommand")
public class LoginUserCommandExecutor extends AbstractBoxConnectorCommand<UserConnectorObject, LoginUserProvisioningConnectorResponse>  {
    private static final Log log = LogFactory.getLog(LoginUserCommandExecutor.class);

    @Override
    public LoginUserProvisioningConnectorResponse perform(UserConnectorObject request) throws ConnectorException {
        LoginUserProvisioningConnectorResponse response = new LoginUserProvisioningConnectorResponse();
        // FAILURE is set unconditionally, so no request sent to this command can report success,
        // whatever user it names.
        response.setStatus(ResponseStatus.FAILURE);
        return response;
    }
}
