/*
 * Serves two JSON endpoints on a loopback port through the JDK HttpServer. /d takes the last dn=
 * query value and splits it on commas, skipping empty names. For each name it lists the IPs from
 * the given hosts map (an empty list for an unknown name) with the fixed TTL of 300. /s reports
 * the address family and this server's own host:port.
 */
package httpdnsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the HTTP DNS server, on loopback. /d?dn=host1,host2 answers each host's addresses
 * from the hosts table it is given (an unknown host gets none); /s answers the settings the client
 * reads: the address this server serves /d on.
 * Run: java stubs/httpdnsserver/HttpDnsServer.java PORT host=ip[,ip]...
 */
public final class HttpDnsServer {

    /** Seconds a client may keep an answer. */
    public static final int TTL = 300;

    private final HttpServer server;

    private final Map<String, List<String>> hosts;

    public HttpDnsServer(int port, Map<String, List<String>> hosts) throws IOException {
        this.hosts = hosts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/s", exchange -> reply(exchange, settings()));
        server.createContext("/d", exchange -> reply(exchange, resolve(exchange.getRequestURI().getRawQuery())));
        server.start();
    }

    /** host:port, with an IPv6 address in brackets. */
    public String getAddress() {
        InetSocketAddress address = server.getAddress();
        String ip = address.getAddress().getHostAddress();
        return (address.getAddress() instanceof Inet6Address ? "[" + ip + "]" : ip) + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String settings() {
        String family = server.getAddress().getAddress() instanceof Inet6Address ? "ipv6" : "ipv4";
        return "{" + quote(family) + ":" + quote(getAddress()) + "}";
    }

    private String resolve(String query) {
        StringBuilder json = new StringBuilder("{\"dns\":[");
        String names = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("dn=")) {
                names = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        for (String name : names.split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            StringBuilder ips = new StringBuilder();
            for (String ip : hosts.getOrDefault(name, Collections.emptyList())) {
                ips.append(ips.length() == 0 ? "" : ",").append(quote(ip));
            }
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"host\":").append(quote(name))
                    .append(",\"ips\":[").append(ips).append("],\"ttl\":").append(TTL).append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, List<String>> hosts = new LinkedHashMap<>();
        for (String entry : Arrays.copyOfRange(args, 1, args.length)) {
            String[] parts = entry.split("=", 2);
            hosts.put(parts[0], Arrays.asList(parts[1].split(",")));
        }
        HttpDnsServer server = new HttpDnsServer(Integer.parseInt(args[0]), hosts);
        System.out.println("HTTP DNS server stand-in on " + server.getAddress() + ", hosts " + hosts);
    }
}
