/*
 * Answers a search request with a new, empty response. It reads nothing from the request, sets no
 * status and makes no call to Box.
 */
package org.dalvavo.connector.box.user;

import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.SearchUserProvisioningConnectorResponse;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

/**
 * Registered as the Spring bean searchUserCommand.
 */
@Component("searchUserCommand")
public class SearchUserCommandExecutor  extends AbstractBoxConnectorCommand<UserConnectorObject, SearchUserProvisioningConnectorResponse> {
    @Override
    public SearchUserProvisioningConnectorResponse perform(UserConnectorObject userConnectorObject) throws ConnectorException {
        SearchUserProvisioningConnectorResponse response = new SearchUserProvisioningConnectorResponse();
        // The response is returned exactly as constructed, so its status is whatever the
        // constructor leaves.
        return response;
    }
}
