package com.amazonaws.greengrass.authsdk;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of a local process authorization check.
 */
public class IsProcessAuthorizedResponse {
    /**
     * Read from and written to the JSON key "IsAuthorized". The field is final, so Jackson builds
     * the object through the annotated constructor. The getter is ignored to avoid a second key.
     */
    @JsonProperty("IsAuthorized")
    private final boolean isAuthorized;

    /**
     * Create a new IsProcessAuthorizedResponse.
     *
     * @param isAuthorized whether the process is authorized
     */
    public IsProcessAuthorizedResponse(@JsonProperty("IsAuthorized") boolean isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    /**
     * Get whether the authorization was granted.
     *
     * @return true if authorization was granted, false otherwise
     */
    @JsonIgnore
    public boolean isAuthorized() {
        return this.isAuthorized;
    }
}
