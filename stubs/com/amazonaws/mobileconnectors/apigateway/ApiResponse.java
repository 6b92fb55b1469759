/*
 * Stand-in for com.amazonaws.mobileconnectors.apigateway.ApiResponse (AWS API Gateway client SDK):
 * the HTTP response a client's execute method returns.
 * Only the members the built code calls.
 */
package com.amazonaws.mobileconnectors.apigateway;

import java.io.InputStream;

public class ApiResponse {
    private final InputStream content;

    ApiResponse(InputStream content) {
        this.content = content;
    }

    public InputStream getContent() {
        return content;
    }
}
