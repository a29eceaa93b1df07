// Stands in for the platform's library: an insertion-ordered map of byte keys to byte values.
package ihandy.lxt20.persist.cache;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SubmitForRptMap {
    private final Map<ByteBuffer, byte[]> entries = new LinkedHashMap<>();

    public synchronized long count() {
        return entries.size();
    }

    /**
     * The {key, value} at index in insertion order, taken out when remove is set; null past the end.
     */
    public synchronized byte[][] get(int index, boolean remove) {
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        Iterator<Map.Entry<ByteBuffer, byte[]>> it = entries.entrySet().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        Map.Entry<ByteBuffer, byte[]> entry = it.next();
        if (remove) {
            it.remove();
        }
        return new byte[][]{entry.getKey().array(), entry.getValue()};
    }

    public synchronized byte[] get(byte[] key) {
        return entries.get(ByteBuffer.wrap(key));
    }

    public synchronized void add(byte[] key, byte[] value) {
        entries.put(ByteBuffer.wrap(key.clone()), value);
    }

    public synchronized byte[] remove(byte[] key) {
        return entries.remove(ByteBuffer.wrap(key));
    }
}
