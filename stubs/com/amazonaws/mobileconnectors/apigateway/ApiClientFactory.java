/*
 * Stand-in for com.amazonaws.mobileconnectors.apigateway.ApiClientFactory (AWS API Gateway client
 * SDK): builds a client for a generated API interface annotated with @Service.
 * The receipt-validation server behind that endpoint is not here and refuses: the client's
 * execute(ApiRequest) logs the request it would send (tag "ApiClientFactory") and returns the
 * gateway's refusal, HTTP 403 Forbidden with the body {"message":"Forbidden"}, as execute returns
 * any HTTP answer as an ApiResponse. Nothing is signed or sent, so the credentials provider is
 * not asked for credentials.
 * Only the members the built code calls.
 */
package com.amazonaws.mobileconnectors.apigateway;

import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

public class ApiClientFactory {
    private static final String TAG = "ApiClientFactory";
    private static final String REFUSAL = "{\"message\":\"Forbidden\"}";

    private AWSCredentialsProvider provider;

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    public <T> T build(final Class<T> apiClass) {
        final String endpoint = apiClass.getAnnotation(Service.class).endpoint();
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return apiClass.getName() + " client of " + endpoint;
                    }
                }
                if (method.getName().equals("execute")) {
                    ApiRequest request = (ApiRequest) args[0];
                    Log.d(TAG, request.httpMethod + " " + endpoint + request.path + " " + request.headers
                            + ": 403 Forbidden");
                    return new ApiResponse(new ByteArrayInputStream(REFUSAL.getBytes(StandardCharsets.UTF_8)));
                }
                throw new UnsupportedOperationException(method.getName() + " is not called by this app");
            }
        };
        return apiClass.cast(Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] {apiClass}, handler));
    }
}
