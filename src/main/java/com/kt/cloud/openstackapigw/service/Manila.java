/*
 * Calls the Manila shared file system API with a project id and token supplied by the caller, to
 * fetch, create and delete shares and list share servers. Each method builds one
 * OpenStackApiClient request against the configured endpoint. The reading methods bind the body
 * with Jackson into the response DTOs, then copy selected fields into the Share and ShareServer
 * models. The instance keeps no per-request state.
 */
package com.kt.cloud.openstackapigw.service;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.cloud.openstackapigw.model.Share;
import com.kt.cloud.openstackapigw.model.ShareServer;
import com.kt.cloud.openstackapigw.openstack.OpenStackApiClient;
import com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_share_servers.ShareServerListDto;
import com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_share_servers.ShareServersItem;
import com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_shares.ShareDto;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * OpenStack manila 요청 처리 service 클래스
 */
@Service
public class Manila {

	private static final Logger log = LoggerFactory.getLogger(Manila.class);

	private final String endpointShare;

	private final ObjectMapper objectMapper;

	/**
	 * Picks one export location: export_location when it is non-null, otherwise the first element
	 * of export_locations, otherwise null. For example, export_location null with export_locations
	 * [a, b] yields a.
	 */
	public Share fetchShare(String projectId, String token, String shareId) throws Exception {
		ResponseEntity<String> responseEntity = OpenStackApiClient.builder()
				.uri(this.endpointShare + String.format("/v2/%s/shares/%s", projectId, shareId))
				.httpMethod(HttpMethod.GET)
				.token(token)
				.build()
				.request();

		ShareDto shareDto = objectMapper.readValue(responseEntity.getBody(), ShareDto.class);
		String exportLocation = null;
		if (!Objects.isNull(shareDto.getShare().getExportLocation())) {
			exportLocation = shareDto.getShare().getExportLocation();
		} else if (!shareDto.getShare().getExportLocations().isEmpty()) {
			exportLocation = shareDto.getShare().getExportLocations().get(0);
		}

		return Share.builder()
				.name(shareDto.getShare().getName())
				.description(shareDto.getShare().getDescription())
				.size(shareDto.getShare().getSize())
				.shareProto(shareDto.getShare().getShareProto())
				.shareType(shareDto.getShare().getShareType())
				.status(shareDto.getShare().getStatus())
				.exportLocation(exportLocation)
				.build();
	}

	/**
	 * Every string field is escaped before going inside quotes. size is sent as a quoted number
	 * string, so 10 becomes "10". share_group_id and snapshot_id are sent as null, is_public as
	 * false, and metadata as empty. Returns the new share's id from the response body.
	 */
	public String createShare(String projectId, String token, String name, String description, String shareProto, String shareTypeName, int size, String shareNetworkId) throws Exception {
		ResponseEntity<String> responseEntity = OpenStackApiClient.builder()
				.uri(this.endpointShare + String.format("/v2/%s/shares", projectId))
				.httpMethod(HttpMethod.POST)
				.token(token)
				.jsonBody(String.format("{\n" +
						"  \"share\": {\n" +
						"    \"description\": \"%s\",\n" +
						"    \"share_type\": \"%s\",\n" +
						"    \"share_proto\": \"%s\",\n" +
						"    \"share_network_id\": \"%s\",\n" +
						"    \"share_group_id\": null,\n" +
						"    \"name\": \"%s\",\n" +
						"    \"snapshot_id\": null,\n" +
						"    \"is_public\": false,\n" +
						"    \"size\": \"%d\",\n" +
						"    \"metadata\": {\n" +
						"    }\n" +
						"  }\n" +
						"}", escapeJson(description), escapeJson(shareTypeName), escapeJson(shareProto), escapeJson(shareNetworkId), escapeJson(name), size))
				.build()
				.request();

		ShareDto shareDto = objectMapper.readValue(responseEntity.getBody(), ShareDto.class);

		return shareDto.getShare().getId();
	}

	/**
	 * Sends the DELETE and ignores the response body; any exception from the request propagates to
	 * the caller.
	 */
	public void deleteShare(String projectId, String token, String shareId) throws Exception {
		OpenStackApiClient.builder()
				.uri(this.endpointShare + String.format("/v2/%s/shares/%s", projectId, shareId))
				.httpMethod(HttpMethod.DELETE)
				.token(token)
				.build()
				.request();
	}

	/**
	 * Keeps only servers whose status equals active exactly, case included, and drops every other
	 * state. The result may be empty.
	 */
	public List<ShareServer> fetchShareServers(String projectId, String token) throws Exception {
		ResponseEntity<String> responseEntity = OpenStackApiClient.builder()
				.uri(this.endpointShare + String.format("/v2/%s/share-servers", projectId))
				.httpMethod(HttpMethod.GET)
				.token(token)
				.build()
				.request();

		ShareServerListDto shareServerListDto = objectMapper.readValue(responseEntity.getBody(), ShareServerListDto.class);

		return shareServerListDto.getShareServers()
				.stream()
				.filter(shareServersItem -> "active".equals(shareServersItem.getStatus()))
				.map(shareServersItem -> ShareServer.builder()
						.id(shareServersItem.getId())
						.projectId(shareServersItem.getProjectId())
						.shareNetworkId(shareServersItem.getShareNetworkId())
						.status(shareServersItem.getStatus())
						.build())
				.collect(Collectors.toList());
	}

	// JSON 문자열 값으로 넣기 위해 특수문자를 escape 합니다.
	private static String escapeJson(String value) {
		// Escapes quotes, backslashes and control characters without adding quotes, so a"b becomes
		// a\"b; null passes through unchanged.
		return value == null ? null : new String(JsonStringEncoder.getInstance().quoteAsString(value));
	}

	public Manila(@Value("${kt.manila.api-endpoint}") final String endpointShare,
				  final ObjectMapper objectMapper) {
		this.endpointShare = endpointShare;
		this.objectMapper = objectMapper;
	}
}
