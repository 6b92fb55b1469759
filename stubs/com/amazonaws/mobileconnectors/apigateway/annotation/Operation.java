/*
 * Stand-in for com.amazonaws.mobileconnectors.apigateway.annotation.Operation (AWS API Gateway
 * client SDK): the HTTP method and path of one operation of a generated API client interface.
 */
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Operation {
    String method();

    String path();
}
