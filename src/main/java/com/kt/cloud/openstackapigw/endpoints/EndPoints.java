/*
 * Holds the OpenStack services bound under the endpoint configuration prefix and turns a gateway
 * request into the URL of the upstream service. The first path segment names the service, which is
 * looked up in a map keyed by name. That segment is then removed, and the rest of the path is
 * checked against the service's block rules. The target is the service host followed by the
 * remaining raw path and query. An unknown service raises NotFoundPathException and a blocked path
 * raises BlockPathException.
 */
package com.kt.cloud.openstackapigw.endpoints;

import com.kt.cloud.openstackapigw.exceptions.BlockPathException;
import com.kt.cloud.openstackapigw.exceptions.NotFoundPathException;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriUtils;

@Component
@ConfigurationProperties("endpoint")
public class EndPoints {
    private static final Logger log = LoggerFactory.getLogger(EndPoints.class);
    /**
     * Runs of two or more slashes are collapsed before the service name is read.
     */
    private static final Pattern PATTERN_DOUBLE_SLASH = Pattern.compile("\\/{2,}");
    /**
     * Matches a leading /name or /name/ segment made of word characters and hyphens.
     */
    private static final Pattern PATTERN_SERVICE_PATH = Pattern.compile("^\\/[\\w-]+\\/?");

    @Getter
    @Setter
    private List<Service> openstackService;

    @Setter
    private HashMap<String, Service> serviceMap;

    public String uriCheckAndReassemble(RequestEntity<String> requestEntity) {
        HttpMethod httpMethod = requestEntity.getMethod();
        URI uri = requestEntity.getUrl();
        String path = uri.getRawPath();
        StringBuilder toUri = new StringBuilder();


        // For example, //compute///servers becomes /compute/servers.
        path = PATTERN_DOUBLE_SLASH.matcher(path).replaceAll("\\/");

        Matcher matcher = PATTERN_SERVICE_PATH.matcher(path);

        // getpath에서 서비스 이름 추출.
        if( !matcher.find() ) {
            // The bare root, or a first segment that starts with any other character, yields no
            // service name.
            throw new NotFoundPathException(uri.getPath());
        }

        // Drops the leading slash and, when the match ended on one, the trailing slash too. For
        // /compute/servers the match is /compute/, which gives compute.
        String serviceName = path.substring(matcher.start() + 1
                , ( path.charAt(matcher.end() - 1) == '/' ? matcher.end() - 1 : matcher.end() )
        );

        // After the lookup, the first /name is cut from the path, so /compute/servers leaves
        // /servers and /compute leaves an empty path.
        Service service = Optional.ofNullable(findServiceByName(serviceName))
                .orElseThrow(() -> new NotFoundPathException(uri.getPath()));

        // uri에서 서비스 이름 제거.
        path = path.replaceFirst(String.format("/%s", serviceName ), "");

        // block 체크
        if( service.isBlockingPath(httpMethod, UriUtils.decode(path, StandardCharsets.UTF_8)) ) {
            // Block rules are checked against the UTF-8 percent-decoded path, while the forwarded
            // URL keeps the raw encoded path.
            throw new BlockPathException(uri.getPath());
        }

        // When present, the query is re-attached raw after '?'; otherwise nothing is added.
        String query = Objects.isNull(uri.getRawQuery()) ? "" : "?" + uri.getRawQuery();

        // uri 조립
        toUri
            .append(service.getHost())
            .append(path)
            .append(query)
            ;

        // With host H, the request /compute/servers/x1?all=1 gives H/servers/x1?all=1. The host is
        // used exactly as configured.
        return toUri.toString();
    }

    /**
     * Works even before the PostConstruct hook has run, because a null map triggers init here. An
     * unknown name returns null, which the caller turns into NotFoundPathException.
     */
    public Service findServiceByName( String name ) {
        if( this.serviceMap == null ) {
            init();
        }

        return this.serviceMap.get(name);
    }

    @PostConstruct
    public void init() {
        // The null guard means the lazy call and the PostConstruct call build the map only once.
        // When two services share a name, the later one in the list wins.
        if( this.serviceMap == null ) {
            this.serviceMap = new HashMap<>();

            openstackService.forEach((os) -> {
                this.serviceMap.put(os.getName(), os);
            });

            // An empty service list leaves the map empty and aborts with a RuntimeException.
            if (this.serviceMap.isEmpty()) {
                throw new RuntimeException("endpoints 서비스 설정이 없거나 잘못되었습니다.");
            }
        }
    }

}
