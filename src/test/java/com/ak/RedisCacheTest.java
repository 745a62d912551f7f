/*
 * Integration tests that need a Redis server on localhost:6379. Through raw Redis reads they check
 * that the cache loads each id once, stores values as JSON, keeps misses as a marker, and sets
 * expiry on put. They also check that delete and DAO eviction work, and that a read waits on the
 * per-key lock.
 */
package com.ak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ak.ExampleApp.NameCache;
import com.ak.ExampleApp.NameDao;
import com.ak.ExampleApp.Shouter;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(properties = {"spring.redis.host=localhost", "spring.redis.port=6379"})
class RedisCacheTest {
    @Autowired
    NameCache cache;
    @Autowired
    NameDao dao;
    @Autowired
    Shouter shouter;
    @Autowired
    RedissonClient redisson;
    @Autowired
    StringRedisTemplate redis;

    @BeforeEach
    void clear() {
        // Keys follow ACache.key, the class simple name plus the id, so String:* holds every
        // NameCache entry; shout::* holds the Cacheable entries.
        redis.delete(redis.keys("String:*"));
        redis.delete(redis.keys("shout::*"));
        cache.store.put(1, "apple");
        cache.loads = 0;
    }

    @Test
    void startFailsWhenNoRedisListensOnTheSetPort() {
        assertThrows(Exception.class, () -> SpringApplication.run(ExampleApp.class,
                "--spring.redis.host=localhost", "--spring.redis.port=1"));
    }

    @Test
    void getLoadsOnceAndStoresJsonOrTheMissMarker() {
        assertEquals("apple", cache.get(String.class, 1));
        assertEquals("apple", cache.get(String.class, 1));
        // The quotes show the value is serialized as JSON, not stored as a bare string.
        assertEquals("\"apple\"", redis.opsForValue().get("String:1"));
        assertNull(cache.get(String.class, 2));
        assertNull(cache.get(String.class, 2));
        assertEquals("\"Cache_None\"", redis.opsForValue().get("String:2"));
        // One load for id 1 and one for id 2; the second read of 2 finds the stored miss marker
        // instead of loading.
        assertEquals(2, cache.loads);
    }

    @Test
    void putStoresWithExpiryAndDelRemoves() {
        cache.put("String:3", "pear");
        // getExpire gives the seconds left; a key without expiry would give -1.
        assertTrue(redis.getExpire("String:3") > 0);
        cache.del("String:3");
        assertFalse(redis.hasKey("String:3"));
    }

    @Test
    void delCacheMakesTheNextGetLoadTheNewValue() {
        cache.get(String.class, 1);
        cache.store.put(1, "apricot");
        dao.delCache(String.class, 1);
        assertEquals("apricot", cache.get(String.class, 1));
    }

    @Test
    void cacheableRunsOncePerArgumentAndStoresJson() {
        shouter.shout("hi");
        assertEquals("HI", shouter.shout("hi"));
        assertEquals(1, Shouter.runs);
        assertEquals("\"HI\"", redis.opsForValue().get("shout::hi"));
    }

    @Test
    void missMarkerReadUnderTheLockComesBackAsNull() throws Exception {
        RLock lock = redisson.getLock(cache.lockKey(String.class, 2));
        lock.lock();
        // Runs on another thread, which the test expects to block on the held lock; the 500 ms
        // sleep lets it reach that wait before the marker is written.
        CompletableFuture<String> got = CompletableFuture.supplyAsync(() -> cache.get(String.class, 2));
        Thread.sleep(500);
        cache.put("String:2", "Cache_None");
        // Unlocks from the locking thread, since the Redisson lock belongs to it; zero loads then
        // shows that get rechecks the cache after taking the lock.
        lock.unlock();
        assertNull(got.get());
        assertEquals(0, cache.loads);
    }
}
