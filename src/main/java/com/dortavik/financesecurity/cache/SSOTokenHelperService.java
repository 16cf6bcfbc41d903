/*
 * Contract for fetching a fresh SSO token and for checking whether a stored one is still valid.
 */
package com.dortavik.financesecurity.cache;

public interface SSOTokenHelperService {

    String doGetToken();

    boolean isValidTokenCached(String token);
}
