/*
 * Creates or updates a Box enterprise user and syncs the folders that user collaborates on.
 * perform looks the user up with the inherited finder and creates the account when none is found.
 * In both cases it then walks the request's folders attribute twice: first the values marked ADD,
 * which invite the user to a folder with a role, then those marked DELETE, which remove the user's
 * collaboration. Each folder value is a JSON string that the inherited mapper reads into a
 * FolderWithPermission, and a bad entry is logged and skipped so the other entries still run.
 */
package org.dalvavo.connector.box.user;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxCollaboration;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxUser;
import com.box.sdk.CreateUserParams;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.model.OperationalConnectorValue;
import org.dalvavo.api.connector.model.StringConnectorAttribute;
import org.dalvavo.api.connector.model.UserConnectorObject;
import org.dalvavo.api.connector.user.response.SaveUserProvisioningConnectorResponse;
import org.dalvavo.base.AttributeOperationEnum;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.box.base.AbstractBoxConnectorCommand;
import org.dalvavo.connector.box.base.ConnectionFactory;
import org.dalvavo.connector.box.model.FolderWithPermission;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.dalvavo.connector.core.base.utils.AttributeUtil;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component("saveUserCommand")
public class SaveUserCommandExecutor  extends AbstractBoxConnectorCommand<UserConnectorObject, SaveUserProvisioningConnectorResponse> {

    private static final Log log = LogFactory.getLog(SaveUserCommandExecutor.class);

    /**
     * Name of the multi-valued attribute that holds the folder entries; it is matched ignoring
     * case.
     */
    private static final String FOLDERS = "folders";

    @Override
    public SaveUserProvisioningConnectorResponse perform(UserConnectorObject userConnectorObject) throws ConnectorException {
        SaveUserProvisioningConnectorResponse response = new SaveUserProvisioningConnectorResponse();

        // The lookup runs outside the try, so an exception it throws leaves perform instead of
        // being logged here.
        BoxUser.Info info = findUser(userConnectorObject);
        try {
            if (info == null) {
                doAdd(userConnectorObject);
            } else {
                doUpdate(userConnectorObject, info);
            }
            response.setStatus(ResponseStatus.SUCCESS);
        } catch (Exception e) {
            log.error(e);
        }
        return response;
    }

    /**
     * New users are created ACTIVE, with the role from getUserRole, the request's identity value
     * as login and the joined name. The folder changes then use the ID that Box returned for the
     * new user.
     */
    private void doAdd(UserConnectorObject userConnectorObject) throws ConnectorException {
        BoxAPIConnection api = ConnectionFactory.getConnection(userConnectorObject.getMetaData());
        CreateUserParams params = new CreateUserParams();
        params.setRole(getUserRole(userConnectorObject));
        params.setStatus(BoxUser.Status.ACTIVE);
        BoxUser.Info userInfo = BoxUser.createEnterpriseUser(api, userConnectorObject.getIdentityValue(), getName(userConnectorObject), params);
        // ADD runs before DELETE, so a folder listed under both operations ends with the
        // collaboration removed.
        workWithFolders(api, userConnectorObject, userInfo.getID(), AttributeOperationEnum.ADD);
        workWithFolders(api, userConnectorObject, userInfo.getID(), AttributeOperationEnum.DELETE);
    }

    /**
     * An update changes only folder collaborations; the name, role and status of an existing user
     * are left as they are.
     */
    private void doUpdate(UserConnectorObject userConnectorObject, BoxUser.Info userInfo) throws ConnectorException {
        BoxAPIConnection api = ConnectionFactory.getConnection(userConnectorObject.getMetaData());
        workWithFolders(api, userConnectorObject, userInfo.getID(), AttributeOperationEnum.ADD);
        workWithFolders(api, userConnectorObject, userInfo.getID(), AttributeOperationEnum.DELETE);
    }

    /**
     * valueOf needs the exact constant name, case included. An unknown permission is logged and
     * returns null, and the caller then skips the invite.
     */
    private BoxCollaboration.Role getRole(String permission) {
        try {
            return BoxCollaboration.Role.valueOf(permission);
        } catch (IllegalArgumentException ex) {
            log.error(String.format("Unknown role type: %s", permission), ex);
        }
        return null;
    }

    /**
     * Applies one operation to each folder entry marked with it; an empty list does nothing.
     */
    private void workWithFolders(BoxAPIConnection api, UserConnectorObject userConnectorObject, String userId, AttributeOperationEnum operationEnum) {
        List<String> foldersWithPermissionsStringList = getFolders(userConnectorObject, operationEnum);
        if(!CollectionUtils.isEmpty(foldersWithPermissionsStringList)) {
            foldersWithPermissionsStringList.stream().forEach(folderString -> {
                inviteOrDeleteFolders(api, folderString, userId, operationEnum);
            });
        }
    }

    /**
     * A parse failure affects only this entry. JsonMappingException is caught first because it is
     * a subclass of JsonProcessingException, and the reverse order would not compile. DELETE needs
     * only a folder ID, while ADD needs both an ID and a permission; otherwise the entry is logged
     * and skipped.
     */
    private void inviteOrDeleteFolders(BoxAPIConnection api, String folderString, String userId, AttributeOperationEnum operationEnum) {
        try {
            FolderWithPermission folder = boxJacksonMapper.readValue(folderString, new TypeReference<FolderWithPermission>() {});
            if(AttributeOperationEnum.DELETE.equals(operationEnum)) {
                if(StringUtils.hasText(folder.getFolderId())) {
                    removeCollaboration(api, userId, folder.getFolderId());
                } else {
                    log.error("FolderId is empty.");
                }
            } else if(AttributeOperationEnum.ADD.equals(operationEnum)) {
                if(StringUtils.hasText(folder.getFolderId()) && StringUtils.hasText(folder.getPermission())) {
                    inviteUserToCollaborate(api, userId, folder);
                } else {
                    log.error(String.format("FolderId or Permission is empty. FolderId: %s and Permission: %s", folder.getFolderId(), folder.getPermission()));
                }
            }

        } catch(JsonMappingException ex) {
            log.error("Error during mapping", ex);
        } catch(JsonProcessingException ex) {
            log.error("Error during parsing", ex);
        }
    }
    private void inviteUserToCollaborate(BoxAPIConnection api, String userId, FolderWithPermission folderWithPermission) {
        BoxUser collaborator = new BoxUser(api, userId);
        BoxFolder folder = new BoxFolder(api, folderWithPermission.getFolderId());
        BoxCollaboration.Role role = getRole(folderWithPermission.getPermission());
        if(role != null) {
            folder.collaborate(collaborator, role, true, true);
        }
    }

    /**
     * Only the first collaboration on the folder whose collaborator ID equals the user ID is
     * deleted. A folder with no matching collaboration is left unchanged.
     */
    private void removeCollaboration(BoxAPIConnection api, String userId, String folderId) {
        BoxFolder folderFromAnotherApp = new BoxFolder(api, folderId);
        Collection<BoxCollaboration.Info> collaborations = folderFromAnotherApp.getCollaborations();

        if(!CollectionUtils.isEmpty(collaborations)) {
            Optional<BoxCollaboration.Info> optionalInfo = collaborations.stream().filter(info -> userId.equals(info.getAccessibleBy().getID())).findFirst();
            if(optionalInfo.isPresent()) {
                BoxCollaboration collaboration = new BoxCollaboration(api, optionalInfo.get().getID());
                collaboration.delete();
            }
        }
    }

    /**
     * Example: with folders values {A, ADD} and {B, DELETE}, ADD returns [A] and DELETE returns
     * [B]. No attributes, no folders attribute, or a folders attribute with no values gives an
     * empty list, and only the first attribute named folders counts.
     */
    private List<String> getFolders(UserConnectorObject connectorObject, AttributeOperationEnum operationEnum) {
        if(!CollectionUtils.isEmpty(connectorObject.getAttributes())) {
            Optional<StringConnectorAttribute> foldersAttributeOptional =
                    connectorObject.getAttributes().stream().filter(it -> FOLDERS.equalsIgnoreCase(it.getName())).findFirst();
            if (foldersAttributeOptional.isPresent() && !CollectionUtils.isEmpty(foldersAttributeOptional.get().getValues())) {
                return foldersAttributeOptional.get().getValues()
                        .stream()
                        .filter(it -> operationEnum.equals(it.getOperation()))
                        .map(OperationalConnectorValue::getValue)
                        .collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Maps the role attribute ignoring case. user gives USER, admin and coadmin both give COADMIN,
     * and an empty or unknown value gives USER. For example, Admin lowercases to admin, shares the
     * coadmin branch, logs the single-admin warning and returns COADMIN.
     */
    private BoxUser.Role getUserRole(UserConnectorObject userConnectorObject) {
        final String role = AttributeUtil.getAttrVal(userConnectorObject.getAttributes(), "role");
        if(StringUtils.hasText(role)) {
            switch (role.toLowerCase()) {
                case "user":
                    return BoxUser.Role.USER;
                case "admin":
                case "coadmin":
                    if ("admin".equalsIgnoreCase(role)) {
                        log.warn("Box only allows one admin account for their app.");
                    }
                    return BoxUser.Role.COADMIN;
                default:
                    log.warn(String.format("Unknown role: %s.", role));
                    break;
            }
        }
        return BoxUser.Role.USER;
    }

    /**
     * Joins the two values with one space, so John and Doe give John Doe. When neither value has
     * text, the empty string is returned.
     */
    private String getName(UserConnectorObject userConnectorObject) {
        String firstName = AttributeUtil.getAttrVal(userConnectorObject.getAttributes(), "firstName");
        String lastName = AttributeUtil.getAttrVal(userConnectorObject.getAttributes(), "lastName");
        if(StringUtils.hasText(firstName) || StringUtils.hasText(lastName)) {
            return String.format("%s %s", firstName, lastName);
        }
        return "";
    }
}
