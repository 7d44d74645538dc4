// Stand-in for the DigiMag CDS server (content delivery + JSON-RPC API), run on this machine's loopback.
// Answers come from its data folder (stubs/cds-data, or system property "cds.data") and the request.
package com.telsator.stubs.cds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CdsServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern FILE = Pattern.compile("/issues/(\\d+)/(cover\\.png|issue\\.zip|progressive/(.+))");

    private final HttpServer http;
    private final File data;
    private final String secret = UUID.randomUUID().toString();
    private final Map<Integer, byte[]> zips = new HashMap<>();
    private final Map<Integer, Integer> registrations = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> purchasedProducts = ConcurrentHashMap.newKeySet();
    private int transactions;
    /** Files (request paths) whose body stops halfway until the test releases them; a test's own stand-ins for a file. */
    private final Set<String> held = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> replaced = new ConcurrentHashMap<>();
    private final Set<String> dropped = ConcurrentHashMap.newKeySet();

    private CdsServer(int port, File data) throws IOException {
        this.data = data;
        for (File dir : new File(data, "issues").listFiles()) {
            File initialLoad = new File(dir, "initialload");
            zips.put(Integer.parseInt(dir.getName()), zip(initialLoad.isDirectory() ? initialLoad : new File(dir, "content")));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port). */
    public static CdsServer start(int port) throws IOException {
        return new CdsServer(port, new File(System.getProperty("cds.data", "stubs/cds-data")));
    }

    public static void main(String[] args) throws IOException {
        CdsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CDS stand-in: " + server.getRpcUrl());
    }

    public void stop() {
        http.stop(0);
    }

    public String getRpcUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/cds";
    }

    /** @return how many downloads of the issue were registered (registerIssueDownloads) */
    public int getRegistrationCount(int issueId) {
        return registrations.getOrDefault(issueId, 0);
    }

    /** Holds back the second half of the file at this request path (e.g. "/issues/101/issue.zip") until released. */
    public void hold(String path) {
        held.add(path);
    }

    public void release(String path) {
        held.remove(path);
    }

    /** Closes the connection of a held file halfway (a lost connection) instead of sending the rest. */
    public void drop(String path) {
        dropped.add(path);
        held.remove(path);
    }

    /** Serves body instead of the file at this request path (null: the file again). */
    public void replace(String path, byte[] body) {
        if (body == null) {
            replaced.remove(path);
        } else {
            replaced.put(path, body);
        }
    }

    /** @return whether the customer holds a token (signed in and not signed off) */
    public boolean isSignedIn(String customerId) {
        return tokens.containsValue(customerId);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                rpc(ex);
            } else {
                get(ex);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- JSON-RPC ----

    private void rpc(HttpExchange ex) throws IOException {
        JsonNode req = JSON.readTree(ex.getRequestBody());
        JsonNode params = req.path("params");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        ObjectNode reply = JSON.createObjectNode();
        reply.put("jsonrpc", "2.0");
        reply.put("id", req.path("id"));
        try {
            reply.put("result", call(req.path("method").getTextValue(), params, base));
        } catch (RpcError e) {
            ObjectNode error = reply.putObject("error");
            error.put("code", e.code);
            error.put("message", e.getMessage());
        }
        send(ex, 200, "application/json", JSON.writeValueAsBytes(reply));
    }

    private JsonNode call(String method, JsonNode params, String base) throws IOException, RpcError {
        ObjectNode result = JSON.createObjectNode();
        if ("getConfiguration".equals(method)) {
            return read("config.json", base);
        } else if ("getIssues".equals(method)) {
            result.put("issues", read("issues.json", base));
        } else if ("getIssueDownloadInfo".equals(method)) {
            int id = params.path("issues").path(0).path("id").getIntValue();
            ObjectNode issue = issue(id, base);
            String type = issue.path("paymentType").getTextValue();
            if ("Paid".equals(type) && !purchasedProducts.contains(issue.path("productId").getTextValue())) {
                throw new RpcError(4030, "Issue " + id + " has not been purchased");
            }
            if ("Subscription".equals(type)) {
                String customer = authenticate(params.path("authentication"));
                if (!accountIssues(customer).contains(id)) {
                    throw new RpcError(4030, "Issue " + id + " is not in the subscription of " + customer);
                }
                result.putObject("token").put("token", tokenOf(customer));
            }
            boolean progressive = issue.path("isProgressive").getBooleanValue()
                    && !params.path("nonProgressive").getBooleanValue();
            issue.put("magazineUrl", base + "issues/" + id + (progressive ? "/progressive/files.plist" : "/issue.zip"));
            issue.put("iat", iat(id));
            result.putArray("issues").add(issue);
        } else if ("registerIssueDownloads".equals(method)) {
            ArrayNode echoed = result.putArray("issues");
            for (JsonNode entry : params.path("issues")) {
                int id = entry.path("id").getIntValue();
                registrations.merge(id, 1, Integer::sum);
                echoed.addObject().put("id", id);
            }
        } else if ("logOff".equals(method)) {
            tokens.remove(params.path("authentication").path("token").getTextValue() + "");
            result.put("loggedOff", true);
        } else if ("createTransaction".equals(method)) {
            JsonNode t = params.path("transaction");
            String productId = t.path("productId").getTextValue();
            JsonNode receipt = JSON.readTree(new String(Base64.getDecoder().decode(t.path("receipt").getTextValue())));
            String signed = new String(Base64.getDecoder().decode(receipt.path("signedData").getTextValue()));
            boolean valid = productId != null && signed.contains(productId);
            if (valid) {
                purchasedProducts.add(productId);
            }
            result.put("id", ++transactions);
            result.put("externalId", t.path("externalId").getTextValue());
            result.put("date", t.path("date").getLongValue());
            result.put("store", t.path("store").getTextValue());
            result.put("productId", productId);
            result.put("receipt", t.path("receipt").getTextValue());
            result.put("state", valid ? "valid" : "invalid");
            if (!valid) {
                result.put("error", "Receipt does not cover " + productId);
            }
        } else if ("getSubscriptionIssues".equals(method)) {
            String customer = authenticate(params.path("authentication"));
            Set<Integer> own = accountIssues(customer);
            ArrayNode all = (ArrayNode) read("issues.json", base);
            ArrayNode subscribed = JSON.createArrayNode();
            for (JsonNode issue : all) {
                if (own.contains(issue.path("id").getIntValue())) {
                    subscribed.add(issue);
                }
            }
            result.putObject("authentication").put("token", tokenOf(customer));
            result.put("issues", all);
            result.put("subscriptionIssues", subscribed);
            result.putArray("subscriptionOnlyIssues");
        } else {
            throw new RpcError(-32601, "Method not found: " + method);
        }
        return result;
    }

    /** @return the customer the authentication (token, or customerId + password) belongs to */
    private String authenticate(JsonNode auth) throws IOException, RpcError {
        if (auth.has("token")) {
            String customer = tokens.get(auth.path("token").getTextValue());
            if (customer == null) {
                throw new RpcError(4010, "Unknown or expired token");
            }
            return customer;
        }
        for (JsonNode account : read("accounts.json", "")) {
            if (account.path("customerId").getTextValue().equals(auth.path("customerId").getTextValue())) {
                if (!account.path("password").getTextValue().equals(auth.path("password").getTextValue())) {
                    throw new RpcError(4011, "Wrong password");
                }
                return account.path("customerId").getTextValue();
            }
        }
        throw new RpcError(4010, "Unknown customer");
    }

    private Set<Integer> accountIssues(String customer) throws IOException {
        Set<Integer> ids = new HashSet<>();
        for (JsonNode account : read("accounts.json", "")) {
            if (account.path("customerId").getTextValue().equals(customer)) {
                for (JsonNode id : account.path("issues")) {
                    ids.add(id.getIntValue());
                }
            }
        }
        return ids;
    }

    private String tokenOf(String customer) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(customer)) {
                return e.getKey();
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, customer);
        return token;
    }

    private ObjectNode issue(int id, String base) throws IOException, RpcError {
        for (JsonNode issue : read("issues.json", base)) {
            if (issue.path("id").getIntValue() == id) {
                return (ObjectNode) issue;
            }
        }
        throw new RpcError(4040, "Unknown issue " + id);
    }

    private String iat(int id) {
        return "IAT=" + Integer.toHexString((secret + id).hashCode());
    }

    private JsonNode read(String name, String base) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        return JSON.readTree(text.replace("{base}", base));
    }

    // ---- files ----

    private void get(HttpExchange ex) throws IOException {
        File page = new File(data, ex.getRequestURI().getPath());
        if (ex.getRequestURI().getPath().startsWith("/web/") && !ex.getRequestURI().getPath().contains("..") && page.isFile()) {
            send(ex, 200, "text/html", Files.readAllBytes(page.toPath()));
            return;
        }
        Matcher m = FILE.matcher(ex.getRequestURI().getPath());
        if (!m.matches() || !zips.containsKey(Integer.parseInt(m.group(1)))) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int id = Integer.parseInt(m.group(1));
        File dir = new File(data, "issues/" + id);
        byte[] body;
        if (replaced.containsKey(ex.getRequestURI().getPath())) {
            body = replaced.get(ex.getRequestURI().getPath());
        } else if ("cover.png".equals(m.group(2))) {
            body = Files.readAllBytes(new File(dir, "cover.png").toPath());
        } else if (!iat(id).equals(ex.getRequestHeaders().getFirst("Cookie"))) {
            send(ex, 403, "text/plain", new byte[0]);
            return;
        } else if (m.group(3) == null || "initialload.zip".equals(m.group(3))) {
            body = zips.get(id);
        } else if ("files.plist".equals(m.group(3))) {
            File plist = new File(dir, "files.plist");
            body = (plist.isFile() ? new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8)
                    .replace("{size}", String.valueOf(zips.get(id).length)) : filesPlist(id, dir)).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(dir, "content/" + m.group(3));
            if (m.group(3).contains("..") || !file.isFile()) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        if (held.contains(ex.getRequestURI().getPath())) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, body.length / 2);
            out.flush();
            for (int i = 0; i < 1000 && held.contains(ex.getRequestURI().getPath()); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (dropped.remove(ex.getRequestURI().getPath())) {
                return;
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
            out.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < body.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[body.length - from];
            System.arraycopy(body, from, rest, 0, rest.length);
            send(ex, 206, "application/octet-stream", rest);
        } else {
            send(ex, 200, "application/octet-stream", body);
        }
    }

    /** files.plist of a progressive issue: story 0 = initialload.zip (the whole content) and magazine.xml. */
    private String filesPlist(int id, File dir) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array>\n");
        String[][] files = {{"initialload.zip", String.valueOf(zips.get(id).length)},
                {"magazine.xml", String.valueOf(new File(dir, "content/magazine.xml").length())}};
        for (String[] f : files) {
            sb.append("<dict><key>directory</key><string></string><key>filename</key><string>").append(f[0])
                    .append("</string><key>filesize</key><integer>").append(f[1])
                    .append("</integer><key>mtime</key><integer>0</integer><key>story</key><integer>0</integer></dict>\n");
        }
        return sb.append("</array></plist>\n").toString();
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
