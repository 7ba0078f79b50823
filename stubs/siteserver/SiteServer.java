/*
 * Stand-in for the app's site server, which can't be had here: a small HTTP server on a loopback port that serves
 * what the app calls (hello, menus, sites, locate site, site config, navigation, outbound links, push registration,
 * the login pages and the login/logout token APIs, the module pages). Every answer is computed from the request and
 * from a site description file (stubs/sites/*.json): links and rootURL from the host and port that the request
 * reached, each reply's command from its endpoint, the nearest site for a location, a device id and pass key per
 * registered token, a login session per user. Strings in the description may hold {root}: the site's root URL.
 * It also answers the pages the app links to: the sites list, search, the message centre, placeholder images.
 *
 *   mvn -q test-compile exec:java@site-server -Dsite=stubs/sites/classic.json -Dport=8765
 */
package siteserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SiteServer {
    private static final String SESSION_COOKIE = "tordelor_session";

    private final ObjectMapper json = new ObjectMapper();
    private final JsonNode site;
    private final String deployHash;
    private final HttpServer http;
    /** The stand-in Parse server of the app's diagnostics, under parse/, for the description's parseApplicationId. */
    public final ParseServer parse;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger deviceCount = new AtomicInteger();
    /** device token → {device_id, pass_key} */
    private final Map<String, ObjectNode> devices = new ConcurrentHashMap<>();
    /** session cookie → user */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** login token → user */
    private final Map<String, String> loginTokens = new ConcurrentHashMap<>();

    private SiteServer(Path description, int port) throws IOException {
        byte[] bytes = Files.readAllBytes(description);
        site = json.readTree(bytes);
        deployHash = hash(new String(bytes, StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        parse = new ParseServer(text(site, "parseApplicationId", null));
        http.createContext("/parse/", parse);
    }

    /** Starts a server for the description on the loopback port; 0 takes a free port. */
    public static SiteServer start(Path description, int port) throws IOException {
        SiteServer server = new SiteServer(description, port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The main site's root URL, as the app's TordelorURL setting takes it. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path description = Path.of(args.length > 0 ? args[0] : System.getProperty("site", "stubs/sites/classic.json"));
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("port", "8765"));
        SiteServer server = start(description, port);
        System.out.println("Site server for " + description + " at " + server.rootUrl());
    }

    // ---- routing

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String siteId = siteOf(path);
        String prefix = text(site.path("sites").path(siteId), "path", "");
        String rest = path.substring(prefix.length());
        String root = host(exchange) + prefix;
        String session = cookie(exchange, SESSION_COOKIE);
        String user = session == null ? null : sessions.get(session);
        String messaging = messagingModule();

        switch (rest) {
            case "tordelor/hello.json" -> hello(exchange, root, siteId, user, query);
            case "tordelor/menus.json" -> menus(exchange, root, user, query.get("menu"));
            case "tordelor/sites.json" -> api(exchange, "sites", sites(exchange), user);
            case "tordelor/locatesite.json" -> locateSite(exchange, root, siteId, user, query);
            case "tordelor/site_config.json" -> api(exchange, "site_config", substitute(site.path("siteConfig"), root), user);
            case "tordelor/navigation.json" -> navigation(exchange, root, user);
            case "tordelor/outbound_link.json" -> api(exchange, "outbound_link", json.createObjectNode(), user);
            case "tordelor/sites" -> sitesPage(exchange);
            case "search/" -> search(exchange, root, query.getOrDefault("filter", ""));
            case "tordelor_message_center" -> modulePage(exchange, root, messaging == null ? rest : messaging, user);
            case "tordelor/logintoken.json" -> loginToken(exchange, root, query.get("token"));
            case "tordelor/logouttoken.json" -> logoutToken(exchange, root, query.get("token"));
            case "login/" -> login(exchange, root, query);
            case "login/logout" -> logout(exchange, root, user);
            case "login/return" -> send(exchange, 200, "text/html", page("Signed in", "<p>You can return to the app.</p>"));
            case "" -> redirect(exchange, root + text(site, "home", "home") + "/");
            default -> {
                if (messaging != null && rest.equals(messaging + "/register.json")) {
                    register(exchange, query, user);
                } else if (messaging != null && rest.equals(messaging + "/unregister.json")) {
                    unregister(exchange, query, user);
                } else if (rest.startsWith("images/") && rest.endsWith(".png")) {
                    image(exchange, rest);
                } else {
                    modulePage(exchange, root, rest, user);
                }
            }
        }
    }

    /** The site whose path prefix the request path starts with; the main site has the empty prefix. */
    private String siteOf(String path) {
        String best = null;
        int bestLength = -1;
        for (Iterator<Map.Entry<String, JsonNode>> it = site.path("sites").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            String prefix = text(entry.getValue(), "path", "");
            if (path.startsWith(prefix) && prefix.length() > bestLength) {
                best = entry.getKey();
                bestLength = prefix.length();
            }
        }
        return best;
    }

    private String messagingModule() {
        for (JsonNode module : site.path("modules")) {
            String parent = text(module, "parentId", "");
            if (parent.equals("tordelor_messaging") || parent.equals("modo_notifications")) return text(module, "id", null);
        }
        return null;
    }

    // ---- API endpoints

    private void hello(HttpExchange exchange, String root, String siteId, String user, Map<String, String> query) throws IOException {
        if (site.has("helloError")) {
            envelope(exchange, "hello", null, site.get("helloError"), user);
            return;
        }
        if (site.path("locationRequired").asBoolean() && coordinate(query.get("_renvitro_lat")) == null) {
            ObjectNode error = json.createObjectNode().put("code", 9).put("title", "Location needed")
                    .put("message", "This site needs your location to pick your campus.");
            envelope(exchange, "hello", null, error, user);
            return;
        }
        String authority = text(site, "authority", "site");
        ObjectNode hello = json.createObjectNode();
        hello.put("version", text(site, "version", "3.0"));
        hello.put("rootURL", root);
        hello.put("homeURL", root + text(site, "home", "home") + "/");
        hello.put("authority", authority);
        hello.put("authfailedURL", root + "login/");
        hello.put("title", text(site.path("sites").path(siteId), "title", text(site, "title", "")));
        hello.putObject("authentication")
                .put("required", site.path("loginRequired").asBoolean())
                .put("authenticated", user != null)
                .put("authority", authority)
                .put("authURL", root + "login/?_kgologin_action=login&_kgologin_authority=" + encode(authority))
                .put("authFailureURL", root + "login/");
        if (site.has("tabs")) hello.putObject("tabInfo").set("tabs", substitute(site.get("tabs"), root));
        ArrayNode modules = hello.putArray("modules");
        for (JsonNode module : site.path("modules")) {
            modules.addObject().put("id", text(module, "id", null)).put("parentId", text(module, "parentId", text(module, "id", null)));
        }
        hello.set("capabilities", site.path("capabilities").deepCopy());
        ObjectNode endpoints = hello.putObject("apiEndpoints");
        endpoints.put("site_config", root + "tordelor/site_config.json");
        endpoints.put("menus", root + "tordelor/menus.json");
        endpoints.put("locate_site", root + "tordelor/locatesite.json");
        endpoints.put("outbound_link", root + "tordelor/outbound_link.json");
        String messaging = messagingModule();
        if (messaging != null) {
            endpoints.put("device_register", root + messaging + "/register.json");
            endpoints.put("device_unregister", root + messaging + "/unregister.json");
        }
        ObjectNode reply = envelope(json.createObjectNode(), root, "hello", hello, null, user);
        exchange.getResponseHeaders().add("X-Tordelor-Device", deviceHeader(exchange));
        send(exchange, 200, "application/json", json.writeValueAsString(reply));
    }

    private void menus(HttpExchange exchange, String root, String user, String which) throws IOException {
        ObjectNode menus = json.createObjectNode();
        for (String name : new String[] {"navigation", "user"}) {
            if (which != null && !which.equals(name)) continue;
            JsonNode menu = menu(name, root, user);
            if (!menu.isMissingNode()) menus.set(name, menu);
        }
        api(exchange, "menus", menus, user);
    }

    /** The menu as the site at root serves it to the user: its signed-in form where the description has one. */
    private JsonNode menu(String name, String root, String user) {
        JsonNode menu = site.path("menus").path(user == null ? name : name + "SignedIn");
        return substitute(menu.isMissingNode() ? site.path("menus").path(name) : menu, root);
    }

    private ObjectNode sites(HttpExchange exchange) {
        ObjectNode reply = json.createObjectNode();
        reply.set("sitegroups", site.path("siteGroups").deepCopy());
        ObjectNode sites = reply.putObject("sites");
        String host = host(exchange);
        for (Iterator<Map.Entry<String, JsonNode>> it = site.path("sites").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            String siteRoot = host + text(entry.getValue(), "path", "");
            sites.putObject(entry.getKey())
                    .put("title", text(entry.getValue(), "title", entry.getKey()))
                    .put("sitegroup", text(entry.getValue(), "sitegroup", null))
                    .put("rootURL", siteRoot)
                    .put("homeURL", siteRoot + text(site, "home", "home") + "/");
        }
        return reply;
    }

    /** Prompts to switch to the site whose group lies nearest to the given location. */
    private void locateSite(HttpExchange exchange, String root, String siteId, String user, Map<String, String> query) throws IOException {
        Double lat = coordinate(query.get("_renvitro_lat"));
        Double lon = coordinate(query.get("_renvitro_lon"));
        if (lat == null || lon == null) {
            envelope(exchange, "locatesite", null, json.createObjectNode().put("code", 9)
                    .put("title", "Location needed").put("message", "No location was sent."), user);
            return;
        }
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (Iterator<Map.Entry<String, JsonNode>> it = site.path("sites").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            JsonNode location = site.path("siteGroups").path(text(entry.getValue(), "sitegroup", "")).path("location");
            if (location.isMissingNode()) continue;
            double distance = distanceKm(lat, lon, location.path("lat").asDouble(), location.path("lon").asDouble());
            if (distance < best) {
                best = distance;
                nearest = entry.getKey();
            }
        }
        ObjectNode reply = json.createObjectNode();
        if (nearest != null) {
            JsonNode target = site.path("sites").path(nearest);
            String title = text(target, "title", nearest);
            String host = host(exchange);
            reply.put("summary", title);
            ObjectNode prompt = reply.putObject("prompt");
            if (nearest.equals(siteId)) {
                prompt.put("title", title).put("message", "You are at " + title + ".")
                        .put("confirmButtonTitle", "OK").put("confirmButtonWebURL", root);
            } else {
                prompt.put("title", "Switch to " + title + "?")
                        .put("message", title + " is the nearest site to you.")
                        .put("confirmButtonTitle", "Switch")
                        .put("confirmButtonWebURL", siteSwitch(host, nearest))
                        .put("cancelButtonTitle", "Stay")
                        .put("cancelButtonURL", root);
            }
        }
        api(exchange, "locatesite", reply, user);
    }

    private void navigation(HttpExchange exchange, String root, String user) throws IOException {
        ObjectNode reply = json.createObjectNode();
        reply.set("navigationGroupLinks", substitute(site.path("navigationGroupLinks"), root));
        reply.put("siteHomeHasNavigationBar", String.valueOf(site.path("siteHomeHasNavigationBar").asBoolean()));
        ArrayNode menus = reply.putArray("menus");
        for (String name : new String[] {"user", "navigation"}) {
            JsonNode menu = site.path("menus").path(name);
            if (!menu.isMissingNode()) menus.addObject().put("id", name).setAll((ObjectNode) substitute(menu, root));
        }
        api(exchange, "navigation", reply, user);
    }

    /** Stores a device id and pass key for the token; a token registered again keeps its device id. */
    private void register(HttpExchange exchange, Map<String, String> query, String user) throws IOException {
        String token = query.get("device_token");
        if (token == null || token.isEmpty()) {
            envelope(exchange, "register", null, json.createObjectNode().put("code", 2).put("message", "device_token missing"), user);
            return;
        }
        ObjectNode device = devices.computeIfAbsent(token, t -> json.createObjectNode()
                .put("device_id", "device-" + deviceCount.incrementAndGet()));
        device.put("pass_key", newToken());
        api(exchange, "register", device.deepCopy(), user);
    }

    private void unregister(HttpExchange exchange, Map<String, String> query, String user) throws IOException {
        String removed = null;
        for (Map.Entry<String, ObjectNode> entry : devices.entrySet()) {
            if (text(entry.getValue(), "device_id", "").equals(query.get("device_id"))
                    && text(entry.getValue(), "pass_key", "").equals(query.get("pass_key"))) {
                removed = entry.getKey();
            }
        }
        if (removed == null) {
            envelope(exchange, "unregister", null, json.createObjectNode().put("code", 3).put("message", "Unknown device"), user);
            return;
        }
        devices.remove(removed);
        api(exchange, "unregister", json.createObjectNode(), user);
    }

    // ---- login

    /** GET shows the sign-in form; POST checks it and hands the app the _kgologin_* redirect. */
    private void login(HttpExchange exchange, String root, Map<String, String> query) throws IOException {
        String from = query.getOrDefault("_kgologin_from_url", query.getOrDefault("from", root + text(site, "home", "home") + "/"));
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", loginForm(root, from, ""));
            return;
        }
        String username = query.getOrDefault("username", "");
        JsonNode account = site.path("users").path(username);
        if (account.isMissingNode() || !text(account, "password", "").equals(query.get("password"))) {
            send(exchange, 200, "text/html", loginForm(root, from, "<p class=\"error\">Wrong user name or password.</p>"));
            return;
        }
        String session = newToken();
        String token = newToken();
        sessions.put(session, username);
        loginTokens.put(token, username);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        redirect(exchange, loginReturn(root) + "_kgologin_status=1&_kgologin_action=login"
                + "&_kgologin_authority=" + encode(text(site, "authority", "site"))
                + "&_kgologin_return_api=" + encode(loginTokenApi(root, token))
                + "&_kgologin_success_url=" + encode(from)
                + "&_kgologin_failure_url=" + encode(root + "login/"));
    }

    private String loginForm(String root, String from, String message) {
        return page("Sign in", message + "<form method=\"post\" action=\"" + root + "login/\">"
                + "<input type=\"hidden\" name=\"from\" value=\"" + escape(from) + "\">"
                + "<label>User name <input name=\"username\"></label> <label>Password <input name=\"password\" type=\"password\"></label> "
                + "<button type=\"submit\">Sign in</button></form>");
    }

    /** Where a sign-in or sign-out answer goes: the app's own scheme when the description names it, else a page of the site. */
    private String loginReturn(String root) {
        return site.has("appScheme") ? text(site, "appScheme", "") + "://login?" : root + "login/return?";
    }

    private void logout(HttpExchange exchange, String root, String user) throws IOException {
        sessions.values().removeIf(u -> u.equals(user));
        String token = loginTokens.entrySet().stream().filter(e -> e.getValue().equals(user)).map(Map.Entry::getKey).findFirst().orElse("");
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        redirect(exchange, loginReturn(root) + "_kgologin_status=1&_kgologin_action=logout&_kgologin_authority="
                + encode(text(site, "authority", "site")) + "&_kgologin_success_url=" + encode(root)
                + "&_kgologin_return_api=" + encode(logoutTokenApi(root, token)));
    }

    /** The login token API for a sign-in's token, with the authority that the app's biometric re-login reads. */
    private String loginTokenApi(String root, String token) {
        return root + "tordelor/logintoken.json?token=" + token + "&_kgologin_authority=" + encode(text(site, "authority", "site"));
    }

    private static String logoutTokenApi(String root, String token) {
        return root + "tordelor/logouttoken.json?token=" + token;
    }

    private void loginToken(HttpExchange exchange, String root, String token) throws IOException {
        String user = token == null ? null : loginTokens.get(token);
        ObjectNode reply = json.createObjectNode().put("login", user != null);
        if (user != null) {
            String session = newToken();
            sessions.put(session, user);
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
            reply.put("userId", user).put("authority", text(site, "authority", "site"));
            ObjectNode attributes = reply.putObject("userAttributes");
            site.path("users").path(user).fields().forEachRemaining(e -> {
                if (!e.getKey().equals("password")) attributes.put(e.getKey(), e.getValue().asText());
            });
            reply.put("returnURL", encode(root + text(site, "home", "home") + "/"));
            reply.put("loginTokenAPI", encode(loginTokenApi(root, token)));
            reply.put("logoutTokenAPI", encode(logoutTokenApi(root, token)));
            if (site.has("appLockTimeout")) reply.put("appLockTimeout", site.get("appLockTimeout").asLong());
        }
        api(exchange, "logintoken", reply, user);
    }

    private void logoutToken(HttpExchange exchange, String root, String token) throws IOException {
        String user = token == null ? null : loginTokens.remove(token);
        if (user != null) {
            sessions.values().removeIf(u -> u.equals(user));
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        }
        ObjectNode reply = json.createObjectNode().put("logout", user != null).put("authority", text(site, "authority", "site"));
        reply.put("returnURL", encode(root));
        api(exchange, "logouttoken", reply, null);
    }

    // ---- pages

    /** {root}{module}/[page]: the module's page from the description, with an ETag and the page's own headers. */
    private void modulePage(HttpExchange exchange, String root, String rest, String user) throws IOException {
        String[] parts = rest.split("/", 2);
        JsonNode module = null;
        for (JsonNode m : site.path("modules")) {
            if (text(m, "id", "").equals(parts[0])) module = m;
        }
        String pageName = parts.length > 1 ? parts[1] : "";
        JsonNode page = module == null ? null : module.path("pages").path(pageName);
        if (page == null || page.isMissingNode()) {
            send(exchange, 404, "text/html", page("Not found", "<p>No page at /" + escape(rest) + "</p>"));
            return;
        }
        if ((site.path("loginRequired").asBoolean() || module.path("loginRequired").asBoolean()) && user == null) {
            redirect(exchange, root + "login/?_kgologin_action=login&_kgologin_authority=" + encode(text(site, "authority", "site"))
                    + "&_kgologin_from_url=" + encode(root + rest));
            return;
        }
        String body = substitute(page.path("body"), root).asText().replace("{user}", user == null ? "" : escape(user));
        // A page whose own type isn't HTML (a PDF) is its body as it is.
        String html = text(page.path("headers"), "Content-Type", "text/html").startsWith("text/html")
                ? page(text(page, "title", text(module, "title", parts[0])), body) : body;
        page.path("headers").fields().forEachRemaining(h -> exchange.getResponseHeaders().add(h.getKey(), h.getValue().asText()));
        String etag = "\"" + hash(html) + "\"";
        exchange.getResponseHeaders().add("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        send(exchange, 200, "text/html", html);
    }

    /** {root}tordelor/sites: the description's sites, each a link that switches the app to that site. */
    private void sitesPage(HttpExchange exchange) throws IOException {
        StringBuilder links = new StringBuilder("<ul>");
        String host = host(exchange);
        site.path("sites").fields().forEachRemaining(e -> links.append("<li><a href=\"")
                .append(escape(siteSwitch(host, e.getKey())))
                .append("\">").append(escape(text(e.getValue(), "title", e.getKey()))).append("</a></li>"));
        send(exchange, 200, "text/html", page("Sites", links + "</ul>"));
    }

    /** The link that switches the app to the site: the site's root with ?_renvitro_type=site&_renvitro_siteswitch=<id>. */
    private String siteSwitch(String host, String id) {
        return host + text(site.path("sites").path(id), "path", "") + "?_renvitro_type=site&_renvitro_siteswitch=" + encode(id);
    }

    /** {root}search/?filter=…: links to the module pages whose title or text holds the query, in any case. */
    private void search(HttpExchange exchange, String root, String filter) throws IOException {
        StringBuilder links = new StringBuilder("<ul>");
        for (JsonNode module : site.path("modules")) {
            module.path("pages").fields().forEachRemaining(p -> {
                String title = text(p.getValue(), "title", text(module, "title", ""));
                String body = p.getValue().path("body").asText().replaceAll("<[^>]*>", " ");
                if ((title + " " + body).toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) {
                    links.append("<li><a href=\"").append(escape(root + text(module, "id", "") + "/" + p.getKey())).append("\">")
                            .append(escape(title)).append("</a></li>");
                }
            });
        }
        send(exchange, 200, "text/html", page("Search", links + "</ul>"));
    }

    /** {root}images/*.png: a 48×48 placeholder of one colour, which the image's name picks. */
    private static void image(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) image.setRGB(i % 48, i / 48, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    // ---- envelope and helpers

    private void api(HttpExchange exchange, String command, JsonNode response, String user) throws IOException {
        envelope(exchange, command, response, null, user);
    }

    private void envelope(HttpExchange exchange, String command, JsonNode response, JsonNode error, String user) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
        String root = host(exchange) + text(site.path("sites").path(siteOf(path)), "path", "");
        send(exchange, 200, "application/json", json.writeValueAsString(envelope(json.createObjectNode(), root, command, response, error, user)));
    }

    /**
     * The reply around every API answer: its command, the answer or the error, and the hashes of the state of the site
     * at root (its menus as served there).
     */
    private ObjectNode envelope(ObjectNode reply, String root, String command, JsonNode response, JsonNode error, String user) {
        reply.put("command", command);
        if (response != null) reply.set("response", response);
        if (error != null) reply.set("error", error);
        reply.put("deployHash", deployHash);
        reply.put("stateHash", hash(deployHash + user));
        reply.put("navigationMenuAPIHash", hash(menu("navigation", root, user) + String.valueOf(user)));
        reply.put("userMenuAPIHash", hash(menu("user", root, user) + String.valueOf(user)));
        reply.put("siteConfigAPIHash", hash(site.path("siteConfig").toString()));
        return reply;
    }

    private String deviceHeader(HttpExchange exchange) {
        String sent = exchange.getRequestHeaders().getFirst("X-Tordelor-Device");
        return sent != null && !sent.isEmpty() ? sent : newToken();
    }

    /** A copy of the node with {root} replaced in every string. */
    private JsonNode substitute(JsonNode node, String root) {
        if (node.isTextual()) return new TextNode(node.asText().replace("{root}", root));
        if (node.isObject()) {
            ObjectNode copy = json.createObjectNode();
            node.fields().forEachRemaining(e -> copy.set(e.getKey(), substitute(e.getValue(), root)));
            return copy;
        }
        if (node.isArray()) {
            ArrayNode copy = json.createArrayNode();
            node.forEach(item -> copy.add(substitute(item, root)));
            return copy;
        }
        return node.deepCopy();
    }

    private static Double coordinate(String value) {
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException notANumber) {
            return null; // "@" stands for an unknown location
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String text(JsonNode node, String field, String fallback) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? fallback : value.asText();
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) return pair[1];
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private String newToken() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest, 0, 8);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    /** http://{the host and port that the request reached}/ */
    private static String host(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().putIfAbsent("Content-Type", List.of(type)); // a page's own type stays
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
