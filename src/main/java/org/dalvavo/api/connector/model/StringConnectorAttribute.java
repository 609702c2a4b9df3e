/*
 * A named attribute with its values; AttributeUtil reads only the first value.
 */
package org.dalvavo.api.connector.model;

import java.util.List;

import lombok.Data;

@Data
public class StringConnectorAttribute {
    private String name;
    private List<OperationalConnectorValue> values;
}
