// Stand-in of the test-management server for runs and tests: OAuth tokens and an in-memory JSON store.
package org.qas.stub.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestServerStub {
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final String API = "/api/v3/";
  private static final long VALIDITY = 24L * 60 * 60 * 1000;

  private final Map<String, String> users;
  private final Set<String> apiTokens;
  private final Map<String, Long> issued = new ConcurrentHashMap<>();
  private final Map<String, List<ObjectNode>> store = new HashMap<>();
  private final JsonNode systemFields;
  private long nextId;
  private HttpServer server;
  private ExecutorService executor;

  private TestServerStub(Map<String, String> users, Collection<String> tokens) throws IOException {
    this.users = new HashMap<>(users);
    this.apiTokens = new HashSet<>(tokens);
    try (InputStream in = TestServerStub.class.getResourceAsStream("system-fields.json")) {
      this.systemFields = JSON.readTree(in);
    }
  }

  /** Args: {@code port [properties file]} or {@code properties file}; settings port, users, tokens. */
  public static void main(String[] args) throws IOException {
    Properties props = new Properties();
    boolean portFirst = args.length > 0 && args[0].matches("\\d+");
    String file = args.length > 1 ? args[1] : args.length == 1 && !portFirst ? args[0] : null;
    if (file != null) {
      try (Reader reader = Files.newBufferedReader(Path.of(file))) {
        props.load(reader);
      }
    }
    if (portFirst) {
      props.setProperty("port", args[0]);
    }
    Map<String, String> users = new HashMap<>();
    for (String user : split(props.getProperty("users", ""))) {
      int colon = user.indexOf(':');
      users.put(user.substring(0, colon), user.substring(colon + 1));
    }
    TestServerStub stub = start(Integer.parseInt(props.getProperty("port", "8089").trim()), users,
        split(props.getProperty("tokens", "")));
    System.out.println("Test-management server stand-in listening on http://localhost:" + stub.getPort());
  }

  /** Starts the stand-in on loopback; port 0 takes a free port. */
  public static TestServerStub start(int port, Map<String, String> users, Collection<String> tokens)
      throws IOException {
    TestServerStub stub = new TestServerStub(users, tokens);
    stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    stub.executor = Executors.newFixedThreadPool(8);
    stub.server.setExecutor(stub.executor);
    stub.server.createContext("/", stub::handle);
    stub.server.start();
    return stub;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  /** The stored objects of a collection path, e.g. {@code /api/v3/projects/1/test-runs/2/test-logs}. */
  public synchronized List<Map<String, Object>> list(String path) {
    return JSON.convertValue(store.getOrDefault(trim(path), List.of()),
        new TypeReference<List<Map<String, Object>>>() { });
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = trim(exchange.getRequestURI().getPath());
      String method = exchange.getRequestMethod();
      byte[] body = exchange.getRequestBody().readAllBytes();
      if (path.equals("/oauth/token") && method.equals("POST")) {
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        String password = users.get(form.get("username"));
        if (password == null || !password.equals(form.get("password"))) {
          send(exchange, 401, error("invalid user or password"));
          return;
        }
        String token = UUID.randomUUID().toString();
        issued.put(token, System.currentTimeMillis() + VALIDITY);
        send(exchange, 200, JSON.createObjectNode().put("access_token", token));
        return;
      }
      String token = token(exchange);
      boolean known = token != null && (issued.containsKey(token) || apiTokens.contains(token));
      if (path.equals("/oauth/status") && method.equals("GET")) {
        if (!known) {
          send(exchange, 401, error("unknown token"));
          return;
        }
        long expiration = issued.getOrDefault(token, System.currentTimeMillis() + VALIDITY);
        send(exchange, 200, JSON.createObjectNode().put("expiration", expiration)
            .put("validityInMilliseconds", expiration - System.currentTimeMillis()));
        return;
      }
      if (!(path + "/").startsWith(API)) {
        send(exchange, 404, error("not found"));
        return;
      }
      if (!known) {
        send(exchange, 401, error("unauthorized"));
        return;
      }
      send(exchange, api(method, path, body));
    } catch (RuntimeException | JsonProcessingException e) {
      send(exchange, 400, error(String.valueOf(e.getMessage())));
    } finally {
      exchange.close();
    }
  }

  private static final class Answer {
    final int status;
    final JsonNode body;

    Answer(int status, JsonNode body) {
      this.status = status;
      this.body = body;
    }
  }

  private synchronized Answer api(String method, String path, byte[] body) throws IOException {
    int slash = path.lastIndexOf('/');
    String parent = path.substring(0, slash);
    String last = path.substring(slash + 1);
    boolean item = last.matches("\\d+");
    // Only POST, GET and PUT are served here, and every other method, DELETE included, gets 405.
    // The real server removes test runs, test cases and other objects through DELETE.
    switch (method) {
      case "POST": {
        // A POST to any path under the API prefix stores its body as a new object of that
        // collection, with no check of the path or the fields. The real server answers a path it
        // does not serve with an error rather than creating a collection for it.
        ObjectNode json = (ObjectNode) JSON.readTree(body);
        addNestedIds(save(path, json));
        if (path.equals(API + "projects")) {
          addSystemFields(json.get("id").asLong());
        }
        return new Answer(200, json);
      }
      case "GET": {
        if (path.endsWith("/test-logs/last-run")) {
          ObjectNode newest = null;
          for (ObjectNode log : store.getOrDefault(parent, List.of())) {
            if (newest == null || log.get("id").asLong() > newest.get("id").asLong()) {
              newest = log;
            }
          }
          return newest == null ? new Answer(404, error("no test log")) : new Answer(200, newest);
        }
        if (!item) {
          return new Answer(200, JSON.valueToTree(store.getOrDefault(path, List.of())));
        }
        ObjectNode found = find(parent, Long.parseLong(last));
        return found == null ? new Answer(404, error("not found")) : new Answer(200, found);
      }
      case "PUT": {
        ObjectNode found = item ? find(parent, Long.parseLong(last)) : null;
        if (found == null) {
          return new Answer(404, error("not found"));
        }
        ObjectNode json = (ObjectNode) JSON.readTree(body);
        json.put("id", found.get("id").asLong());
        addNestedIds(json);
        List<ObjectNode> objects = store.get(parent);
        objects.set(objects.indexOf(found), json);
        return new Answer(200, json);
      }
      default:
        return new Answer(405, error("method not allowed"));
    }
  }

  private ObjectNode save(String collection, ObjectNode object) {
    object.put("id", ++nextId);
    store.computeIfAbsent(collection, key -> new ArrayList<>()).add(object);
    return object;
  }

  /** Objects in the arrays of a stored object get ids too (e.g. the step logs of a test log). */
  private void addNestedIds(ObjectNode object) {
    for (JsonNode value : object) {
      if (value.isArray()) {
        for (JsonNode element : value) {
          if (element.isObject() && !element.hasNonNull("id")) {
            ((ObjectNode) element).put("id", ++nextId);
          }
        }
      }
    }
  }

  private void addSystemFields(long projectId) {
    systemFields.fields().forEachRemaining(type -> {
      if (type.getValue().isArray()) {
        for (JsonNode field : type.getValue()) {
          save(API + "projects/" + projectId + "/settings/" + type.getKey() + "/fields", field.deepCopy());
        }
      }
    });
  }

  private ObjectNode find(String collection, long id) {
    for (ObjectNode object : store.getOrDefault(collection, List.of())) {
      if (object.path("id").asLong() == id) {
        return object;
      }
    }
    return null;
  }

  private static String token(HttpExchange exchange) {
    String header = exchange.getRequestHeaders().getFirst("Authorization");
    return header == null ? null : header.trim().replaceFirst("(?i)^bearer\\s*", "");
  }

  private static Map<String, String> parseForm(String body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  private static JsonNode error(String message) {
    return JSON.createObjectNode().put("message", message);
  }

  private static void send(HttpExchange exchange, Answer answer) throws IOException {
    send(exchange, answer.status, answer.body);
  }

  private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
    byte[] bytes = JSON.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  private static String trim(String path) {
    return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  private static List<String> split(String list) {
    List<String> items = new ArrayList<>();
    for (String item : list.split(",")) {
      if (!item.trim().isEmpty()) {
        items.add(item.trim());
      }
    }
    return items;
  }
}
