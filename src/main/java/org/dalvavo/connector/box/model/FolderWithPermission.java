package org.dalvavo.connector.box.model;

import lombok.Data;

/**
 * A Box folder and the collaboration role, such as "EDITOR", that a user gets on it.
 */
@Data
public class FolderWithPermission {
    private String folderId;
    private String permission;
}
