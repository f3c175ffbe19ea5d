/*
 * Boots the Spring application with Spring Cloud Stream's Processor input and output channels
 * bound. It also registers the single RestTemplate bean that both proxy controllers receive
 * through their constructors.
 */
package com.kt.cloud.openstackapigw;

import com.kt.cloud.openstackapigw.openstack.OpenStackApiClient;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.messaging.Processor;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
@EnableBinding(Processor.class)
public class OpenstackGwApplication {

    public static void main(String[] args) {
        SpringApplication.run(OpenstackGwApplication.class, args);
    }

    @Bean
    RestTemplate restTemplate() {
        // How the template is built is left to OpenStackApiClient; this method only exposes it as
        // a bean.
        return OpenStackApiClient.restTemplate();
    }

}
