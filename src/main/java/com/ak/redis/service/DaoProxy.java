/*
 * Gives DAO proxies cache eviction: entries are removed from the injected Redis cache by raw key
 * or by the key built from an entity class and primary key.
 */
package com.ak.redis.service;

import com.ak.core.dao.IDaoProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class DaoProxy implements IDaoProxy {
    private static final Logger log = LoggerFactory.getLogger(DaoProxy.class);
    @Autowired
    RedisCache redisCache;
    public abstract String tableName(Class cls);
    public void delCache(String key) {
        redisCache.del(key);
    }
    public void delCache(Class cls, Object priK) {
        delCache(redisCache.key(cls, priK));
    }
}
