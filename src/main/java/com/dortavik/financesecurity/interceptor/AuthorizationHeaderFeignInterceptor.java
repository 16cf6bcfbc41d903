/*
 * Asks the token service for the bearer value on every outgoing Feign request. The service's cache
 * therefore decides whether a request also triggers a token fetch or validation call.
 */
package com.dortavik.financesecurity.interceptor;

import com.dortavik.financesecurity.cache.SSOTokenService;

import feign.RequestInterceptor;
import feign.RequestTemplate;

/**
 * Interceptor used by FeignClient to add the Authorization header using the SSO token
 */
public class AuthorizationHeaderFeignInterceptor implements RequestInterceptor {

    private static final String AUTHORIZATION_HEADER = "Authorization";

    private final SSOTokenService ssoTokenService;

    public AuthorizationHeaderFeignInterceptor(final SSOTokenService ssoTokenService) {
        this.ssoTokenService = ssoTokenService;
    }

    public void apply(final RequestTemplate requestTemplate) {
        // An exception from the token lookup propagates out of apply, so the request is not sent.
        requestTemplate.header(AUTHORIZATION_HEADER, ssoTokenService.getAuthToken());
    }
}
