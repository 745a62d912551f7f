/*
 * Redis-backed cache whose get reads a key and, on a miss, takes the entry's lock, rechecks, then
 * calls fromP and stores either its result or a marker when it returns null.
 */
package com.ak.redis.service;

import com.ak.core.cache.ACache;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class RedisCache extends ACache {
    private static final Logger log = LoggerFactory.getLogger(RedisCache.class);
    @Autowired
    ORedis oRedis;


    public abstract long getExpireTime();

    public <T extends Serializable> T get(Class<T> cls, Object priK) {
        String k = key(cls, priK);
        T t = fromL(k);
        if (t == null) {
            String lockKey = lockKey(cls, priK);
            oRedis.rLock(lockKey);
            try {
                try {
                    // Rechecks under the lock, since another holder may have filled the entry
                    // meanwhile; a read error here counts as a miss.
                    t = fromL(k);
                } catch (Exception e) {
                    t = null;
                }
                if (t == null) {
                    t = fromP(cls, priK);
                    if (t == null) {
                        // Caching the marker keeps repeated lookups of a missing key from reaching
                        // fromP until the entry expires.
                        put(k, "Cache_None");
                    } else {
                        put(k, t);
                    }
                }
            } finally {
                // Released in finally so a failing load cannot leave the lock held.
                oRedis.rUnlock(lockKey);
            }
        }
        // Any cached value whose toString() is "Cache_None", read before or under the lock, is returned as null.
        if (t != null && t.toString().equals("Cache_None")) {
            t = null;
        }
        return t;
    }

    @Override
    protected <T> T fromL(String key) {
        return (T) oRedis.get(key);
    }

    @Override
    protected boolean existL(String key) {
        return oRedis.hasKey(key);
    }

    @Override
    public <E> void put(String key, E e) {
        oRedis.set(key, e, getExpireTime());
    }

    @Override
    public void del(String key) {
        oRedis.del(key);
    }
}
