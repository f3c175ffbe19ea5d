/*
 * Calls the Keyston bean directly against the identity endpoint. It covers a user's projects with
 * per-project tokens, admin logins in system, domain and project scope, and adding and removing
 * the admin role on a project. The tests expect Keystone refusals as HttpClientErrorException
 * subclasses, the type OpenStackApiClient's RestTemplate throws for 4xx, and an unknown user as
 * InvalidStateException.
 */
package com.kt.cloud.openstackapigw;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.kt.cloud.openstackapigw.exceptions.InvalidStateException;
import com.kt.cloud.openstackapigw.model.Admin;
import com.kt.cloud.openstackapigw.model.User;
import com.kt.cloud.openstackapigw.openstack.enums.Scope;
import com.kt.cloud.openstackapigw.service.Keyston;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.HttpClientErrorException;

class KeystonTest extends GatewayTestSupport {

    @Autowired
    Keyston keyston;

    @Test
    void fetchGivesTheUsersProjectsWithATokenForEach() throws Exception {
        // demo belongs to demo-a and demo-b, so both maps must have exactly those keys, each
        // project must have its own token, and the current project must be demo-a.
        User user = keyston.fetch("demo", "demo-secret");

        assertThat(user.getProjectMap()).containsOnlyKeys("demo-a", "demo-b");
        assertThat(user.getTokenMap()).containsOnlyKeys("demo-a", "demo-b");
        assertThat(user.getTokenMap().get("demo-a")).isNotEqualTo(user.getTokenMap().get("demo-b"));
        assertThat(user.getCurrentProjectId()).isEqualTo("demo-a");
        // An unknown user must give InvalidStateException, and a wrong password the 401
        // Unauthorized subclass.
        assertThatThrownBy(() -> keyston.fetch("nobody", "nobody-secret")).isInstanceOf(InvalidStateException.class);
        assertThatThrownBy(() -> keyston.fetch("demo", "wrong")).isInstanceOf(HttpClientErrorException.Unauthorized.class);
    }

    @Test
    void adminTokensInEachScope() throws Exception {
        Admin system = keyston.authSystemScope("admin", "admin-secret");
        Admin domain = keyston.authDomainScope("admin", "admin-secret");
        Admin project = keyston.authProjectScope("admin", "admin-secret", "admin");

        assertThat(system.getScope()).isEqualTo(Scope.SYSTEM);
        assertThat(domain.getScope()).isEqualTo(Scope.DOMAIN);
        assertThat(project.getScope()).isEqualTo(Scope.PROJECT);
        for (Admin admin : new Admin[] {system, domain, project}) {
            // Each scoped token must be non-blank and differ from the unscoped token the login
            // started from.
            assertThat(admin.getScopeToken()).isNotBlank().isNotEqualTo(admin.getUnscopedToken());
            assertThat(admin.getUnscopedToken()).isNotBlank();
        }
        // demo has no access to project admin, so a project-scoped login is refused with 401.
        assertThatThrownBy(() -> keyston.authProjectScope("demo", "demo-secret", "admin"))
                .isInstanceOf(HttpClientErrorException.Unauthorized.class);
    }

    @Test
    void adminRoleIsAddedAndRemovedOnceEach() throws Exception {
        Admin admin = keyston.authSystemScope("admin", "admin-secret");

        // Each call is made twice: the second add and the second remove must not throw. Membership
        // is read back through a fresh fetch of admin.
        keyston.addAdminOnProject(admin, "demo-b");
        keyston.addAdminOnProject(admin, "demo-b");
        assertThat(keyston.fetch("admin", "admin-secret").getProjectMap()).containsKey("demo-b");

        keyston.removeAdminOnProject(admin, "demo-b");
        keyston.removeAdminOnProject(admin, "demo-b");
        assertThat(keyston.fetch("admin", "admin-secret").getProjectMap()).doesNotContainKey("demo-b");
    }
}
