/*
 * Immutable hash map that keeps keys in even slots and values in odd slots of one array, plus an
 * int table of open-addressing slots. get smears the key's hash, probes linearly from the masked
 * slot, and reads the value beside the matching key. The key, value and entry views share that
 * array. AlternatingList reads every second slot from offset 0 or 1, KeySet and EntrySet answer
 * contains through the map's get, and EntrySet builds entries from index pairs on each access.
 */
package app.collect.immutable;

import java.util.AbstractMap;
import java.util.Map;

import app.base.Preconditions;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class RegularImmutableMap<K, V> extends ImmutableMap<K, V> {
    public static final ImmutableMap<Object, Object> EMPTY;
    /**
     * Entry i has its key at 2*i and its value at 2*i+1; for example, a map {a=1, b=2} is stored
     * as [a, 1, b, 2].
     */
    public final transient Object[] alternatingKeysAndValues;
    /**
     * Each slot holds -1 for empty or a position in alternatingKeysAndValues; when the table is
     * null and size is not 1, get finds nothing.
     */
    public final transient int[] table;
    public final transient int size;

    public RegularImmutableMap(int[] table, Object[] alternatingKeysAndValues, int size) {
        this.table = table;
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.size = size;
    }

    @Override
    public ImmutableSet<Map.Entry<K, V>> createEntrySet() {
        return new EntrySet(this, this.alternatingKeysAndValues, 0, this.size);
    }

    @Override
    public ImmutableSet<K> createKeySet() {
        return new KeySet(this, new AlternatingList(this.alternatingKeysAndValues, 0, this.size));
    }

    @Override
    public ImmutableCollection<V> createValues() {
        // Offset 1 selects the odd slots, which are the values in entry order.
        return (ImmutableCollection<V>) new AlternatingList(this.alternatingKeysAndValues, 1, this.size);
    }

    @Override
    @NullableDecl
    public V get(@NullableDecl Object key) {
        int[] table = this.table;
        Object[] alternatingKeysAndValues = this.alternatingKeysAndValues;
        int size = this.size;
        V result = null;
        if (key == null) {
            return null;
        } else if (size == 1) {
            return alternatingKeysAndValues[0].equals(key) ? (V)alternatingKeysAndValues[1] : null;
        } else if (table == null) {
            return null;
        } else {
            int tableMask = table.length - 1;
            int smearedHash = Preconditions.smear(key.hashCode());

            // open addressing: probe until an empty slot (-1) or the key is found
            while (true) {
                int keyIndex = smearedHash & tableMask;
                // The slot yields a position in alternatingKeysAndValues, not the key itself, and
                // -1 ends the probe as a miss.
                keyIndex = table[keyIndex];
                if (keyIndex == -1) {
                    break;
                }

                if (alternatingKeysAndValues[keyIndex].equals(key)) {
                    // XOR with 1 steps from a key's position to its value's: a key at position 4
                    // gives 4 ^ 1 = 5.
                    result = (V)alternatingKeysAndValues[keyIndex ^ 1];
                    break;
                }

                // Linear probing: the next pass masks smearedHash + 1, so with mask 7 the slot
                // after 7 is 0.
                ++smearedHash;
            }

            return result;
        }
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    static {
        // Empty map: no table and size 0, so get returns null for every key.
        EMPTY = new RegularImmutableMap((int[])null, new Object[0], 0);
    }

    public static final class KeySet<K> extends ImmutableSet<K> {
        public final transient ImmutableMap<K, ?> map;
        public final transient ImmutableList<K> keyList;

        public KeySet(ImmutableMap<K, ?> map, ImmutableList<K> keyList) {
            this.map = map;
            this.keyList = keyList;
        }

        @Override
        public boolean contains(@NullableDecl Object object) {
            // Membership is a non-null lookup result, which costs one hashed probe rather than a
            // scan of keyList.
            return this.map.get(object) != null;
        }

        @Override
        public int copyIntoArray(Object[] dst, int dstOff) {
            return this.keyList.copyIntoArray(dst, dstOff);
        }

        @Override
        public UnmodifiableIterator<K> iterator() {
            return this.keyList.listIterator();
        }

        @Override
        public int size() {
            return this.map.size();
        }

        @Override
        public ImmutableList<K> asList() {
            return this.keyList;
        }
    }

    /**
     * List view over either the keys (offset 0) or the values (offset 1) of the alternating array.
     */
    public static final class AlternatingList extends ImmutableList<Object> {
        public final transient Object[] elements;
        public final transient int offset;
        public final transient int size;

        public AlternatingList(Object[] elements, int offset, int size) {
            this.elements = elements;
            this.offset = offset;
            this.size = size;
        }

        @Override
        public Object get(int index) {
            Preconditions.checkElementIndex(index, this.size);
            // Element i sits at 2*i plus the offset; with offset 1, index 2 reads slot 5.
            return this.elements[index * 2 + this.offset];
        }

        @Override
        public int size() {
            return this.size;
        }

        @Override
        public boolean isPartialView() {
            return true;
        }
    }

    public static class EntrySet<K, V> extends ImmutableSet<Map.Entry<K, V>> {
        public final transient ImmutableMap<K, V> map;
        public final transient Object[] alternatingKeysAndValues;
        public final transient int keyOffset;
        public final transient int entryCount;

        public EntrySet(ImmutableMap<K, V> map, Object[] alternatingKeysAndValues, int keyOffset, int entryCount) {
            this.map = map;
            this.alternatingKeysAndValues = alternatingKeysAndValues;
            this.keyOffset = keyOffset;
            this.entryCount = entryCount;
        }

        @Override
        public boolean contains(Object object) {
            if (object instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry)object;
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Contained only when the entry's value is non-null and equals the map's value for
                // its key; a missing key or a non-Entry object gives false.
                return value != null && value.equals(this.map.get(key));
            } else {
                return false;
            }
        }

        @Override
        public int copyIntoArray(Object[] dst, int dstOff) {
            // Copying and iteration both go through the list from createAsList, which makes a new
            // entry object on each get.
            return this.asList().copyIntoArray(dst, dstOff);
        }

        @Override
        public UnmodifiableIterator<Map.Entry<K, V>> iterator() {
            return this.asList().listIterator();
        }

        @Override
        public int size() {
            return this.entryCount;
        }

        @Override
        public ImmutableList<Map.Entry<K, V>> createAsList() {
            return new ImmutableList<Map.Entry<K, V>>() {
                @Override
                public Map.Entry<K, V> get(int index) {
                    Preconditions.checkElementIndex(index, EntrySet.this.entryCount);
                    // With keyOffset 0, index 3 gives key slot 6, and offset ^ 1 gives value slot
                    // 7.
                    int offset = index * 2 + EntrySet.this.keyOffset;
                    return new AbstractMap.SimpleImmutableEntry(EntrySet.this.alternatingKeysAndValues[offset], EntrySet.this.alternatingKeysAndValues[offset ^ 1]);
                }

                @Override
                public boolean isPartialView() {
                    return true;
                }

                @Override
                public int size() {
                    return EntrySet.this.entryCount;
                }
            };
        }
    }
}
