/*
 * Deletes the Box group whose name equals the request's identity value. It looks the group up
 * through the base-class group search and then deletes it by the group's ID. A missing group only
 * logs a warning, and the command still reports SUCCESS.
 */
package org.dalvavo.connector.box.group;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxGroup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.group.response.DeleteGroupProvisioningConnectorResponse;
import org.dalvavo.api.connector.model.GroupConnectorObject;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.box.base.ConnectionFactory;
import org.dalvavo.connector.core.base.exception.ConnectorErrorCode;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.stereotype.Component;

@Component("deleteGroupCommand")
public class DeleteGroupCommandExecutor extends
        AbstractBoxConnectorCommand<GroupConnectorObject, DeleteGroupProvisioningConnectorResponse> {

    private static final Log log = LogFactory.getLog(DeleteGroupCommandExecutor.class);

    @Override
    public DeleteGroupProvisioningConnectorResponse perform(GroupConnectorObject crudRequest) throws ConnectorException {
        DeleteGroupProvisioningConnectorResponse response = new DeleteGroupProvisioningConnectorResponse();
        try {
            BoxGroup.Info groupInfo = getGroup(crudRequest);
            if(groupInfo!=null) {
                // This is a second connection lookup. When the metadata is unchanged,
                // ConnectionFactory returns the cached connection instead of reading the config
                // file again.
                BoxAPIConnection api = ConnectionFactory.getConnection(crudRequest.getMetaData());
                BoxGroup boxGroup = new BoxGroup(api, groupInfo.getID());
                boxGroup.delete();
            } else {
                log.warn(String.format("Cannot find group: %s.", crudRequest.getIdentityValue()));
            }
        } catch(Exception e){
            throw new ConnectorException(ConnectorErrorCode.OPERATION_NOT_SUPPORTED, e);
        }
        response.setStatus(ResponseStatus.SUCCESS);
        return response;
    }
}
