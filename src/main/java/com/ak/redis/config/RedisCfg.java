/*
 * Builds the Redis beans: a template and a cache configuration that store keys as strings and
 * values as JSON, and a Redisson client addressed by two optional properties.
 */
package com.ak.redis.config;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
public class RedisCfg {
    /**
     * The trailing colon defaults a missing property to an empty string instead of failing
     * startup.
     */
    @Value("${spring.redis.host:}")
    String redisHost;
    @Value("${spring.redis.port:}")
    String redisPort;

    @Bean
    public RedisTemplate<Object, Object> redisStringTemplate(RedisTemplate<Object, Object> redisTemplate){
        StringRedisSerializer stringRedisSerializer = new StringRedisSerializer();
        redisTemplate.setKeySerializer(stringRedisSerializer);
        redisTemplate.setValueSerializer(new GenericJackson2JsonRedisSerializer());
        return redisTemplate;
    }

    @Bean
    public RedisCacheConfiguration redisCacheConfiguration() {
        RedisCacheConfiguration cfg = RedisCacheConfiguration.defaultCacheConfig();
        // Each call returns a new immutable configuration, so the result must be reassigned.
        cfg = cfg.serializeKeysWith(RedisSerializationContext.SerializationPair.fromSerializer(new StringRedisSerializer()));
        cfg = cfg.serializeValuesWith(RedisSerializationContext.SerializationPair.fromSerializer(new GenericJackson2JsonRedisSerializer()));
        return cfg;
    }

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redisson() {
        Config cfg = new Config();
        if(!redisHost.isEmpty() && !redisPort.isEmpty()){
            cfg.useSingleServer().setAddress("redis://" + redisHost + ":" + redisPort);
            return Redisson.create(cfg);
        }
        return Redisson.create();
    }
}
