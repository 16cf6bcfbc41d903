// Stand-in for the maker's SSO response of the same name, which no registry serves.
package com.dortavik.oauth2.resource.controller;

public class Response<T> {

    public enum RequestStatus { SUCCESS, FAILURE }

    private final RequestStatus status;
    private final T response;

    public Response(final RequestStatus status, final T response) {
        this.status = status;
        this.response = response;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public T getResponse() {
        return response;
    }
}
