/*
 * Declares three command constants, for creating, deleting and extending a share.
 */
package com.kt.cloud.openstackapigw.enums;

public enum ReqCommand {
    CREATE_SHARE,
    DELETE_SHARE,
    EXTEND_SHARE
}
