/*
 * Deletes a user account in Box. The inherited lookup finds the user's info, a connection is built
 * from the request's metadata, and the user is deleted by the ID the lookup returned. A user who
 * cannot be found is only logged as a warning, and the response reports SUCCESS either way.
 */
package org.dalvavo.connector.box.user;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.DeleteUserProvisioningConnectorResponse;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.box.base.ConnectionFactory;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

/**
 * Registered as the Spring bean deleteUserCommand.
 */
@Component("deleteUserCommand")
public class DeleteUserCommandExecutor  extends AbstractBoxConnectorCommand<UserConnectorObject, DeleteUserProvisioningConnectorResponse> {

    private static final Log log = LogFactory.getLog(DeleteUserCommandExecutor.class);

    @Override
    public DeleteUserProvisioningConnectorResponse perform(UserConnectorObject connectorObject) throws ConnectorException {
        DeleteUserProvisioningConnectorResponse response = new DeleteUserProvisioningConnectorResponse();
        BoxUser.Info info = findUser(connectorObject);
        if(info != null) {
            BoxAPIConnection api = ConnectionFactory.getConnection(connectorObject.getMetaData());
            // The handle is built from the ID that the lookup matched, so the delete targets that
            // exact account.
            BoxUser user = new BoxUser(api, info.getID());
            user.delete(true, true);
        } else {
            log.warn(String.format("Cannot find user: %s", connectorObject.getIdentityValue()));
        }
        // Reached from both branches, so a user who does not exist still gives a SUCCESS response.
        response.setStatus(ResponseStatus.SUCCESS);
        return response;
    }
}
