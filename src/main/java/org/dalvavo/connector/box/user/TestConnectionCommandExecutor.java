/*
 * Checks that the Box connection described by a request's metadata works, by fetching the current
 * user through it. The response is returned only when that user and its info are present.
 * Otherwise a ConnectorException with the test-connection error code is thrown, and any exception
 * from building the connection or fetching the user also leaves the method.
 */
package org.dalvavo.connector.box.user;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.TestProvisioningConnectorResponse;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.box.base.ConnectionFactory;
import org.dalvavo.connector.core.base.exception.ConnectorErrorCode;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

@Component("testConnectionCommand")
public class TestConnectionCommandExecutor   extends AbstractBoxConnectorCommand<UserConnectorObject, TestProvisioningConnectorResponse>  {

    private static final Log log = LogFactory.getLog(TestConnectionCommandExecutor.class);

    @Override
    public TestProvisioningConnectorResponse perform(UserConnectorObject connectorObject) throws ConnectorException {
        TestProvisioningConnectorResponse response = new TestProvisioningConnectorResponse();
        // Safe to set before the check because every failing path leaves by throwing, so a
        // returned response always means success.
        response.setStatus(ResponseStatus.SUCCESS);

        BoxAPIConnection api = ConnectionFactory.getConnection(connectorObject.getMetaData());
        BoxUser user = BoxUser.getCurrentUser(api);
        if(user != null && user.getInfo() != null) {
            // The guard means the info is turned into a string only when debug logging is on.
            if(log.isDebugEnabled()) {
                log.debug(user.getInfo().toString());
            }
        } else {
            throw new ConnectorException(ConnectorErrorCode.TEST_CONNECTION_ERROR,
                    new Exception("Cannot get info about current user."));
        }
        return response;
    }
}
