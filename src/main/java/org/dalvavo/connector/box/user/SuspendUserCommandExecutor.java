/*
 * Deactivates a Box user. The inherited lookup finds the user named in the request, and the
 * inherited status update then sets that user to INACTIVE. Only a user who is found gives a
 * SUCCESS response, and the flow mirrors the resume command with the opposite status.
 */
package org.dalvavo.connector.box.user;

import com.box.sdk.BoxUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.SuspendUserProvisioningConnectorResponse;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

@Component("suspendUserCommand")
public class SuspendUserCommandExecutor extends AbstractBoxConnectorCommand<UserConnectorObject, SuspendUserProvisioningConnectorResponse> {

    private static final Log log = LogFactory.getLog(SuspendUserCommandExecutor.class);

    @Override
    public SuspendUserProvisioningConnectorResponse perform(UserConnectorObject connectorObject) throws ConnectorException {
        SuspendUserProvisioningConnectorResponse response = new SuspendUserProvisioningConnectorResponse();
        BoxUser.Info info = findUser(connectorObject);
        if(info != null) {
            updateStatus(connectorObject, info, BoxUser.Status.INACTIVE);
            response.setStatus(ResponseStatus.SUCCESS);
        } else {
            // A missing user is only logged, and the response goes back with no status set, so it
            // never reads SUCCESS.
            log.warn(String.format("Cannot find a user: %s.", connectorObject.getIdentityValue()));
        }
        return response;
    }
}
