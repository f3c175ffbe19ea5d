/*
 * Watches Manila share operations after they are sent and publishes follow-up Kafka events, and
 * prepares a share server before a first CIFS share is created. trackingShareThenPublishEvent gets
 * the project and share ids, then doTrackingAndPublish starts a background thread. That thread
 * polls the share every 500 ms until it is available, fails or is gone, then publishes
 * VolumePlaced, CifsAccountPermitted, QosModified or VolumeRemoved through kafkaSender.
 * autoCreateShareServerForCIFS runs in the caller's thread. If no share server exists for the
 * requested share network, it creates a 1 GB NFS share, waits for it and deletes it, then asks
 * NetApp to create a CIFS server on the share server.
 */
package com.kt.cloud.openstackapigw.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.cloud.openstackapigw.enums.ReqCommand;
import com.kt.cloud.openstackapigw.exceptions.InvalidStateException;
import com.kt.cloud.openstackapigw.kafka.KafkaSender;
import com.kt.cloud.openstackapigw.model.Admin;
import com.kt.cloud.openstackapigw.model.Share;
import com.kt.cloud.openstackapigw.model.ShareServer;
import com.kt.cloud.openstackapigw.mqevent.CifsAccountPermitted;
import com.kt.cloud.openstackapigw.mqevent.QosModified;
import com.kt.cloud.openstackapigw.mqevent.VolumePlaced;
import com.kt.cloud.openstackapigw.mqevent.VolumeRemoved;
import com.kt.cloud.openstackapigw.openstack.request.share_v2_projectid_shares_post.ReqCreateShareDto;
import com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_shares.ShareDto;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
public class ManilaNetapp {

    private final static Logger log = LoggerFactory.getLogger(ManilaNetapp.class);

    /**
     * Admin credentials are used only by autoCreateShareServerForCIFS, to get a scope token for
     * listing share servers in the admin project.
     */
    @Value("${kt.manila.admin-name}")
    private String adminName;
    @Value("${kt.manila.admin-password}")
    private String adminPassword;
    @Value("${kt.manila.admin-project-id}")
    private String adminProjectId;
    /**
     * Both flags are compared to "TRUE" after upper-casing, so "true" or "True" enables them and
     * any other text disables them.
     */
    @Value("${kt.openstack-gw.using-qos}")
    private String usingOsGwQos;
    @Value("${kt.openstack-gw.using-authorized-cifs-account}")
    private String usingOsGwAuthorizedCifsAccount;

    private final KafkaSender kafkaSender;
    private final ObjectMapper objectMapper;
    private final Keyston keyston;
    private final Manila manila;
    private final NetApp netApp;

    /**
     * Returns as soon as the tracking thread starts, so the caller never waits for the share. For
     * DELETE_SHARE and EXTEND_SHARE the path must carry the project id in segment 3 and the share
     * id in segment 5. For example, "/a/v2/p1/shares/s1" splits into "", a, v2, p1, shares, s1.
     */
    public void trackingShareThenPublishEvent(RequestEntity<String> requestEntity, ResponseEntity<String> responseEntity, ReqCommand reqCommand) throws JsonProcessingException {
        String path = requestEntity.getUrl().getPath();
        String token = requestEntity.getHeaders().getFirst("X-Auth-Token");
        String projectId = null, shareId = null;

        switch (reqCommand) {
            case CREATE_SHARE:
                // For a create, the share id exists only in Manila's response, so both ids are
                // read from the response body rather than the path.
                ShareDto shareDto = objectMapper.readValue(responseEntity.getBody(), ShareDto.class);
                projectId = shareDto.getShare().getProjectId();
                shareId = shareDto.getShare().getId();
                break;
            case DELETE_SHARE:
            case EXTEND_SHARE:
                String[] pathAry = path.split("/");
                projectId = pathAry[3];
                shareId = pathAry[5];
                break;
            // Any other command throws here, before a thread is started.
            default:
                log.error("UNKNOWN REQUEST COMMAND : {}", reqCommand);
                throw new InvalidStateException("UNKNOWN REQUEST COMMAND : " + reqCommand);
        }

        doTrackingAndPublish(projectId, token, shareId, reqCommand);
    }

    /**
     * The caller's token is reused for every poll. Failures inside the thread are only printed and
     * never reach the caller.
     */
    private void doTrackingAndPublish(String projectId, String token, String shareId, ReqCommand reqCommand) {
        // share 상태를 주기적으로 조회하다가 처리가 끝나면 이벤트를 발행
        Thread trackingThread = new Thread(()-> {
            // For a delete, the share is read once before polling so its export location and type
            // are still known after Manila stops returning it. If this read fails, the value stays
            // null.
            Share backupShareInfo = null;
            if (reqCommand == ReqCommand.DELETE_SHARE) {
                try {
                    backupShareInfo = manila.fetchShare(projectId, token, shareId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                while (true) {
                    // The loop has no attempt limit. It ends only through one of the breaks below
                    // or an exception, with the first fetch 500 ms after the request.
                    Thread.sleep(500);
                    Share share = manila.fetchShare(projectId, token, shareId);
                    if ("available".equals(share.getStatus())) {
                        switch (reqCommand) {
                            case CREATE_SHARE:
                                if ("TRUE".equals(usingOsGwQos.toUpperCase())) {
                                    VolumePlaced volumePlaced = new VolumePlaced();
                                    // If no share name can be parsed, RuntimeException is thrown.
                                    // The outer catch prints it and nothing is published.
                                    volumePlaced.setShareName(getShareName(share.getExportLocation()).orElseThrow(RuntimeException::new));
                                    volumePlaced.setShareType(share.getShareType());
                                    volumePlaced.setSize(share.getSize());
                                    kafkaSender.pub(volumePlaced);
                                    log.info(">>>>> QoS 반영을 위한 Message PUB 완료: {}", volumePlaced);
                                }
                                if ("TRUE".equals(usingOsGwAuthorizedCifsAccount.toUpperCase())) {
                                    // The account event is published only for CIFS shares, even
                                    // when the flag is on.
                                    if ("CIFS".equals(share.getShareProto())) {
                                        CifsAccountPermitted cifsAccountPermitted = new CifsAccountPermitted();
                                        cifsAccountPermitted.setShareName(getShareName(share.getExportLocation()).orElseThrow(RuntimeException::new));
                                        cifsAccountPermitted.setShareType(share.getShareType());
                                        kafkaSender.pub(cifsAccountPermitted);
                                        log.info(">>>>> CIFS 계정 권한 부여를 위한 Message PUB 완료: {}", cifsAccountPermitted);
                                    }
                                }
                                break;
                            case EXTEND_SHARE:
                                // Extending publishes QosModified whatever usingOsGwQos holds.
                                QosModified qosModified = new QosModified();
                                qosModified.setShareName(getShareName(share.getExportLocation()).orElseThrow(RuntimeException::new));
                                qosModified.setShareType(share.getShareType());
                                qosModified.setSize(share.getSize());
                                kafkaSender.pub(qosModified);
                                log.info(">>>>> QoS 변경을 위한 Message PUB 완료: {}", qosModified);
                                break;
                            // For a delete that still reports available, tracking ends here
                            // without publishing anything.
                            default:
                                break;
                        }
                        break;
                    } else if (share.getStatus() != null && share.getStatus().contains("error")) {
                        // Any status containing "error" ends tracking with no event, except a
                        // plain "error" during a delete, which keeps polling. For example,
                        // "error_deleting" on a delete stops, while "error" on a delete continues.
                        if (reqCommand != ReqCommand.DELETE_SHARE || !"error".equals(share.getStatus())) {
                            log.info(">>>>> Share 에러 발생 확인(QoS 미적용) - share id: {}", shareId);
                            break;
                        }
                    }
                    // During a delete, a share returned with no status counts as removed. The name
                    // and type come from the snapshot taken before polling.
                    if (share.getStatus() == null && reqCommand == ReqCommand.DELETE_SHARE) {
                        VolumeRemoved volumeRemoved = new VolumeRemoved();
                        volumeRemoved.setShareName(getShareName(backupShareInfo.getExportLocation()).orElseThrow(RuntimeException::new));
                        volumeRemoved.setShareType(backupShareInfo.getShareType());
                        kafkaSender.pub(volumeRemoved);
                        log.info(">>>>> QoS Policy 삭제를 위한 Message PUB 완료: {}", volumeRemoved);
                        break;
                    }
                }
            } catch (HttpClientErrorException e) {
                if (reqCommand == ReqCommand.DELETE_SHARE) {
                    VolumeRemoved volumeRemoved = new VolumeRemoved();
                    volumeRemoved.setShareName(getShareName(backupShareInfo.getExportLocation()).orElseThrow(RuntimeException::new));
                    volumeRemoved.setShareType(backupShareInfo.getShareType());
                    kafkaSender.pub(volumeRemoved);
                    log.info(">>>>> QoS Policy 삭제를 위한 Message PUB 완료: {}", volumeRemoved);
                } else {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        trackingThread.start();
    }

    private Optional<String> getShareName(String sharePath) {
        if (sharePath == null) return Optional.empty();
        Matcher matcher = Pattern.compile("share[\\w-]+$").matcher(sharePath);
        if (matcher.find())
            return Optional.of(matcher.group());
        return Optional.empty();
    }


    /**
     * CIFS로 최초 Share생성 요청건이면 share server 생성을 위해 1GB 임시 NFS를 먼저 생성/삭제한 뒤,
     * 해당 share server에 CIFS server 생성을 NetApp G/W에 요청한다.
     */
    public void autoCreateShareServerForCIFS(RequestEntity<String> requestEntity) throws Exception {
        // The body must parse as ReqCreateShareDto. Non-CIFS requests return before any remote
        // call.
        String path = requestEntity.getUrl().getPath();
        ReqCreateShareDto reqCreateShareDto = objectMapper.readValue(requestEntity.getBody(), ReqCreateShareDto.class);
        String shareProto = reqCreateShareDto.getShare().getShareProto();
        if (!"CIFS".equals(shareProto)) return;

        String shareNetworkId = reqCreateShareDto.getShare().getShareNetworkId();
        String shareTypeName = reqCreateShareDto.getShare().getShareType();

        String[] pathAry = path.split("/");
        String token = requestEntity.getHeaders().getFirst("X-Auth-Token");
        // The project id comes from path segment 3, the same layout trackingShareThenPublishEvent
        // expects.
        String projectId = pathAry[3];

        /** 1. CIFS로 최초 Share생성 요청건이면 1GB NFS를 먼저 생성 **/
        // -- 1-1. 해당 share network의 share server 생성 여부 확인
        Admin admin = keyston.authProjectScope(adminName, adminPassword, adminProjectId);
        // Share servers are listed in the admin project with the admin token and matched by share
        // network id.
        Optional<ShareServer> optionalShareServer = manila.fetchShareServers(adminProjectId, admin.getScopeToken()).stream()
                .filter(shareServer -> shareNetworkId.equals(shareServer.getShareNetworkId())).findAny();

        // -- 1-2. share server가 이미 생성되어 있다면 아래는 패스.
        // -- 1-3. 내가 CIFS를 최초생성한다면(share server 찾을수 없다면), 임시 NFS를 생성.
        if (!optionalShareServer.isPresent()) {
            log.info(">>>>> Share Server 없는 상태에서 최초 CIFS 생성건 발생: share name {}", reqCreateShareDto.getShare().getName());
            // The temporary share has an empty name and description, the NFS protocol, the
            // requested share type, size 1 and the same share network. It is created with the
            // user's token and project.
            String dummyShareId = manila.createShare(projectId, token,
                    "", "",
                    "NFS", shareTypeName, 1, shareNetworkId);
            log.info(">>>>> Share Server 생성을 위한 임시 NFS 생성 중...");
            // Waits until available. A plain "error" status throws, and any other status keeps
            // polling without a limit.
            for (;;) {
                Thread.sleep(500);
                Share share = manila.fetchShare(projectId, token, dummyShareId);
                if ("available".equals(share.getStatus())) {
                    break;
                }
                if ("error".equals(share.getStatus())) {
                    throw new InvalidStateException("임시 NFS 생성 에러 - share id: " + dummyShareId);
                }
            }
            log.info(">>>>> 임시 NFS 생성 완료");
            // The delete is requested without waiting for it to finish. The lookup below must
            // still find a share server for the network, or it throws.
            manila.deleteShare(projectId, token, dummyShareId);
            log.info(">>>>> 임시 NFS 삭제...");
        }

        // - NCS에 생성할 cifs server를 만들 svm을 지정
        String shareServerId = manila.fetchShareServers(adminProjectId, admin.getScopeToken()).stream()
                .filter(shareServer -> shareNetworkId.equals(shareServer.getShareNetworkId()))
                .findAny()
                .orElseThrow(() -> new InvalidStateException("임시 NFS생성했으나, SVM 미생성됨")).getId();
        log.info(">>>>> CIFS Server 생성 요청 TO Netapp G/W...");
        netApp.createCifsServer(shareServerId, shareTypeName);
        log.info(">>>>> CIFS Server 생성 완료");
        log.info(">>>>> CIFS share 생성 처리 진행...");
    }

    public ManilaNetapp(final KafkaSender kafkaSender, final ObjectMapper objectMapper, final Keyston keyston, final Manila manila, final NetApp netApp) {
        this.kafkaSender = kafkaSender;
        this.objectMapper = objectMapper;
        this.keyston = keyston;
        this.manila = manila;
        this.netApp = netApp;
    }
}
