// Stand-in for the native library FPLibrary and its storage cluster, written from its callers.
package stubs.fplibrary;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The storage cluster at one pool address: stored clips by ID and the event listeners. */
final class Cluster {
    final String address;
    final String id;
    final Map<String, Stored> clips = new LinkedHashMap<>();
    final List<OutputStream> listeners = new ArrayList<>();

    /** A stored clip; a deleted one keeps its deletion time and audit text. */
    static final class Stored {
        final byte[] form;
        final long written;
        final long size;
        Long deleted;
        String audit;

        Stored(byte[] form, long written, long size) {
            this.form = form;
            this.written = written;
            this.size = size;
        }
    }

    Cluster(String address) {
        this.address = address;
        this.id = UUID.nameUUIDFromBytes(address.getBytes(StandardCharsets.UTF_8)).toString();
    }

    long used() {
        return clips.values().stream().filter(s -> s.deleted == null).mapToLong(s -> s.size).sum();
    }

    /** Writes one line to each registered stream; a failing stream does not fail the call. */
    void event(String what) {
        byte[] line = ("event=" + what + ",time=" + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : listeners) {
            try {
                out.write(line);
                out.flush();
            } catch (IOException e) {
                // the listener's own failure
            }
        }
    }
}
