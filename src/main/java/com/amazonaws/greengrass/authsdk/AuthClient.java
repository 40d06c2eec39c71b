package com.amazonaws.greengrass.authsdk;

/**
 * AuthClient interface.
 */
public interface AuthClient {

    /**
     * Authorize a caller with the core on the localhost.
     *
     * @param isProcessAuthorizedRequest the request details that need to be verified for authorization.
     * @return a {@link IsProcessAuthorizedResponse} response containing the authorization status.
     */
    IsProcessAuthorizedResponse isProcessAuthorized(IsProcessAuthorizedRequest isProcessAuthorizedRequest)
            throws AuthException;
}
