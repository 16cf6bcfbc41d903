/*
 * Wires a Spring context of this package's token services to a given SsoService and Hazelcast
 * member. For each SSOTokenService bean, it makes two Feign calls to a loopback server that echoes
 * back the Authorization header, and prints both results. The echo server and member start before
 * the context and stop in the finally block, after try-with-resources has already closed the
 * context. A FinanceException from a call is printed as its message.
 */
package com.dortavik.financesecurity;

import com.dortavik.finance.exceptions.FinanceException;
import com.dortavik.financesecurity.cache.SSOTokenService;
import com.dortavik.financesecurity.interceptor.AuthorizationHeaderFeignInterceptor;
import com.dortavik.oauth2.resource.service.SsoService;
import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sun.net.httpserver.HttpServer;

import feign.Feign;
import feign.RequestLine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Does a caller's part; see the README. */
public final class Example {

    interface Echo {
        @RequestLine("GET /")
        String authorization();
    }

    public static void main(final String[] args) throws IOException {
        HttpServer server = echoServer();
        HazelcastInstance member = member(freePort());
        try (AnnotationConfigApplicationContext context =
                 context(new SsoService("finance", "secret", 300_000), member)) {
            // Two calls per bean show whether the second request carries the same header value as
            // the first.
            context.getBeansOfType(SSOTokenService.class).forEach((name, tokenService) ->
                System.out.println(name + ": " + call(tokenService, server) + ", " + call(tokenService, server)));
        } catch (FinanceException e) {
            System.out.println(e.getMessage());
        } finally {
            member.shutdown();
            server.stop(0);
        }
    }

    static AnnotationConfigApplicationContext context(final SsoService ssoService,
        final HazelcastInstance hazelcastInstance) {
        var context = new AnnotationConfigApplicationContext();
        // Both are registered before scan and refresh, so the scanned components are injected with
        // these exact instances; the tests share one member across contexts this way.
        context.registerBean(SsoService.class, () -> ssoService);
        context.registerBean(HazelcastInstance.class, () -> hazelcastInstance);
        context.scan("com.dortavik.financesecurity");
        context.refresh();
        return context;
    }

    /** Binds the port if free, and joins the member there. */
    static HazelcastInstance member(final int port) {
        // Turns off Hazelcast's phone-home usage reporting.
        Config config = new Config().setProperty("hazelcast.phone.home.enabled", "false");
        JoinConfig join = config.getNetworkConfig().setPort(port).getJoin();
        join.getMulticastConfig().setEnabled(false);
        // Multicast is off and the only TCP member listed is this port on loopback. A second
        // member built with the same port binds a later one through Hazelcast's default port
        // auto-increment and joins the first; SecurityTest builds its two-member cluster this way.
        join.getTcpIpConfig().setEnabled(true).addMember("127.0.0.1:" + port);
        return Hazelcast.newHazelcastInstance(config);
    }

    static int freePort() throws IOException {
        // Port 0 makes the OS pick a free port, but the socket closes on return, so the port is
        // only likely, not reserved, to be free when reused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static HttpServer echoServer() throws IOException {
        // Port 0 again; callers read the bound port back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is exactly the received Authorization header, for example Bearer followed
            // by the token, so the Feign method returns what the request carried.
            byte[] body = exchange.getRequestHeaders().getFirst("Authorization").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String call(final SSOTokenService tokenService, final HttpServer server) {
        // A new client is built per call, and the interceptor is given the token service so each
        // request's header comes from it.
        return Feign.builder().requestInterceptor(new AuthorizationHeaderFeignInterceptor(tokenService))
            .target(Echo.class, "http://127.0.0.1:" + server.getAddress().getPort()).authorization();
    }
}
