/*
 * LinkedHashMap that limits its own size by evicting the eldest entry once a cap chosen by kind is
 * passed: 4096 entries for kind 0 and 8192 for any other kind. The lookup and removal overrides
 * accept only String keys. For any other key they return null, false or the given default. Value
 * checks expect List values for kind 0 and Integer values otherwise. When accessOrder is true,
 * reads move entries to the end, so eviction drops the least recently used entry.
 */
package app.ime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BoundedLruMap extends LinkedHashMap {
    /**
     * 0 selects the List-valued variant capped at 4096 entries; every other value selects the
     * Integer-valued variant capped at 8192.
     */
    public final int kind;

    public BoundedLruMap(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }

    @Override
    public final Object get(Object key) {
        switch (this.kind) {
            case 0:
                return key instanceof String ? super.get((String) key) : null;
            default:
                return key instanceof String ? super.get((String) key) : null;
        }
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        switch (this.kind) {
            case 0:
                // A non-String key returns the default without touching the map; the cast means
                // kind 0 needs a List or null default and other kinds need an Integer or null,
                // otherwise a ClassCastException is thrown.
                return key instanceof String ? super.getOrDefault((String) key, (List) defaultValue) : defaultValue;
            default:
                return key instanceof String ? super.getOrDefault((String) key, (Integer) defaultValue) : defaultValue;
        }
    }

    @Override
    public final Object remove(Object key) {
        switch (this.kind) {
            case 0:
                return key instanceof String ? super.remove((String) key) : null;
            default:
                return key instanceof String ? super.remove((String) key) : null;
        }
    }

    @Override
    public final boolean remove(Object key, Object value) {
        switch (this.kind) {
            case 0:
                // A value of the wrong type for this kind makes the call return false instead of
                // throwing.
                return key instanceof String && value instanceof List ? super.remove((String) key, (List) value) : false;
            default:
                return key instanceof String && value instanceof Integer ? super.remove((String) key, (Integer) value) : false;
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        switch (this.kind) {
            case 0:
                return key instanceof String ? super.containsKey((String) key) : false;
            default:
                return key instanceof String ? super.containsKey((String) key) : false;
        }
    }

    @Override
    public final boolean containsValue(Object value) {
        switch (this.kind) {
            case 0:
                return value instanceof List ? super.containsValue((List) value) : false;
            default:
                return value instanceof Integer ? super.containsValue((Integer) value) : false;
        }
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        switch (this.kind) {
            case 0:
                return super.size() > 4096;
            default:
                return super.size() > 8192;
        }
    }
}
