/*
 * Implements token fetching and validation by delegating to the SSO service, using credentials
 * read from the sso.username and sso.password properties. Fetching turns any non-success status
 * into a FinanceException. Validation only reports whether the check call returned SUCCESS.
 */
package com.dortavik.financesecurity.cache.impl;

import com.dortavik.finance.exceptions.FinanceException;
import com.dortavik.financesecurity.cache.SSOTokenHelperService;
import com.dortavik.oauth2.resource.controller.Response;
import com.dortavik.oauth2.resource.service.SsoService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SSOTokenHelperServiceImpl implements SSOTokenHelperService {

    private final SsoService ssoService;

    @Value("${sso.username}")
    private String ssoUsername;

    @Value("${sso.password}")
    private String ssoPassword;

    public SSOTokenHelperServiceImpl(final SsoService ssoService) {
        this.ssoService = ssoService;
    }

    @Override
    public String doGetToken() {
        Response<String> tokenResponse = ssoService.getUserAccessToken(ssoUsername, ssoPassword);
        // Any status other than SUCCESS throws before the callers' cache assignment runs, so their
        // previously stored token stays in place.
        if (!Response.RequestStatus.SUCCESS.equals(tokenResponse.getStatus())) {
            throw new FinanceException("Failed to fetch token");
        }
        return tokenResponse.getResponse();
    }

    @Override
    public boolean isValidTokenCached(final String token) {
        Response<String> response = ssoService.checkUserAccessToken(token);
        // Comparing from the constant side means a null status counts as invalid instead of
        // throwing.
        return Response.RequestStatus.SUCCESS.equals(response.getStatus());
    }
}
