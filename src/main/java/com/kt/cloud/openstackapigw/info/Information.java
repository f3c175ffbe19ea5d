/*
 * Captures a snapshot of one servlet request and of the machine handling it. The snapshot holds
 * the remote address, the method and the full URL with its query, plus the local host name and
 * address. info() builds the snapshot and logs it at INFO through the Lombok toString.
 */
package com.kt.cloud.openstackapigw.info;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 요청과 이 호스트의 정보 (client 주소, method, URL, host 이름/주소)
 */
@ToString
public class Information {
    private static final Logger log = LoggerFactory.getLogger(Information.class);

    private final String clientAddress;
    private final String method;
    private final String url;
    private String hostName;
    private String hostAddress;

    public Information(HttpServletRequest request) {
        this.clientAddress = request.getRemoteAddr();
        this.method = request.getMethod();
        this.url = request.getRequestURL()
                + (Objects.isNull(request.getQueryString()) ? "" : "?" + request.getQueryString());
        // The local host is looked up on every construction; on UnknownHostException only a
        // warning is logged and hostName and hostAddress stay null, which is why those two fields
        // are not final.
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            this.hostName = localHost.getHostName();
            this.hostAddress = localHost.getHostAddress();
        } catch (UnknownHostException e) {
            log.warn("host 정보를 알 수 없습니다: {}", e.getMessage());
        }
    }

    public static void info(HttpServletRequest request) {
        log.info("{}", new Information(request));
    }
}
