/*
 * Unit checks of Block.isMatch, the rule Service.isBlockingPath applies to each block: a path
 * template with {project_id}, a methods string, and a ** suffix.
 */
package com.kt.cloud.openstackapigw;

import static org.assertj.core.api.Assertions.assertThat;

import com.kt.cloud.openstackapigw.endpoints.Block;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class BlockTest {

    /**
     * Builds a Block through its setters, with the methods given as one comma-separated string.
     */
    private static Block block(String path, String methods) {
        Block block = new Block();
        block.setPath(path);
        block.setMethods(methods);
        return block;
    }

    @Test
    void exactPathMatchesWithOrWithoutTrailingSlashAndOnlyItsMethods() {
        Block block = block("/v2/{project_id}/shares/manage", "post, delete");

        assertThat(block.isMatch(HttpMethod.POST, "/v2/p-1/shares/manage")).isTrue();
        // Lowercase "post, delete" with a space still matches DELETE, and the trailing slash is
        // accepted.
        assertThat(block.isMatch(HttpMethod.DELETE, "/v2/p-1/shares/manage/")).isTrue();
        assertThat(block.isMatch(HttpMethod.GET, "/v2/p-1/shares/manage")).isFalse();
        // A template without ** does not cover a deeper segment.
        assertThat(block.isMatch(HttpMethod.POST, "/v2/p-1/shares/manage/x")).isFalse();
    }

    @Test
    void doubleStarPathMatchesEverythingBelowForAllMethods() {
        Block block = block("/v2.0/**", "ALL");

        assertThat(block.isMatch(HttpMethod.PUT, "/v2.0/networks/n-1")).isTrue();
        // ** covers any depth under /v2.0, but not another prefix.
        assertThat(block.isMatch(HttpMethod.GET, "/v3/networks")).isFalse();
    }
}
