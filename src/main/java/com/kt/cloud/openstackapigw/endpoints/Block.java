/*
 * Holds one block rule, made of a path template and a list of HTTP methods, filled from
 * configuration through its setters. setPath turns {name} placeholders into single-segment
 * wildcards and compiles an anchored regex. setMethods keeps the recognised method names in a set.
 * isMatch dereferences both the pattern and the set, so both setters must have run before it is
 * called.
 */
package com.kt.cloud.openstackapigw.endpoints;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.ToString;

import org.springframework.http.HttpMethod;

@ToString
public class Block {

    @Getter
    private String path;
    @Getter
    private String methods;
    private Pattern pattern;
    private HashSet<String> methodSet;

    /**
     * Names outside this set are dropped silently; ALL stands for any method.
     */
    private static final Set<String> METHOD_SET = new HashSet<>(Arrays.asList("ALL", "GET", "POST", "PUT", "PATCH", "DELETE"));

    public void setMethods(String methods) {
        this.methods = methods;

        // The existing set is reused, so a second setMethods call adds to the earlier methods
        // rather than replacing them.
        this.methodSet = Optional.ofNullable(methodSet).orElseGet(HashSet::new);
        // Splits on commas and whitespace, so "get, POST" gives get and POST, which are
        // upper-cased to GET and POST. A leading separator yields an empty token, which is then
        // ignored.
        String[] methodsAry = methods.split("[,\\s]+");
        Arrays.asList(methodsAry).forEach((s) -> {
            String method = s.toUpperCase();
            if (METHOD_SET.contains(method)) {
                this.methodSet.add(method);
            }
        });
    }

    public void setPath(String path) {
        this.path = path;

        // Each brace-wrapped placeholder is later replaced by [\w-]+, which matches one run of
        // letters, digits, underscores or hyphens.
        Matcher matcher = Pattern.compile("\\{[\\w+-_]+\\}").matcher(path);
        String regxPath = null;

        //   path가 /network/v2.0/** 이면 /network/v2.0 으로 시작하는 모든 문자열
        if(path.endsWith("/**")) {
            regxPath = "^" + matcher.replaceAll("[\\\\w-]+").replaceAll("\\/\\*\\*", "");
        } else {
            //   그 외에는 끝의 '/' 유무와 관계없이 path와 정확히 일치하는 문자열
            regxPath = "^" + matcher.replaceAll("[\\\\w-]+") + (path.endsWith("/") ? "?$" : "/?$");
        }

        // In the exact form, /servers/{id} becomes ^/servers/[\w-]+/?$ and /servers/ becomes
        // ^/servers/?$. Either way the trailing slash is optional.
        this.pattern = Pattern.compile(regxPath);
    }

    public boolean isMatch (HttpMethod httpMethod, String path) {

        if (this.pattern.matcher(path).find()) {
            if (this.methodSet.contains("ALL")) {
                return true;
            } else {
                for (String method : this.methodSet) {
                    // HttpMethod.matches compares against the enum name, and the upper-casing in
                    // setMethods is what lets configured names such as "get" match.
                    if (httpMethod.matches(method)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
