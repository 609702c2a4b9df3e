/*
 * Reactivates a Box user. The inherited lookup finds the user named in the request, and the
 * inherited status update then sets that user to ACTIVE. Only a user who is found gives a SUCCESS
 * response.
 */
package org.dalvavo.connector.box.user;

import com.box.sdk.BoxUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.ResumeUserProvisioningConnectorResponse;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

@Component("resumeUserCommand")
public class ResumeUserCommandExecutor extends AbstractBoxConnectorCommand<UserConnectorObject, ResumeUserProvisioningConnectorResponse> {

    private static final Log log = LogFactory.getLog(ResumeUserCommandExecutor.class);

    @Override
    public ResumeUserProvisioningConnectorResponse perform(UserConnectorObject connectorObject) throws ConnectorException {
        ResumeUserProvisioningConnectorResponse response = new ResumeUserProvisioningConnectorResponse();
        BoxUser.Info info = findUser(connectorObject);
        if(info != null) {
            // The found info is passed along so the status change applies to the account the
            // lookup matched.
            updateStatus(connectorObject, info, BoxUser.Status.ACTIVE);
            response.setStatus(ResponseStatus.SUCCESS);
        } else {
            // A missing user is only logged, and the response goes back with no status set, so it
            // does not carry SUCCESS.
            log.warn(String.format("Cannot find a user: %s.", connectorObject.getIdentityValue()));
        }
        return response;
    }
}
