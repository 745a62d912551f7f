package com.ak.core.cache;

/**
 * A cache in front of a persistent store: fromL reads the cache, fromP loads from the store.
 */
public abstract class ACache {
    public String key(Class cls, Object priK) {
        return cls.getSimpleName() + ":" + priK;
    }

    public String lockKey(Class cls, Object priK) {
        return "lock:" + key(cls, priK);
    }

    protected abstract <T> T fromP(Class<T> cls, Object priK);

    protected abstract <T> T fromL(String key);

    protected abstract boolean existL(String key);

    public abstract <E> void put(String key, E e);

    public abstract void del(String key);
}
