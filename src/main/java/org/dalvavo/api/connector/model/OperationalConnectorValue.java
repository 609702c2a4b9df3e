/*
 * One attribute value and whether it is added or deleted; operation may be absent, as in plain
 * attributes.
 */
package org.dalvavo.api.connector.model;

import lombok.Data;

import org.dalvavo.base.AttributeOperationEnum;

@Data
public class OperationalConnectorValue {
    private String value;
    private AttributeOperationEnum operation;
}
