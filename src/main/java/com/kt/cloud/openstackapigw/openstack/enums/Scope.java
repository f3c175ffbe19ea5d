package com.kt.cloud.openstackapigw.openstack.enums;

/**
 * Keystone token 의 scope: "<scope>": {"<key>": <value>}
 */
public enum Scope {
    PROJECT("project", "id"),
    DOMAIN("domain", "id"),
    SYSTEM("system", "all");

    private final String name;
    private final String key;

    Scope(final String name, final String key) {
        this.name = name;
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    // project, domain 은 id 문자열, system 은 전체(true)
    public String getValue(String id) {
        return this == SYSTEM ? "true" : "\"" + id + "\"";
    }

    @Override
    public String toString() {
        return this.name;
    }
}
