/*
 * Handles the group search command by returning a new, empty response without calling Box.
 */
package org.dalvavo.connector.box.group;

import org.dalvavo.api.connector.group.response.SearchGroupProvisioningConnectorResponse;
import org.dalvavo.api.connector.model.GroupConnectorObject;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

@Component("searchGroupCommand")
public class SearchGroupCommandExecutor extends AbstractBoxConnectorCommand<GroupConnectorObject, SearchGroupProvisioningConnectorResponse> {

    @Override
    public SearchGroupProvisioningConnectorResponse perform(GroupConnectorObject request) throws ConnectorException {
        // No status is set and no lookup is made, so the caller gets whatever defaults the
        // response class has.
        SearchGroupProvisioningConnectorResponse response = new SearchGroupProvisioningConnectorResponse();
        return response;
    }
}
