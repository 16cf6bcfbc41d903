/*
 * Supplies a bearer header value from a token kept in a static field, so every instance in the JVM
 * shares one cached token. A missing, empty or rejected token is replaced by a freshly fetched one
 * before the value is returned.
 */
package com.dortavik.financesecurity.cache.impl;

import com.dortavik.financesecurity.cache.SSOTokenHelperService;
import com.dortavik.financesecurity.cache.SSOTokenService;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class LocalSSOTokenServiceImpl implements SSOTokenService {

    private static final String BEARER_PREFIX = "Bearer ";
    /**
     * Starts null, so the first getSsoToken call always fetches a token.
     */
    private static String BEARER_TOKEN = null;
    private final SSOTokenHelperService ssoTokenHelperService;

    public LocalSSOTokenServiceImpl(
        final SSOTokenHelperService ssoTokenHelperService) {
        this.ssoTokenHelperService = ssoTokenHelperService;
    }

    @Override
    public String getAuthToken() {
        return BEARER_PREFIX + getSsoToken();
    }

    private String getSsoToken() {
        String ssoToken = BEARER_TOKEN;
        if (StringUtils.isEmpty(ssoToken) || !ssoTokenHelperService.isValidTokenCached(ssoToken)) {
            BEARER_TOKEN = ssoTokenHelperService.doGetToken();
        }
        return BEARER_TOKEN;
    }
}
