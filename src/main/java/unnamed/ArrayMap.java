package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Key->value map backed by the arrays of {@link SimpleArrayMap}, exposing
 * the {@link java.util.Map} collection views.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /**
     * Created on first use and then shared by all three views. The views read the live arrays, so
     * they reflect later changes.
     */
    MapCollections<K, V> mapCollections;

    private MapCollections<K, V> getMapCollections() {
        if (mapCollections == null) {
            mapCollections = new MapCollections<K, V>() {
                @Override
                protected int colGetSize() {
                    return size;
                }

                @Override
                protected Object colGetEntry(int index, int offset) {
                    // Keys and values are interleaved: key at 2*index, value at 2*index+1. For
                    // example, index 3 with offset 1 reads array[7].
                    return array[(index << 1) + offset];
                }

                @Override
                protected int colIndexOfKey(Object key) {
                    // A null key is looked up through indexOfNull, because hashCode cannot be
                    // called on it.
                    return key == null ? ArrayMap.this.indexOfNull() : ArrayMap.this.indexOf(key, key.hashCode());
                }

                @Override
                protected int colIndexOfValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                protected Map<K, V> colGetMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void colPut(K key, V value) {
                    put(key, value);
                }

                @Override
                protected V colSetValue(int index, V value) {
                    // Writes through to the backing array, so changing an entry's value changes
                    // the map.
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                protected void colRemoveAt(int index) {
                    // Removal through a view or its iterator removes from this map.
                    removeAt(index);
                }

                @Override
                protected void colClear() {
                    clear();
                }
            };
        }
        return mapCollections;
    }

    /**
     * Perform a {@link #put(Object, Object)} of all key/value pairs in {@code map}
     *
     * @param map The map whose contents are to be retrieved.
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Grows once for the worst case before inserting. Keys already present mean capacity can
        // exceed the final size. A null map throws NullPointerException.
        ensureCapacity(size + map.size());
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Return a {@link java.util.Set} for iterating over and interacting with all mappings
     * in the ArrayMap.
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        // All three views are backed by this map rather than being snapshots.
        return getMapCollections().getEntrySet();
    }

    /**
     * Return a {@link java.util.Set} for iterating over and interacting with all keys
     * in the ArrayMap.
     */
    @Override
    public Set<K> keySet() {
        return getMapCollections().getKeySet();
    }

    /**
     * Return a {@link java.util.Collection} for iterating over and interacting with all values
     * in the ArrayMap.
     */
    @Override
    public Collection<V> values() {
        return getMapCollections().getValues();
    }
}
