/*
 * Runs hooks around proxied share requests. preProcessor can ask ManilaNetapp to create a CIFS
 * share server ahead of a share-create POST. postProcessor runs after a successful response, picks
 * create, extend or delete by path and method, and hands the request/response pair to ManilaNetapp
 * with the matching ReqCommand. Three string flags from configuration switch each behaviour on.
 * postProcessor needs the upstream response, so it can only run after the request has been
 * forwarded.
 */
package com.kt.cloud.openstackapigw.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.cloud.openstackapigw.enums.ReqCommand;
import com.kt.cloud.openstackapigw.openstack.request.share_v2_projectid_shares_action.ExtendShareDto;

import java.util.Objects;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Customizing Processor 전/후처리 service 클래스
 */
@Service
public class CustomizingProcessor {

	private static final Logger log = LoggerFactory.getLogger(CustomizingProcessor.class);

	/**
	 * Anchored with ^ and $, so find() must match the whole path, and each [\w-]+ stands for one
	 * segment of word characters or hyphens. For example, /share/v2/p-1/shares matches only the
	 * create pattern, and /share/v2/p-1/shares/s-1 matches only the delete pattern.
	 */
	private static final Pattern CREATE_SHARE_PATH_PATTERN = Pattern.compile("^/share/v2/[\\w-]+/shares$");
	private static final Pattern DELETE_SHARE_PATH_PATTERN = Pattern.compile("^/share/v2/[\\w-]+/shares/[\\w-]+$");
	private static final Pattern EXTEND_SHARE_PATH_PATTERN = Pattern.compile("^/share/v2/[\\w-]+/shares/[\\w-]+/action$");

	private final ManilaNetapp manilaNetapp;

	private final ObjectMapper objectMapper;

	/**
	 * A flag counts as enabled only when upper-casing it gives TRUE, so true or True also work and
	 * any other value turns the feature off.
	 */
	@Value("${kt.openstack-gw.using-qos}")
	private String usingOsGwQos;

	@Value("${kt.openstack-gw.using-authorized-cifs-account}")
	private String usingOsGwAuthorizedCifsAccount;

	@Value("${kt.openstack-gw.using-auto-share-server}")
	private String usingOsGwAutoShareServer;

	/**
	 * Only a share-create POST triggers auto-creation, and exceptions thrown by ManilaNetapp
	 * propagate to the caller.
	 */
	public void preProcessor(RequestEntity<String> requestEntity) throws Exception {
		// 1. share_server 자동 생성 설정이 켜져있고 share 생성 요청이 들어오면 CIFS 용 share-server 자동 생성을 요청합니다.
		if ("TRUE".equals(usingOsGwAutoShareServer.toUpperCase())
				&& requestEntity.getMethod() == HttpMethod.POST
				&& CREATE_SHARE_PATH_PATTERN.matcher(requestEntity.getUrl().getPath()).find()) {
			manilaNetapp.autoCreateShareServerForCIFS(requestEntity);
		}
	}

	/**
	 * The branches form one else-if chain tested in order. A create path never reaches the extend
	 * or delete checks, even when its own flags are off. Non-2xx responses publish nothing.
	 */
	public void postProcessor(RequestEntity<String> requestEntity, ResponseEntity<String> responseEntity) throws JsonProcessingException {
		// 1. share 생성 요청/응답 이벤트가 발생하면 publish 합니다.
		if (CREATE_SHARE_PATH_PATTERN.matcher(requestEntity.getUrl().getPath()).find()
				&& requestEntity.getMethod() == HttpMethod.POST
				&& responseEntity.getStatusCode().is2xxSuccessful()) {
			// Create events are published when either the QoS flag or the authorized CIFS account
			// flag is enabled.
			if ("TRUE".equals(usingOsGwQos.toUpperCase())
					|| "TRUE".equals(usingOsGwAuthorizedCifsAccount.toUpperCase())) {
				log.info(">>>>> Share 생성 요청/응답 발생");
				manilaNetapp.trackingShareThenPublishEvent(requestEntity, responseEntity, ReqCommand.CREATE_SHARE);
			}
		}
		// 2. share 확장 요청/응답 이벤트가 발생하면 publish 합니다.
		else if (EXTEND_SHARE_PATH_PATTERN.matcher(requestEntity.getUrl().getPath()).find()
				&& requestEntity.getMethod() == HttpMethod.POST
				&& responseEntity.getStatusCode().is2xxSuccessful()) {
			// The action path also serves other actions, so the body is parsed and only a request
			// whose getOsExtend is non-null counts as an extend. Invalid JSON raises
			// JsonProcessingException.
			ExtendShareDto extendShareDto = objectMapper.readValue(requestEntity.getBody(), ExtendShareDto.class);
			if (!Objects.isNull(extendShareDto)
					&& !Objects.isNull(extendShareDto.getOsExtend())
					&& "TRUE".equals(usingOsGwQos.toUpperCase())) {
				log.info(">>>>> Share 확장 요청/응답 발생");
				manilaNetapp.trackingShareThenPublishEvent(requestEntity, responseEntity, ReqCommand.EXTEND_SHARE);
			}
		}
		// 3. share 삭제 요청/응답 이벤트가 발생하면 publish 합니다.
		else if (DELETE_SHARE_PATH_PATTERN.matcher(requestEntity.getUrl().getPath()).find()
				&& requestEntity.getMethod() == HttpMethod.DELETE
				&& responseEntity.getStatusCode().is2xxSuccessful()) {
			// Delete events depend only on the QoS flag.
			if ("TRUE".equals(usingOsGwQos.toUpperCase())) {
				log.info(">>>>> Share 삭제 요청/응답 발생");
				manilaNetapp.trackingShareThenPublishEvent(requestEntity, responseEntity, ReqCommand.DELETE_SHARE);
			}
		}
	}

	public CustomizingProcessor(final ManilaNetapp manilaNetapp,
								final ObjectMapper objectMapper) {
		this.manilaNetapp = manilaNetapp;
		this.objectMapper = objectMapper;
	}
}
