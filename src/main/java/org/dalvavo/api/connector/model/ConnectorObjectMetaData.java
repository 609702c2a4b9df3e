/*
 * Names the managed system and carries its settings, such as CONFIG_PATH, as attributes.
 */
package org.dalvavo.api.connector.model;

import java.util.List;

import lombok.Data;

@Data
public class ConnectorObjectMetaData {
    private String managedSystemId;
    private List<StringConnectorAttribute> attributes;
}
