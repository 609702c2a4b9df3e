/*
 * Creates or updates a Box group keyed by the request's identity value as its name. The base-class
 * lookup decides the branch: when no group has that name, a new group is created; when one exists,
 * its description is rewritten from the request's description attribute. Any failure is rethrown
 * as a ConnectorException with OPERATION_NOT_SUPPORTED.
 */
package org.dalvavo.connector.box.group;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxGroup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.group.response.SaveGroupProvisioningConnectorResponse;
import org.dalvavo.api.connector.model.GroupConnectorObject;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.box.base.ConnectionFactory;
import org.dalvavo.connector.core.base.exception.ConnectorErrorCode;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.dalvavo.connector.core.base.utils.AttributeUtil;
import org.springframework.stereotype.Component;

@Component("saveGroupCommand")
public class SaveGroupCommandExecutor extends
        AbstractBoxConnectorCommand<GroupConnectorObject, SaveGroupProvisioningConnectorResponse> {

    private static final Log log = LogFactory.getLog(SaveGroupCommandExecutor.class);

    private static final String GROUP_DESCRIPTION = "description";

    @Override
    public SaveGroupProvisioningConnectorResponse perform(GroupConnectorObject request) throws ConnectorException {
        SaveGroupProvisioningConnectorResponse response = new SaveGroupProvisioningConnectorResponse();
        try {
            BoxGroup.Info groupInfo = getGroup(request);
            if(log.isDebugEnabled()){
                log.debug(String.valueOf(groupInfo));
            }
            // For example, identity value "Sales" with no group named Sales creates one, while an
            // existing Sales group only has its description updated.
            if(groupInfo==null) {
                addGroup(request);
            } else {
                updateGroup(request, groupInfo);
            }
        } catch(Exception e) {
            response.setStatus(ResponseStatus.FAILURE);
            throw new ConnectorException(ConnectorErrorCode.OPERATION_NOT_SUPPORTED, e);
        }
        response.setStatus(ResponseStatus.SUCCESS);
        return response;
    }

    private void addGroup(GroupConnectorObject request) throws ConnectorException {
        BoxAPIConnection api = ConnectionFactory.getConnection(request.getMetaData());
        String description = AttributeUtil.getAttrVal(request.getAttributes(), GROUP_DESCRIPTION);
        // Only the name and description are supplied, and the remaining group settings are passed
        // as null.
        BoxGroup.createGroup(api, request.getIdentityValue(), null , null, description, null, null);
    }

    private void updateGroup(GroupConnectorObject request, BoxGroup.Info groupInfo) throws ConnectorException {
        BoxAPIConnection api = ConnectionFactory.getConnection(request.getMetaData());
        BoxGroup boxGroup = new BoxGroup(api, groupInfo.getID());

        // The name already equals the identity value because getGroup matched on it, so this
        // leaves the name unchanged.
        groupInfo.setName(request.getIdentityValue());
        String description = AttributeUtil.getAttrVal(request.getAttributes(), GROUP_DESCRIPTION);
        // The description is replaced with whatever the attribute holds, overwriting the previous
        // text.
        groupInfo.setDescription(description);
        boxGroup.updateInfo(groupInfo);
    }
}
