package org.dalvavo.connector.core.base.utils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.dalvavo.api.connector.model.StringConnectorAttribute;

public class AttributeUtil {

    private AttributeUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The first value of the first attribute with exactly this name, or null when the attributes,
     * that attribute or its values are absent.
     */
    public static String getAttrVal(List<StringConnectorAttribute> attributes, String name) {
        if(CollectionUtils.isNotEmpty(attributes)) {
            for(StringConnectorAttribute attribute : attributes) {
                if(name.equals(attribute.getName()) && CollectionUtils.isNotEmpty(attribute.getValues())) {
                    return attribute.getValues().get(0).getValue();
                }
            }
        }
        return null;
    }
}
