/*
 * Supplies a bearer header value whose raw token is shared across the Hazelcast cluster through an
 * atomic reference under a fixed key. On each call, the stored token is read and kept if it is
 * present, non-empty and accepted by the helper's validity check. Otherwise a new token is fetched
 * from the helper and stored before it is returned.
 */
package com.dortavik.financesecurity.cache.impl;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IAtomicReference;
import com.dortavik.financesecurity.cache.SSOTokenHelperService;
import com.dortavik.financesecurity.cache.SSOTokenService;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class HazelcastSSOTokenServiceImpl implements SSOTokenService {

    private static final String BEARER_PREFIX = "Bearer ";
    private static final String BEARER_TOKEN_KEY = "BEARER_TOKEN";
    private final HazelcastInstance hazelcastInstance;
    private final SSOTokenHelperService ssoTokenHelperService;

    public HazelcastSSOTokenServiceImpl(final HazelcastInstance hazelcastInstance,
        final SSOTokenHelperService ssoTokenHelperService) {
        this.hazelcastInstance = hazelcastInstance;
        this.ssoTokenHelperService = ssoTokenHelperService;
    }

    @Override
    public String getAuthToken() {
        return BEARER_PREFIX + getSsoToken();
    }

    private String getSsoToken() {
        IAtomicReference<String> ssoToken = hazelcastInstance.getAtomicReference(BEARER_TOKEN_KEY);
        // Short-circuit order means the remote validity check runs only when a non-empty token is
        // stored. Each call on a cached token still costs one validation round trip.
        if (ssoToken.isNull() || StringUtils.isEmpty(ssoToken.get()) || !ssoTokenHelperService
            .isValidTokenCached(ssoToken.get())) {
            ssoToken.set(ssoTokenHelperService.doGetToken());
        }
        return ssoToken.get();
    }
}
