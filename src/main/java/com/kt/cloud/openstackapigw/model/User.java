/*
 * Account record built through UserBuilder and read through getters; it has no setters. The
 * constructor is package-private, so code outside this package must use builder(). In KeystonTest,
 * projectMap and tokenMap are keyed by the same project ids, and currentProjectId is one of those
 * keys.
 */
package com.kt.cloud.openstackapigw.model;

import java.util.Map;

public class User {
    private String id;
    private String name;
    private String password;
    private String currentProjectId;
    /**
     * The map references are stored as passed and never copied, so later changes to the caller's
     * map show through this User.
     */
    private Map<String, String> projectMap;
    private Map<String, String> tokenMap;


    User(final String id, final String name, final String password, final String currentProjectId, final Map<String, String> projectMap, final Map<String, String> tokenMap) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.currentProjectId = currentProjectId;
        this.projectMap = projectMap;
        this.tokenMap = tokenMap;
    }

    /**
     * Each call returns a new, empty builder; any field never set stays null in the built User.
     */
    public static UserBuilder builder() {
        return new UserBuilder();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getCurrentProjectId() {
        return this.currentProjectId;
    }

    public Map<String, String> getProjectMap() {
        return this.projectMap;
    }

    public Map<String, String> getTokenMap() {
        return this.tokenMap;
    }

    public static class UserBuilder {
        private String id;
        private String name;
        private String password;
        private String currentProjectId;
        private Map<String, String> projectMap;
        private Map<String, String> tokenMap;

        UserBuilder() {
        }

        /**
         * Each setter returns the same builder for chaining, and calling a setter again overwrites
         * the earlier value.
         */
        public UserBuilder id(final String id) {
            this.id = id;
            return this;
        }

        public UserBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public UserBuilder password(final String password) {
            this.password = password;
            return this;
        }

        public UserBuilder currentProjectId(final String currentProjectId) {
            this.currentProjectId = currentProjectId;
            return this;
        }

        public UserBuilder projectMap(final Map<String, String> projectMap) {
            this.projectMap = projectMap;
            return this;
        }

        public UserBuilder tokenMap(final Map<String, String> tokenMap) {
            this.tokenMap = tokenMap;
            return this;
        }

        /**
         * build() can be called more than once; every User it builds holds the same map instances
         * the builder holds.
         */
        public User build() {
            return new User(this.id, this.name, this.password, this.currentProjectId, this.projectMap, this.tokenMap);
        }

        @Override
        public String toString() {
            return "User.UserBuilder(id=" + this.id + ", name=" + this.name + ", password=" + this.password + ", currentProjectId=" + this.currentProjectId + ", projectMap=" + this.projectMap + ", tokenMap=" + this.tokenMap + ")";
        }
    }
}
