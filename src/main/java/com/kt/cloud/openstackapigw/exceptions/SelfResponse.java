/*
 * Holds the JSON error-body template; String.format fills in its integer code, title and
 * already-escaped message.
 */
package com.kt.cloud.openstackapigw.exceptions;

public class SelfResponse {
    public static final String ERROR_RESPONSE = "{\n" +
            "  \"error\": {\n" +
            "    \"code\": %d,\n" +
            "    \"title\": \"%s\",\n" +
            "    \"message\": \"%s\"\n" +
            "  }\n" +
            "}";
}
