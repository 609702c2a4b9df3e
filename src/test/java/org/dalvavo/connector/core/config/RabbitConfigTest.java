/*
 * Checks RabbitConfig's replies for commands that need no Box: NO_CONFIG has no CONFIG_PATH, so
 * testConnectionCommand fails with INVALID_CONFIGURATION, while the others answer with their own
 * status.
 */
package org.dalvavo.connector.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class RabbitConfigTest extends QueueTest {

    private static final String NO_CONFIG = "{\"identityValue\": \"ann@example.com\", \"metaData\": {\"managedSystemId\": \"box\"}}";

    @Test
    void commandsWithoutBoxAnswerTheirOwnStatus() throws Exception {
        assertEquals("SUCCESS", send("resetPasswordUserCommand", NO_CONFIG).get("status").asText());
        assertEquals("FAILURE", send("loginUserCommand", NO_CONFIG).get("status").asText());
        // Search commands leave status unset, which arrives as JSON null.
        assertTrue(send("searchUserCommand", NO_CONFIG).get("status").isNull());
        assertTrue(send("searchGroupCommand", NO_CONFIG).get("status").isNull());
    }

    @Test
    void connectorExceptionAnswersItsErrorCode() throws Exception {
        JsonNode reply = send("testConnectionCommand", NO_CONFIG);
        assertEquals("FAILURE", reply.get("status").asText());
        assertEquals("INVALID_CONFIGURATION", reply.get("errorCode").asText());
    }

    @Test
    void unknownCommandOrUnreadableRequestAnswersFailure() throws Exception {
        // The bean lookup fails, and its message carries the requested name.
        JsonNode reply = send("noSuchCommand", NO_CONFIG);
        assertEquals("FAILURE", reply.get("status").asText());
        assertTrue(reply.get("errorMessage").asText().contains("noSuchCommand"));
        // "not json" fails when the body is read, before the command runs.
        assertEquals("FAILURE", send("resetPasswordUserCommand", "not json").get("status").asText());
    }
}
