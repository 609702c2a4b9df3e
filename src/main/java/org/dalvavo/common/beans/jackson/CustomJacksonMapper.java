package org.dalvavo.common.beans.jackson;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads requests and folder entries, and writes the answers. The sending system may carry fields
 * that this connector does not use, so unknown properties are skipped.
 */
public class CustomJacksonMapper extends ObjectMapper {

    public CustomJacksonMapper() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
