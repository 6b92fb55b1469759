/*
 * Declares an API Gateway client for one base endpoint: a GET on /initial, POSTs on two validate
 * paths, and execute for sending any other ApiRequest. The three annotated methods take no body
 * and return nothing; only execute returns an ApiResponse.
 */
package com.pridatra.apigateway.iap;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

@Service(endpoint = "https://iapvalidate.example/prod")
public interface ProdiapvalidateClient {
    @Operation(method = "GET", path = "/initial")
    void initialGet();

    @Operation(method = "POST", path = "/validate/apple")
    void validateApplePost();

    @Operation(method = "POST", path = "/validate/google")
    void validateGooglePost();


    /**
     * Invokes an API Gateway endpoint with the given request.
     */
    ApiResponse execute(ApiRequest request);
}
