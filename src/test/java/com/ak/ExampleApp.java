/*
 * Runs the app and reads ids 1 and 2 twice each through the cache. It then changes the store and
 * evicts id 1 through the DAO before reading it again. Finally it calls the cached shout method
 * with a repeated argument and prints both call counters.
 */
package com.ak;

import com.ak.redis.service.DaoProxy;
import com.ak.redis.service.RedisCache;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * A caller of the module: its cache of names in front of an in-memory store, its DAO, and a cached method.
 */
@SpringBootApplication
@EnableCaching
public class ExampleApp {
    @Component
    public static class NameCache extends RedisCache {
        /**
         * Copied into a HashMap because Map.of is immutable, and both main and the tests put into
         * it.
         */
        public final Map<Object, String> store = new HashMap<>(Map.of(1, "apple"));
        public int loads;

        public long getExpireTime() {
            return 60;
        }

        protected <T> T fromP(Class<T> cls, Object priK) {
            loads++;
            // A missing id gives null, since cls.cast(null) returns null; loads counts every call,
            // found or not.
            return cls.cast(store.get(priK));
        }
    }

    @Component
    public static class NameDao extends DaoProxy {
        public String tableName(Class cls) {
            return cls.getSimpleName();
        }
    }

    @Component
    public static class Shouter {
        static int runs;

        /**
         * Caching applies only to calls through the Spring proxy, such as the bean fetched from
         * the context; the single argument is the cache key.
         */
        @Cacheable("shout")
        public String shout(String s) {
            runs++;
            return s.toUpperCase();
        }
    }

    public static void main(String[] args) {
        try (ConfigurableApplicationContext ctx = SpringApplication.run(ExampleApp.class, args)) {
            NameCache cache = ctx.getBean(NameCache.class);
            Shouter shouter = ctx.getBean(Shouter.class);
            for (int id : new int[] {1, 1, 2, 2}) {
                System.out.println("get " + id + ": " + cache.get(String.class, id));
            }
            cache.store.put(1, "apricot");
            ctx.getBean(NameDao.class).delCache(String.class, 1);
            System.out.println("get 1 after delCache: " + cache.get(String.class, 1));
            System.out.println("loads: " + cache.loads);
            for (String s : new String[] {"hi", "hi", "yo"}) {
                System.out.println("shout " + s + ": " + shouter.shout(s));
            }
            System.out.println("shout runs: " + Shouter.runs);
        }
    }
}
