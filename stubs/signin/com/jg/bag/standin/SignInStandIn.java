package com.jg.bag.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Stand-in for the shop's sign-in API, which can't be had here: two small HTTP servers on 127.0.0.1
 * (free ports), the API host and the gateway host, answering in the JSON shape of
 * com.jg.base.http.HttpResponse (status, message, responseCode, entry).
 * <ul>
 * <li>gateway host, POST /member/soul/sendAuthCode: makes a 6-digit code for the mobile, remembers it
 * as that mobile's last code and logs it, as the SMS would deliver it.</li>
 * <li>API host, POST /member/auth/mobile/login: accepts only the last code sent to that mobile and
 * answers a new token in entry.token; a wrong or missing code gets status false and a message.</li>
 * <li>API host, GET /dacq/security/domain: answers the domain list given to the constructor.</li>
 * </ul>
 * A request carrying a token (header aifocus-cookie) that this server did not issue gets
 * responseCode 10212: its session has expired. StandInEnv points the app at this server.
 */
public final class SignInStandIn implements Closeable {

    private static final int SESSION_EXPIRED = 10212;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<String> domains;
    private final HttpServer api;
    private final HttpServer gateway;

    public SignInStandIn(List<String> domains) throws IOException {
        this.domains = new ArrayList<>(domains);
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/member/soul/sendAuthCode", exchange -> answer(exchange, "POST", this::sendAuthCode));
        api.createContext("/member/auth/mobile/login", exchange -> answer(exchange, "POST", this::login));
        api.createContext("/dacq/security/domain", exchange -> answer(exchange, "GET", body -> reply(true, "", 0, Map.of("domains", this.domains))));
        api.start();
        gateway.start();
        System.out.println("[sign-in stand-in] API " + apiUrl() + ", gateway " + gatewayUrl());
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + api.getAddress().getPort();
    }

    public String gatewayUrl() {
        return "http://127.0.0.1:" + gateway.getAddress().getPort();
    }

    /** The last code sent to this mobile, as its SMS shows it; null if none was sent. */
    public String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The requests answered so far, one line each: method, path, mobile and the answer's status. */
    public List<String> log() {
        return Collections.unmodifiableList(log);
    }

    private Map<String, Object> sendAuthCode(JsonObject body) {
        String mobile = string(body, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return reply(false, "请输入正确的手机号", 0, null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(mobile, code);
        System.out.println("[sign-in stand-in] SMS to " + mobile + ": 验证码 " + code);
        return reply(true, "", 0, null);
    }

    private Map<String, Object> login(JsonObject body) {
        String code = string(body, "mobileCode");
        if (code == null || code.isEmpty()) {
            return reply(false, "请输入验证码", 0, null);
        }
        String mobile = string(body, "mobile");
        if (mobile == null || !code.equals(lastCodes.get(mobile))) {
            return reply(false, "验证码错误", 0, null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return reply(true, "", 0, Map.of("token", token));
    }

    private void answer(HttpExchange exchange, String method, Function<JsonObject, Map<String, Object>> work) throws IOException {
        try {
            if (!method.equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
            JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            String token = exchange.getRequestHeaders().getFirst("aifocus-cookie");
            Map<String, Object> reply = token != null && !token.isEmpty() && !tokens.contains(token)
                    ? reply(false, "登录已失效，请重新登录", SESSION_EXPIRED, null)
                    : work.apply(body);
            String line = method + " " + exchange.getRequestURI().getPath() + " " + string(body, "mobile") + " -> " + reply.get("status") + " " + reply.get("message");
            log.add(line);
            System.out.println("[sign-in stand-in] " + line);
            byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> reply(boolean status, String message, int responseCode, Object entry) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("responseCode", responseCode);
        reply.put("entry", entry);
        return reply;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    @Override
    public void close() {
        api.stop(0);
        gateway.stop(0);
    }
}
