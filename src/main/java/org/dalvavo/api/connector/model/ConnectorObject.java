package org.dalvavo.api.connector.model;

import java.util.List;

import lombok.Data;

/**
 * A request to a command: the identity it is about, the metadata of the managed system and the
 * attributes to apply.
 */
@Data
public class ConnectorObject {
    private String identityName;
    private String identityValue;
    private ConnectorObjectMetaData metaData;
    private List<StringConnectorAttribute> attributes;
}
