/*
 * Holds one configured upstream service: its name, its host and its Block rules. isBlockingPath is
 * true when any Block matches the method and path, and false when the list is null or empty.
 */
package com.kt.cloud.openstackapigw.endpoints;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.http.HttpMethod;

@Getter
@Setter
@ToString
public class Service {

    private String name;
    private String host;
    private List<Block> blockList;

    public boolean isBlockingPath(HttpMethod httpMethod, String path) {
        return blockList != null && blockList.stream().anyMatch(block -> block.isMatch(httpMethod, path));
    }
}
