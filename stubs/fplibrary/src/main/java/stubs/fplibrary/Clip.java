// Stand-in for the native library FPLibrary and its storage cluster, written from its callers.
package stubs.fplibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An open clip. Its stored form holds everything but the open state; the clip ID is a digest of
 * that form, so a changed clip is written under a new ID. Periods are in seconds.
 */
final class Clip {
    final Cluster cluster;
    String id;
    String name;
    long created;
    final Map<String, String> desc = new LinkedHashMap<>();
    long period;
    String retClass = "";
    boolean ebr;
    long ebrPeriod;
    String ebrClass = "";
    long eventTime;
    final Set<String> holds = new TreeSet<>();
    Tag root = new Tag("root");
    boolean flat;
    int next;
    final List<Long> tagRefs = new ArrayList<>();

    Clip(Cluster cluster, String name, long created) {
        this.cluster = cluster;
        this.name = name;
        this.created = created;
    }

    /** The tags under the root, depth first. */
    List<Tag> tags() {
        List<Tag> all = new ArrayList<>();
        root.walk(all);
        return all.subList(1, all.size());
    }

    long size() {
        List<Tag> all = new ArrayList<>();
        root.walk(all);
        return all.stream().mapToLong(t -> Math.max(0, t.blobSize())).sum();
    }

    boolean retained(long now) {
        return period == -1 || now < created + period * 1000 || !holds.isEmpty()
                || ebr && (eventTime == 0 || now < eventTime + ebrPeriod * 1000);
    }

    String write() {
        byte[] form = form();
        id = id(form);
        Cluster.Stored stored = cluster.clips.get(id);
        if (stored == null || stored.deleted != null) {
            cluster.clips.put(id, new Cluster.Stored(form, System.currentTimeMillis(), size()));
        }
        cluster.event("write,clipid=" + id);
        return id;
    }

    byte[] form() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(name);
            out.writeLong(created);
            writeMap(out, desc);
            out.writeLong(period);
            out.writeUTF(retClass);
            out.writeBoolean(ebr);
            out.writeLong(ebrPeriod);
            out.writeUTF(ebrClass);
            out.writeLong(eventTime);
            out.writeInt(holds.size());
            for (String hold : holds) {
                out.writeUTF(hold);
            }
            root.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static Clip parse(Cluster cluster, byte[] form) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(form));
        Clip clip = new Clip(cluster, in.readUTF(), in.readLong());
        readMap(in, clip.desc);
        clip.period = in.readLong();
        clip.retClass = in.readUTF();
        clip.ebr = in.readBoolean();
        clip.ebrPeriod = in.readLong();
        clip.ebrClass = in.readUTF();
        clip.eventTime = in.readLong();
        for (int n = in.readInt(); n > 0; n--) {
            clip.holds.add(in.readUTF());
        }
        clip.root = Tag.read(in);
        clip.id = id(form);
        return clip;
    }

    static String id(byte[] form) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(form);
            return HexFormat.of().withUpperCase().formatHex(Arrays.copyOf(digest, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void writeMap(DataOutputStream out, Map<String, String> map) throws IOException {
        out.writeInt(map.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue());
        }
    }

    static void readMap(DataInputStream in, Map<String, String> map) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            map.put(in.readUTF(), in.readUTF());
        }
    }
}
