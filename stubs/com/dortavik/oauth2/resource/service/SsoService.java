// Stand-in for the maker's client of the SSO (sign-in) server: in memory, for one account.
package com.dortavik.oauth2.resource.service;

import com.dortavik.oauth2.resource.controller.Response;
import com.dortavik.oauth2.resource.controller.Response.RequestStatus;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoService {

    private final String username;
    private final String password;
    private final long lifetimeMillis;
    private final ConcurrentHashMap<String, Long> expiries = new ConcurrentHashMap<>();

    public SsoService(final String username, final String password, final long lifetimeMillis) {
        this.username = username;
        this.password = password;
        this.lifetimeMillis = lifetimeMillis;
    }

    public Response<String> getUserAccessToken(final String username, final String password) {
        if (!this.username.equals(username) || !this.password.equals(password)) {
            return new Response<>(RequestStatus.FAILURE, null);
        }
        String token = UUID.randomUUID().toString();
        expiries.put(token, System.currentTimeMillis() + lifetimeMillis);
        return new Response<>(RequestStatus.SUCCESS, token);
    }

    public Response<String> checkUserAccessToken(final String token) {
        Long expiry = token == null ? null : expiries.get(token);
        boolean valid = expiry != null && System.currentTimeMillis() < expiry;
        return new Response<>(valid ? RequestStatus.SUCCESS : RequestStatus.FAILURE, token);
    }
}
