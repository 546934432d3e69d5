/*
 * Stands in for the app's own radio server (https://stations.example), which cannot be had here:
 * the state it is given, kept in one indented JSON file a person can read (state.json in the
 * state folder): users made by /user/method/auth with their devices and settings, song votes,
 * the messages sent to /send-email and the listens reported by sync-app-extra.
 * Users carry no subscription: that is the store's to grant.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

final class ServerState {
    private final File file;
    private final ObjectNode root;

    ServerState(File dir) throws IOException {
        dir.mkdirs();
        file = new File(dir, "state.json");
        root = file.exists() ? (ObjectNode) RadioData.JSON.readTree(file) : RadioData.JSON.createObjectNode();
        for (String list : new String[]{"users", "votes", "messages"}) {
            if (!root.has(list)) root.putArray(list);
        }
        if (!root.has("listens")) root.putObject("listens");
        save();
    }

    File file() {
        return file;
    }

    synchronized ArrayNode list(String name) {
        return (ArrayNode) root.get(name);
    }

    synchronized ObjectNode user(String field, String value) {
        for (JsonNode u : list("users")) {
            if (u.path(field).asText().equalsIgnoreCase(value)) return (ObjectNode) u;
        }
        return null;
    }

    synchronized ObjectNode addUser(String email) {
        int next = 1;
        for (JsonNode u : list("users")) next = Math.max(next, u.get("u_id").asInt() + 1);
        ObjectNode u = list("users").addObject();
        u.put("u_id", String.valueOf(next));
        u.put("u_email", email);
        u.putArray("devices");
        u.putObject("settings");
        return u;
    }

    synchronized ObjectNode add(String list) {
        return list(list).addObject();
    }

    synchronized int listen(String rid) {
        ObjectNode listens = (ObjectNode) root.get("listens");
        int n = listens.path(rid).asInt() + 1;
        listens.put(rid, n);
        return n;
    }

    synchronized int listens(String rid) {
        return root.get("listens").path(rid).asInt();
    }

    synchronized void save() throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        RadioData.JSON.writer().with(SerializationFeature.INDENT_OUTPUT).writeValue(tmp, root);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
