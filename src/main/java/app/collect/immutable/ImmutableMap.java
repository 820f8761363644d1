/*
 * Map base whose entrySet, keySet and values call the matching create method on every call.
 * Nothing is cached here, so any caching is up to the subclass.
 */
package app.collect.immutable;

import java.util.AbstractMap;
import java.util.Map;

public abstract class ImmutableMap<K, V> extends AbstractMap<K, V> {

    public abstract ImmutableSet<Map.Entry<K, V>> createEntrySet();

    public abstract ImmutableSet<K> createKeySet();

    public abstract ImmutableCollection<V> createValues();

    public abstract boolean isPartialView();

    @Override
    public ImmutableSet<Map.Entry<K, V>> entrySet() {
        return createEntrySet();
    }

    @Override
    public ImmutableSet<K> keySet() {
        return createKeySet();
    }

    @Override
    public ImmutableCollection<V> values() {
        return createValues();
    }
}
