/*
 * Talks to the Keystone identity API for users and admins. Every flow starts with
 * passwordAuthWithUnscopedAuth, takes the unscoped token from the X-Subject-Token header, and
 * exchanges it through tokenAuthWithScopedAuth for scoped tokens. fetch builds a User holding one
 * project-scoped token per accessible project, while authWithScope builds an Admin holding a
 * single system, domain or project token. addAdminOnProject and removeAdminOnProject use an
 * Admin's scoped token to look up the admin role id and grant or revoke it only when the current
 * assignment requires a change.
 */
package com.kt.cloud.openstackapigw.service;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.cloud.openstackapigw.exceptions.InvalidStateException;
import com.kt.cloud.openstackapigw.model.Admin;
import com.kt.cloud.openstackapigw.model.User;
import com.kt.cloud.openstackapigw.openstack.OpenStackApiClient;
import com.kt.cloud.openstackapigw.openstack.enums.Scope;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_projects.ProjectDto;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_projects.ProjectsItem;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens.TokenDto;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles.RolesDto;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles.RolesItem;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * OpenStack keystone 요청 처리 service 클래스
 */
@Service
public class Keyston {

	private static final Logger log = LoggerFactory.getLogger(Keyston.class);

	private final String endpointIdentity;

	private final ObjectMapper objectMapper;

	/**
	 * Issues 2 + N calls for N projects: one password login, one project listing, and one scoped
	 * token request per project. An exception on any project aborts the whole fetch.
	 */
	public User fetch(String name, String password) throws Exception {
		ResponseEntity<String> responseEntity = passwordAuthWithUnscopedAuth(name, password);

		TokenDto unscopedTokenDto = objectMapper.readValue(responseEntity.getBody(), TokenDto.class);

		// Keystone returns the token in this header, not in the body; the body supplies only the
		// user id.
		String unscopedToken = responseEntity.getHeaders().get("X-Subject-Token").get(0);

		responseEntity = OpenStackApiClient.builder()
				.uri(this.endpointIdentity + "/v3/auth/projects")
				.httpMethod(HttpMethod.GET)
				.token(unscopedToken)
				.build()
				.request();

		ProjectDto projectDto = objectMapper.readValue(responseEntity.getBody(), ProjectDto.class);

		// Without this check, get(0) below would fail, so a user with no projects is rejected with
		// InvalidStateException.
		if (projectDto.getProjects().isEmpty()) {
			throw new InvalidStateException("해당 계정에 부여된 프로젝트가 존재하지 않습니다.");
		}

		HashMap<String, String> projectMap = new HashMap<>();
		HashMap<String, String> tokenMap = new HashMap<>();
		// Both maps are keyed by project id, so a project listed twice keeps its last name and
		// token.
		for (ProjectsItem project : projectDto.getProjects()) {
			projectMap.put(project.getId(), project.getName());

			String scopedToken = tokenAuthWithScopedAuth(Scope.PROJECT, unscopedToken, project.getId());
			tokenMap.put(project.getId(), scopedToken);
		}

		// The first listed project becomes the current one; for example, projects [p1, p2] give
		// currentProjectId p1.
		return User.builder()
				.id(unscopedTokenDto.getToken().getUser().getId())
				.name(name)
				.password(password)
				.currentProjectId(projectDto.getProjects().get(0).getId())
				.projectMap(projectMap)
				.tokenMap(tokenMap)
				.build();
	}

	/**
	 * User name and password are escaped before going inside the quoted JSON strings. The user is
	 * looked up in the domain with id default. No scope is sent, so the returned token is
	 * unscoped.
	 */
	public ResponseEntity<String> passwordAuthWithUnscopedAuth(String userName, String password) throws Exception {
		return OpenStackApiClient.builder()
				.uri(this.endpointIdentity + "/v3/auth/tokens")
				.httpMethod(HttpMethod.POST)
				.jsonBody(String.format("{\n" +
						"  \"auth\": {\n" +
						"    \"identity\": {\n" +
						"      \"methods\": [\n" +
						"        \"password\"\n" +
						"      ],\n" +
						"      \"password\": {\n" +
						"        \"user\": {\n" +
						"          \"name\": \"%s\",\n" +
						"          \"domain\": {\n" +
						"            \"id\": \"default\"\n" +
						"          },\n" +
						"          \"password\": \"%s\"\n" +
						"        }\n" +
						"      }\n" +
						"    }\n" +
						"  }\n" +
						"}", escapeJson(userName), escapeJson(password)))
				.build()
				.request();
	}

	/**
	 * Scope supplies the scope key, the inner key and, through getValue, a value inserted without
	 * added quotes, so getValue must produce valid JSON itself. The unscoped token is inserted as
	 * given. Returns the X-Subject-Token header of the response.
	 */
	public String tokenAuthWithScopedAuth(Scope scope, String unscopedToken, String id) throws Exception {
		ResponseEntity<String> responseEntity = OpenStackApiClient.builder()
				.uri(this.endpointIdentity + "/v3/auth/tokens")
				.httpMethod(HttpMethod.POST)
				.jsonBody(String.format("{\n" +
						"  \"auth\": {\n" +
						"    \"identity\": {\n" +
						"      \"methods\": [\n" +
						"        \"token\"\n" +
						"      ],\n" +
						"      \"token\": {\n" +
						"        \"id\": \"%s\"\n" +
						"      }\n" +
						"    },\n" +
						"    \"scope\": {\n" +
						"      \"%s\": {\n" +
						"        \"%s\": %s\n" +
						"      }\n" +
						"    }\n" +
						"  }\n" +
						"}", unscopedToken, scope.toString(), scope.getKey(), scope.getValue(id)))
				.build()
				.request();

		return responseEntity.getHeaders().get("X-Subject-Token").get(0);
	}

	public Admin authSystemScope(String userName, String password) throws Exception {
		return authWithScope(Scope.SYSTEM, userName, password, null);
	}

	public Admin authDomainScope(String userName, String password) throws Exception {
		return authWithScope(Scope.DOMAIN, userName, password, null);
	}

	public Admin authProjectScope(String userName, String password, String projectId) throws Exception {
		return authWithScope(Scope.PROJECT, userName, password, projectId);
	}

	/**
	 * Takes two Keystone calls: a password login, then the scoped exchange.
	 */
	public Admin authWithScope(Scope scope, String userName, String password, String id) throws Exception {
		ResponseEntity<String> responseEntity = passwordAuthWithUnscopedAuth(userName, password);

		String unscopedToken = responseEntity.getHeaders().get("X-Subject-Token").get(0);
		TokenDto unscopedTokenDto = objectMapper.readValue(responseEntity.getBody(), TokenDto.class);
		String userId = unscopedTokenDto.getToken().getUser().getId();
		// When no id is given for a domain or project scope, the user's own domain id from the
		// unscoped token is used, while system scope keeps id null. For example, authDomainScope
		// scopes to the domain the user belongs to.
		if (id == null && scope != Scope.SYSTEM) {
			id = unscopedTokenDto.getToken().getUser().getDomain().getId();
		}
		String scopedToken = tokenAuthWithScopedAuth(scope, unscopedToken, id);

		return Admin.builder()
				.userId(userId)
				.userName(userName)
				.password(password)
				.unscopedToken(unscopedToken)
				.scope(scope)
				.scopeToken(scopedToken)
				.build();
	}

	/**
	 * Grants the admin role with PUT only when the HEAD check reports it missing, so a repeated
	 * call makes no extra grant.
	 */
	public void addAdminOnProject(Admin admin, String projectId) throws Exception {
		if (!checkAdminOnProject(admin, projectId)) {
			addOrRemoveAdminOnProject(HttpMethod.PUT, admin, projectId);
		}
	}

	/**
	 * Revokes with DELETE only when the role is currently assigned.
	 */
	public void removeAdminOnProject(Admin admin, String projectId) throws Exception {
		if (checkAdminOnProject(admin, projectId)) {
			addOrRemoveAdminOnProject(HttpMethod.DELETE, admin, projectId);
		}
	}

	/**
	 * A successful HEAD means the assignment exists and only a 404 means it does not; other HTTP
	 * errors propagate instead of returning false.
	 */
	private boolean checkAdminOnProject(Admin admin, String projectId) throws Exception {
		boolean existAdmin = true;
		try {
			OpenStackApiClient.builder()
					.uri(this.endpointIdentity + String.format("/v3/projects/%s/users/%s/roles/%s", projectId, admin.getUserId(), getAdminRoleId(admin.getScopeToken())))
					.httpMethod(HttpMethod.HEAD)
					.token(admin.getScopeToken())
					.build()
					.request();
		} catch (HttpClientErrorException.NotFound e) {
			existAdmin = false;
		}
		return existAdmin;
	}

	/**
	 * Resolves the admin role id again, so a check followed by a change costs two role lookups in
	 * total.
	 */
	private void addOrRemoveAdminOnProject(HttpMethod httpMethod, Admin admin, String projectId) throws Exception {
		OpenStackApiClient.builder()
				.uri(this.endpointIdentity + String.format("/v3/projects/%s/users/%s/roles/%s", projectId, admin.getUserId(), getAdminRoleId(admin.getScopeToken())))
				.httpMethod(httpMethod)
				.token(admin.getScopeToken())
				.build()
				.request();
	}

	/**
	 * Filters the name=admin query result again by exact name and takes the first match; if
	 * nothing matches, it throws RuntimeException.
	 */
	private String getAdminRoleId(String token) throws Exception {
		ResponseEntity<String> responseEntity = OpenStackApiClient.builder()
				.uri(this.endpointIdentity + "/v3/roles?name=admin")
				.httpMethod(HttpMethod.GET)
				.token(token)
				.build()
				.request();

		RolesDto rolesDto = objectMapper.readValue(responseEntity.getBody(), RolesDto.class);

		return rolesDto.getRoles().stream()
				.filter(rolesItem -> rolesItem.getName().equals("admin"))
				.map(RolesItem::getId)
				.findFirst()
				.orElseThrow(() -> new RuntimeException("admin role id not found"));
	}

	// JSON 문자열 값으로 넣기 위해 특수문자를 escape 합니다.
	private static String escapeJson(String value) {
		// quoteAsString escapes quotes, backslashes and control characters without adding
		// surrounding quotes, so a"b becomes a\"b and the template's own quotes wrap it. Null
		// passes through, and String.format then writes the text null inside the quotes.
		return value == null ? null : new String(JsonStringEncoder.getInstance().quoteAsString(value));
	}

	public Keyston(@Value("${kt.keystone.api-endpoint}") final String endpointIdentity,
				   final ObjectMapper objectMapper) {
		this.endpointIdentity = endpointIdentity;
		this.objectMapper = objectMapper;
	}
}
