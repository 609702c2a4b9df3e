/*
 * Drives the Box commands end to end: each test builds a JSON request with request, attribute and
 * folders, sends it through QueueTest.send, then reads users, groups and collaborations straight
 * from the BoxApiStub that startBox starts once for the class. The stub's stores are shared by all
 * tests and never cleared, so each test uses its own logins, group names and folder ids. Requests
 * point CONFIG_PATH at stubs/box/box-config.json, the file the stub also reads its client id and
 * secret from.
 */
package org.dalvavo.connector.box;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import box.BoxApiStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dalvavo.connector.core.config.QueueTest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every Box command through the queue to the Box API stub, checking the stub's state afterwards.
 */
class BoxCommandsTest extends QueueTest {

    private static BoxApiStub box;

    @BeforeAll
    static void startBox() throws Exception {
        box = BoxApiStub.start();
    }

    /**
     * Builds a ConnectorObject as JSON with identityName fixed to "login"; attributes are pasted
     * in raw, so values must not contain quotes.
     */
    private static String request(String identity, String... attributes) {
        return "{\"identityName\": \"login\", \"identityValue\": \"" + identity + "\", \"metaData\": {\"managedSystemId\": \"box\","
                + " \"attributes\": [{\"name\": \"CONFIG_PATH\", \"values\": [{\"value\": \"stubs/box/box-config.json\"}]}]},"
                + " \"attributes\": [" + String.join(", ", attributes) + "]}";
    }

    private static String attribute(String name, String value) {
        return "{\"name\": \"" + name + "\", \"values\": [{\"value\": \"" + value + "\"}]}";
    }

    /**
     * Takes its arguments in folder id and permission pairs, so an odd count runs past the array
     * end. Each value is a FolderWithPermission written as a JSON string inside the JSON, hence
     * the double escaping: folders("ADD", "5001", "EDITOR") gives the value {"folderId": "5001",
     * "permission": "EDITOR"} as text.
     */
    private static String folders(String operation, String... folderAndPermission) {
        String values = "";
        for (int i = 0; i < folderAndPermission.length; i += 2) {
            values += (i > 0 ? ", " : "") + "{\"operation\": \"" + operation + "\", \"value\": \"{\\\"folderId\\\": \\\""
                    + folderAndPermission[i] + "\\\", \\\"permission\\\": \\\"" + folderAndPermission[i + 1] + "\\\"}\"}";
        }
        return "{\"name\": \"folders\", \"values\": [" + values + "]}";
    }

    private static ObjectNode user(String login) {
        return find(box.users, "login", login);
    }

    /**
     * path gives a missing node whose text is empty, so an entity without the field never matches
     * a non-empty value.
     */
    private static ObjectNode find(Map<String, ObjectNode> store, String field, String value) {
        return store.values().stream().filter(e -> value.equals(e.path(field).asText())).findFirst().orElse(null);
    }

    /**
     * Lists each collaboration on the folder as "collaboratorId:role", e.g. "10002:editor".
     */
    private static List<String> collaborations(String folderId) {
        return box.collaborations.values().stream().filter(c -> folderId.equals(c.get("item").get("id").asText()))
                .map(c -> c.get("accessible_by").get("id").asText() + ":" + c.get("role").asText())
                .collect(Collectors.toList());
    }

    /**
     * A JSON null status comes back as the text "null", so it never equals "SUCCESS".
     */
    private String status(String command, String json) throws Exception {
        return send(command, json).get("status").asText();
    }

    @Test
    void testConnectionReachesBoxAndRejectsAMissingConfigFile() throws Exception {
        assertEquals("SUCCESS", status("testConnectionCommand", request("any")));
        // Only the config file name changes, so the missing file alone must produce
        // INVALID_CONFIGURATION.
        JsonNode reply = send("testConnectionCommand", request("any").replace("box-config.json", "missing.json"));
        assertEquals("FAILURE", reply.get("status").asText());
        assertEquals("INVALID_CONFIGURATION", reply.get("errorCode").asText());
    }

    @Test
    void saveUserCreatesUserWithFolderThenRemovesIt() throws Exception {
        assertEquals("SUCCESS", status("saveUserCommand", request("ann@example.com",
                attribute("firstName", "Ann"), attribute("lastName", "Lee"), attribute("role", "coadmin"),
                folders("ADD", "5001", "EDITOR"))));
        ObjectNode ann = user("ann@example.com");
        assertEquals("Ann Lee", ann.get("name").asText());
        assertEquals("coadmin", ann.get("role").asText());
        // The stub stores the role as sent, so permission EDITOR reaches Box as the role editor.
        assertEquals(List.of(ann.get("id").asText() + ":editor"), collaborations("5001"));

        // A second save of an existing login carries only a DELETE for the same folder and must
        // remove the collaboration.
        assertEquals("SUCCESS", status("saveUserCommand", request("ann@example.com", folders("DELETE", "5001", "EDITOR"))));
        assertEquals(List.of(), collaborations("5001"));
    }

    @Test
    void folderWithUnknownPermissionIsSkipped() throws Exception {
        assertEquals("SUCCESS", status("saveUserCommand", request("cy@example.com",
                folders("ADD", "5002", "OWNER_OF_ALL", "5003", "VIEWER"))));
        assertEquals(List.of(), collaborations("5002"));
        assertEquals(List.of(user("cy@example.com").get("id").asText() + ":viewer"), collaborations("5003"));
    }

    @Test
    void suspendAndResumeUser() throws Exception {
        // Setup only; the save's status is not checked here.
        status("saveUserCommand", request("bo@example.com"));
        assertEquals("SUCCESS", status("suspendUserCommand", request("bo@example.com")));
        assertEquals("inactive", user("bo@example.com").get("status").asText());
        assertEquals("SUCCESS", status("resumeUserCommand", request("bo@example.com")));
        assertEquals("active", user("bo@example.com").get("status").asText());
    }

    @Test
    void suspendFindsTheExactLoginAmongSeveralHits() throws Exception {
        status("saveUserCommand", request("di@example.com"));
        status("saveUserCommand", request("di@example.com.au"));
        assertEquals("SUCCESS", status("suspendUserCommand", request("di@example.com")));
        assertEquals("inactive", user("di@example.com").get("status").asText());
        assertEquals("active", user("di@example.com.au").get("status").asText());
    }

    @Test
    void suspendOfUnknownLoginIsNoSuccess() throws Exception {
        // Either FAILURE or a null status passes; only SUCCESS fails the test.
        assertNotEquals("SUCCESS", status("suspendUserCommand", request("nobody@example.com")));
    }

    @Test
    void deleteUserRemovesUser() throws Exception {
        status("saveUserCommand", request("ed@example.com"));
        assertEquals("SUCCESS", status("deleteUserCommand", request("ed@example.com")));
        assertNull(user("ed@example.com"));
    }

    @Test
    void saveGroupCreatesThenUpdatesDescription() throws Exception {
        assertEquals("SUCCESS", status("saveGroupCommand", request("Finance", attribute("description", "Money"))));
        assertEquals("Money", find(box.groups, "name", "Finance").get("description").asText());
        assertEquals("SUCCESS", status("saveGroupCommand", request("Finance", attribute("description", "Books"))));
        assertEquals("Books", find(box.groups, "name", "Finance").get("description").asText());
        // A count of one shows the second save updated the group instead of creating another.
        assertEquals(1, box.groups.values().stream().filter(g -> "Finance".equals(g.get("name").asText())).count());
    }

    @Test
    void deleteGroupRemovesGroup() throws Exception {
        status("saveGroupCommand", request("Legal"));
        assertEquals("SUCCESS", status("deleteGroupCommand", request("Legal")));
        assertNull(find(box.groups, "name", "Legal"));
    }
}
