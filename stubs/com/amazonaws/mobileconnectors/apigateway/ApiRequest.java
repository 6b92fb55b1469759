/*
 * Stand-in for com.amazonaws.mobileconnectors.apigateway.ApiRequest (AWS API Gateway client SDK):
 * a request for a client's execute method. Holds the path, method and headers it is given.
 * Only the members the built code calls.
 */
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.http.HttpMethodName;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    String path;
    HttpMethodName httpMethod;
    final Map<String, String> headers = new LinkedHashMap<>();

    public ApiRequest() {
    }

    public ApiRequest withPath(String path) {
        this.path = path;
        return this;
    }

    public ApiRequest withHttpMethod(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public ApiRequest withBody(String body) {
        return this;
    }

    public ApiRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
