/*
 * Immutable value holding an administrator's user id, name, password, an unscoped token, a scoped
 * token and a Scope value. The constructor is package-private, so code outside this package
 * creates instances through AdminBuilder. There are no setters, so new token values mean building
 * a new Admin.
 */
package com.kt.cloud.openstackapigw.model;

import com.kt.cloud.openstackapigw.openstack.enums.Scope;

public class Admin {
    private String userId;
    private String userName;
    private String password;
    private String unscopedToken;
    private String scopeToken;
    private Scope scope;


    /**
     * Stores each argument as given, nulls included, and does no validation.
     */
    Admin(final String userId, final String userName, final String password, final String unscopedToken, final String scopeToken, final Scope scope) {
        this.userId = userId;
        this.userName = userName;
        this.password = password;
        this.unscopedToken = unscopedToken;
        this.scopeToken = scopeToken;
        this.scope = scope;
    }

    public static AdminBuilder builder() {
        return new AdminBuilder();
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUnscopedToken() {
        return this.unscopedToken;
    }


    public String getScopeToken() {
        return this.scopeToken;
    }

    public Scope getScope() {
        return this.scope;
    }

    /**
     * Collects fields one chained call at a time; each setter returns this builder. Any field
     * never set stays null in the built Admin. build() copies the current values into a new Admin,
     * so the builder can be reused, and later calls do not change an Admin that was already built.
     */
    public static class AdminBuilder {
        private String userId;
        private String userName;
        private String password;
        private String unscopedToken;
        private String scopeToken;
        private Scope scope;

        AdminBuilder() {
        }

        public AdminBuilder userId(final String userId) {
            this.userId = userId;
            return this;
        }

        public AdminBuilder userName(final String userName) {
            this.userName = userName;
            return this;
        }

        public AdminBuilder password(final String password) {
            this.password = password;
            return this;
        }

        public AdminBuilder unscopedToken(final String unscopedToken) {
            this.unscopedToken = unscopedToken;
            return this;
        }

        public AdminBuilder scopeToken(final String scopeToken) {
            this.scopeToken = scopeToken;
            return this;
        }

        public AdminBuilder scope(final Scope scope) {
            this.scope = scope;
            return this;
        }

        public Admin build() {
            return new Admin(this.userId, this.userName, this.password, this.unscopedToken, this.scopeToken, this.scope);
        }

        @Override
        public String toString() {
            // Prints every field as plain text, including the password and both tokens.
            return "Admin.AdminBuilder(userId=" + this.userId + ", userName=" + this.userName + ", password=" + this.password + ", unscopedToken=" + this.unscopedToken + ", scopeToken=" + this.scopeToken + ", scope=" + this.scope + ")";
        }
    }
}
