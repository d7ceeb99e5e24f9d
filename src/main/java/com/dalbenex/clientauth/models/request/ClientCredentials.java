package com.dalbenex.clientauth.models.request;

/**
 * Body of the verification call. It has no fields and is sent as "{}"; the client's proof goes in
 * the Authorization header.
 */
public class ClientCredentials {
}
