/*
 * Serves as the base class for Box provisioning commands, giving subclasses helpers that look up
 * users and groups and change a user's status through the Box SDK. Each helper gets its connection
 * from ConnectionFactory using the request's metadata, so the CONFIG_PATH attribute must be
 * present on every request that reaches these methods. Lookups match on the request's identity
 * value, and unload clears the calling thread's cached connection state.
 */
package org.dalvavo.connector.box.base;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxGroup;
import com.box.sdk.BoxUser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.AbstractConnectorResponse;
import org.dalvavo.api.connector.model.ConnectorObject;
import org.dalvavo.connector.core.base.commands.AbstractCommandExecutor;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class AbstractBoxConnectorCommand<Request extends ConnectorObject, Response extends AbstractConnectorResponse>
        extends AbstractCommandExecutor<Request, Response> {

    private static final Log log = LogFactory.getLog(AbstractBoxConnectorCommand.class);

    @Autowired
    @Qualifier("boxJacksonMapper")
    protected ObjectMapper boxJacksonMapper;

    /**
     * Searches users by the identity value on the "login" field. With exactly one hit, that user
     * is returned without checking the login. With several hits, the first whose login equals the
     * identity value is returned. Returns null when nothing matches.
     */
    protected BoxUser.Info findUser(Request request) throws ConnectorException {
        BoxAPIConnection api = ConnectionFactory.getConnection(request.getMetaData());
        // The server-side filter can return more than one user, which is why an exact login
        // comparison follows when there are several hits.
        Iterable<BoxUser.Info> users  = BoxUser.getAllEnterpriseOrExternalUsers(api, request.getIdentityValue(), "login");
        List<BoxUser.Info> userList = Lists.newArrayList(users);
        if(CollectionUtils.isNotEmpty(userList)) {
            if(userList.size()==1){
                return userList.get(0);
            } else {
                // When several users come back and none has exactly that login, the method falls
                // through and returns null without logging the warning below.
                Optional<BoxUser.Info> optional = userList.stream().filter(info -> request.getIdentityValue().equals(info.getLogin())).findFirst();
                if(optional.isPresent()) {
                    return optional.get();
                }
            }
        } else {
            log.warn(String.format("Cannot find the user: %s", request.getIdentityValue()));
        }
        return null;
    }

    protected List<BoxGroup.Info> getAllGroups(Request request) throws ConnectorException {
        BoxAPIConnection api = ConnectionFactory.getConnection(request.getMetaData());
        // Every group is fetched and copied into a list, and matching by name then happens in
        // memory in getGroup.
        Iterable<BoxGroup.Info> groups = BoxGroup.getAllGroups(api);
        return Lists.newArrayList(groups);
    }

    protected BoxGroup.Info getGroup(Request request) throws ConnectorException{
        List<BoxGroup.Info> groups = getAllGroups(request);
        if(CollectionUtils.isNotEmpty(groups)){
            // The name match is exact and case-sensitive through String.equals. With duplicate
            // names the first in list order wins, and no match gives null.
            return groups.stream().filter(g -> request.getIdentityValue().equals(g.getName())).findFirst().orElse(null);
        }
        return null;
    }

    protected void updateStatus(Request request,  BoxUser.Info info, BoxUser.Status status) throws ConnectorException{
        BoxAPIConnection api = ConnectionFactory.getConnection(request.getMetaData());
        BoxUser user = new BoxUser(api, info.getID());
        // The caller's info object is changed before it is sent, so it shows the new status
        // afterwards.
        info.setStatus(status);
        user.updateInfo(info);
    }

    protected void unload(){
        ConnectionFactory.unload();
    }
}
