package com.amazonaws.greengrass.authsdk;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request to check whether a local process is authorized.
 */
public class IsProcessAuthorizedRequest {
    /**
     * Written under the JSON key "AuthToken". The getter is ignored, so the token appears only
     * once, under this name.
     */
    @JsonProperty("AuthToken")
    private final String authToken;

    /**
     * Create a new IsProcessAuthorizedRequest.
     *
     * @param authToken the authentication token
     */
    public IsProcessAuthorizedRequest(@JsonProperty("AuthToken") String authToken) {
        this.authToken = authToken;
    }

    /**
     * Get authentication token.
     *
     * @return the authentication token.
     */
    @JsonIgnore
    public String getAuthToken() {
        return this.authToken;
    }
}
