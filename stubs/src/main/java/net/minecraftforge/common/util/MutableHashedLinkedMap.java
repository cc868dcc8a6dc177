// Stand-in for Forge's MutableHashedLinkedMap: an ordered map that entries can be taken out of and
// put back into (at the end).
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * It lacks Forge's putFirst, putBefore and putAfter.
 */
public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<>();

    public V put(K key, V value) { return entries.put(key, value); }
    public V remove(K key) { return entries.remove(key); }
    public boolean contains(K key) { return entries.containsKey(key); }
    public int size() { return entries.size(); }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() { return new ArrayList<>(entries.entrySet()).iterator(); }
}
