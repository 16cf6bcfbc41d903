/*
 * Checks the token services against the in-memory SsoService. A Feign request carries a bearer
 * token the SSO accepts, and the local service keeps one token until the SSO rejects it, then gets
 * a valid new one. The Hazelcast service gives two cluster members the same token and replaces a
 * stale shared value, and a wrong password raises FinanceException. One Hazelcast member is shared
 * by all tests, and each test builds its own Spring context around it.
 */
package com.dortavik.financesecurity;

import static org.junit.jupiter.api.Assertions.*;

import com.dortavik.finance.exceptions.FinanceException;
import com.dortavik.financesecurity.cache.impl.HazelcastSSOTokenServiceImpl;
import com.dortavik.financesecurity.cache.impl.LocalSSOTokenServiceImpl;
import com.dortavik.oauth2.resource.controller.Response.RequestStatus;
import com.dortavik.oauth2.resource.service.SsoService;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityTest {

    private static int port;
    private static HazelcastInstance member;
    /**
     * JUnit makes a new instance per test, so each test starts with an SsoService that has issued
     * no tokens; the 3000 ms lifetime bounds the wait in the reuse test.
     */
    private final SsoService sso = new SsoService("finance", "secret", 3000);

    @BeforeAll
    static void start() throws Exception {
        // These credentials match the SsoService above; the wrong-password test makes them
        // mismatch by changing the SsoService side instead.
        System.setProperty("sso.username", "finance");
        System.setProperty("sso.password", "secret");
        port = Example.freePort();
        member = Example.member(port);
    }

    @AfterAll
    static void stop() {
        // This also stops the second member that the Hazelcast test creates but never shuts down
        // itself.
        Hazelcast.shutdownAll();
    }

    private boolean accepted(final String header) {
        // Drops the 7 characters of the Bearer prefix; a token counts as accepted only while the
        // SSO has issued it and its lifetime has not passed.
        return sso.checkUserAccessToken(header.substring(7)).getStatus() == RequestStatus.SUCCESS;
    }

    @Test
    void feignRequestCarriesBearerToken() throws Exception {
        var server = Example.echoServer();
        try (var context = Example.context(sso, member)) {
            String header = Example.call(context.getBean(LocalSSOTokenServiceImpl.class), server);
            assertTrue(header.startsWith("Bearer ") && accepted(header), header);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void localTokenIsReusedUntilTheSsoRejectsIt() throws Exception {
        try (var context = Example.context(sso, member)) {
            var tokenService = context.getBean(LocalSSOTokenServiceImpl.class);
            String first = tokenService.getAuthToken();
            assertEquals(first, tokenService.getAuthToken());
            // Polls every 100 ms until the token's 3000 ms lifetime ends, so the next call has to
            // cope with a rejected token.
            while (accepted(first)) {
                Thread.sleep(100);
            }
            String second = tokenService.getAuthToken();
            assertTrue(!second.equals(first) && accepted(second), second);
        }
    }

    @Test
    void hazelcastTokenIsSharedByMembersAndStaleOneReplaced() {
        // Uses the same port as the shared member, so it joins that cluster as a second member.
        HazelcastInstance other = Example.member(port);
        try (var first = Example.context(sso, member); var second = Example.context(sso, other)) {
            var tokenService = first.getBean(HazelcastSSOTokenServiceImpl.class);
            String token = tokenService.getAuthToken();
            assertEquals(token, second.getBean(HazelcastSSOTokenServiceImpl.class).getAuthToken());
            // Overwrites the shared value, through the other member, with a token the SSO never
            // issued.
            other.getAtomicReference("BEARER_TOKEN").set("stale");
            String fresh = tokenService.getAuthToken();
            assertTrue(accepted(fresh));
            // The shared value holds the bare token, while getAuthToken returns it with the Bearer
            // prefix.
            assertEquals(fresh, "Bearer " + other.getAtomicReference("BEARER_TOKEN").get());
        }
    }

    @Test
    void wrongPasswordFailsToFetchToken() {
        // The 0 lifetime does not matter, because no token is issued while this password differs
        // from the sso.password property.
        try (var context = Example.context(new SsoService("finance", "other", 0), member)) {
            FinanceException e = assertThrows(FinanceException.class,
                () -> context.getBean(HazelcastSSOTokenServiceImpl.class).getAuthToken());
            assertEquals("Failed to fetch token", e.getMessage());
        }
    }
}
