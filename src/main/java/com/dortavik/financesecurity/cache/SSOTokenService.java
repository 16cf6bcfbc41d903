/*
 * Contract for supplying the value of an Authorization header built from an SSO token.
 */
package com.dortavik.financesecurity.cache;

public interface SSOTokenService {

  String getAuthToken();
}
