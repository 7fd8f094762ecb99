// Stand-in for the app's PHP web API (application_api/signup.php and login.php), which can't be had
// here. Each server keeps its users in memory while it runs. Start: java stubs/WebApiStub.java 8080
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebApiStub {
    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/application_api/");
    }

    public static HttpServer start(int port) throws Exception {
        Map<String, String[]> users = new ConcurrentHashMap<>(); // mobile -> {name, password}
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            String mobile = form.get("mobile"), password = form.get("password"), name = form.get("name");
            String path = exchange.getRequestURI().getPath(), answer;
            if (path.endsWith("/signup.php")) {
                if (mobile == null || password == null || name == null) answer = failure("mobile, password and name are required");
                else if (users.putIfAbsent(mobile, new String[] {name, password}) != null) answer = failure("This mobile number is already registered");
                else answer = success(mobile, name);
            } else if (path.endsWith("/login.php")) {
                String[] user = mobile == null ? null : users.get(mobile);
                if (user == null) answer = failure("This mobile number is not registered");
                else if (!user[1].equals(password)) answer = failure("Wrong password");
                else answer = success(mobile, user[0]);
            } else answer = failure("No such page");
            byte[] body = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String success(String mobile, String name) {
        return "{\"success\":\"1\",\"msg\":\"OK\",\"data\":{\"mobile\":" + quote(mobile) + ",\"name\":" + quote(name) + "}}";
    }

    static String failure(String msg) {
        return "{\"success\":\"0\",\"msg\":" + quote(msg) + "}";
    }

    static String quote(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return json.append('"').toString();
    }
}
