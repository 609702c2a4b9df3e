/*
 * Boots the Box connector as a non-web Spring application that runs command beans and scheduled
 * tasks. Spring Boot auto-configuration is trimmed, the RabbitMQ setup is imported from
 * RabbitConfig, and component scanning picks up the command executors in the box packages together
 * with the shared health beans. The single ObjectMapper bean defined here is the one the commands
 * receive under the boxJacksonMapper qualifier.
 */
package org.dalvavo.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.dalvavo.common.beans.jackson.CustomJacksonMapper;
import org.dalvavo.connector.core.config.RabbitConfig;
import org.dalvavo.spring.property.DalvavoPropertySourceFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.actuate.autoconfigure.metrics.data.RepositoryMetricsAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchDataAutoConfiguration;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Auto-configuration for servlet MVC, JDBC data sources and their transaction manager,
 * JPA/Hibernate, Elasticsearch, Redis and repository metrics is excluded, so none of those need
 * settings or drivers at startup. The properties file is resolved under the confpath placeholder,
 * and because missing resources are ignored, startup goes on without it.
 */
@Configuration
@SpringBootApplication(exclude = {WebMvcAutoConfiguration.class,
        DataSourceAutoConfiguration.class,
        DataSourceTransactionManagerAutoConfiguration.class,
        ElasticsearchDataAutoConfiguration.class,
        HibernateJpaAutoConfiguration.class,
        JpaRepositoriesAutoConfiguration.class,
        RedisAutoConfiguration.class,
        RedisRepositoriesAutoConfiguration.class,
        RepositoryMetricsAutoConfiguration.class
})
@Import(RabbitConfig.class)
@ComponentScan(basePackages = {"org.dalvavo.connector.box", "org.dalvavo.common.beans.health"})
@PropertySources(@PropertySource(
        value={"file:${confpath}/conf/properties/box-connector-rabbitmq.properties"},
        ignoreResourceNotFound = true,
        factory = DalvavoPropertySourceFactory.class))
@EnableScheduling
public class Application {
    public static void main(String[] args) {
        SpringApplicationBuilder springApplicationBuilder = new SpringApplicationBuilder();
        // WebApplicationType.NONE keeps Spring from starting an embedded web server even when
        // servlet classes are on the classpath.
        SpringApplication springApplication = springApplicationBuilder
                .sources(Application.class)
                .web(WebApplicationType.NONE)
                .build();
        springApplication.run(args);
    }


    // This bean is injected into AbstractBoxConnectorCommand through a matching qualifier, so
    // renaming it breaks that injection.
    @Bean("boxJacksonMapper")
    public ObjectMapper boxJacksonMapper(){
        return new CustomJacksonMapper();
    }

}
