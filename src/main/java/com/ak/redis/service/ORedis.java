/*
 * Thin Spring component over Redis: plain key reads, writes with expiry and deletes go through one
 * RedisTemplate, while named distributed locks go through Redisson.
 */
package com.ak.redis.service;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class ORedis {
    @Autowired
    RedisTemplate<Object, Object> redisStringTemplate;
    @Autowired
    RedissonClient redisson;

    public Object get(String key) {
        return redisStringTemplate.opsForValue().get(key);
    }

    public boolean hasKey(String key) {
        // hasKey returns a Boolean that may be null; comparing with TRUE turns null into false.
        return Boolean.TRUE.equals(redisStringTemplate.hasKey(key));
    }

    public void set(String key, Object value, long expireSeconds) {
        redisStringTemplate.opsForValue().set(key, value, expireSeconds, TimeUnit.SECONDS);
    }

    public void del(String key) {
        redisStringTemplate.delete(key);
    }

    public void rLock(String key) {
        // Blocks until the lock is held; rUnlock must then come from the same thread.
        redisson.getLock(key).lock();
    }

    public void rUnlock(String key) {
        redisson.getLock(key).unlock();
    }
}
