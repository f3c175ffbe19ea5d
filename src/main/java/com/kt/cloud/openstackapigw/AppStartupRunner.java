/*
 * Runs once after the Spring context starts and logs every configured OpenStack service together
 * with its block rules. It reads the service list from the injected EndPoints bean. A null or
 * empty list throws a RuntimeException, which makes application startup fail.
 */
package com.kt.cloud.openstackapigw;

import com.kt.cloud.openstackapigw.endpoints.EndPoints;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class AppStartupRunner implements ApplicationRunner {
    private static final Logger log = LoggerFactory.getLogger(AppStartupRunner.class);


    private final EndPoints endPoints;

    public void run(ApplicationArguments args) throws Exception {

        log.info("--- openstack endpoint config --------------------------------------------------------------------");
        Optional.ofNullable(endPoints.getOpenstackService())
                .filter(v -> !v.isEmpty())
                .orElseThrow(() -> new RuntimeException("endpoints 서비스 설정이 없거나 잘못되었습니다."))
                .forEach((service) -> {
                    log.info("service : {}", service.toString());
                    // A service without a block list is logged alone, with no block lines.
                    Optional.ofNullable(service.getBlockList())
                            .ifPresent(v -> v.forEach(block ->
                                    log.info(">>> block: {}", block.toString())));

                });

        log.info("---------------------------------------------------------------------------------------------------");


    }

    public AppStartupRunner(final EndPoints endPoints) {
        this.endPoints = endPoints;
    }
}
