// Stand-in for the native library FPLibrary and its storage cluster, written from its callers.
package stubs.fplibrary;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A tag of a clip: its name, attributes in the order set, blob parts by sequence ID (null: no
 * blob) and children.
 */
final class Tag {
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    TreeMap<Long, byte[]> parts;
    final List<Tag> children = new ArrayList<>();
    Tag parent;

    Tag(String name) {
        this.name = name;
    }

    Tag add(Tag child) {
        child.parent = this;
        children.add(child);
        return child;
    }

    byte[] blob() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parts.values().forEach(out::writeBytes);
        return out.toByteArray();
    }

    long blobSize() {
        return parts == null ? -1 : parts.values().stream().mapToLong(p -> p.length).sum();
    }

    /** Adds this tag and the tags under it, depth first. */
    void walk(List<Tag> into) {
        into.add(this);
        children.forEach(c -> c.walk(into));
    }

    /** A copy with the blob for option bit 1 and the children for option bit 2. */
    Tag copy(int options) {
        Tag tag = new Tag(name);
        tag.attrs.putAll(attrs);
        if ((options & 1) != 0 && parts != null) {
            tag.parts = new TreeMap<>(parts);
        }
        if ((options & 2) != 0) {
            children.forEach(c -> tag.add(c.copy(options)));
        }
        return tag;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        Clip.writeMap(out, attrs);
        out.writeBoolean(parts != null);
        if (parts != null) {
            byte[] blob = blob();
            out.writeInt(blob.length);
            out.write(blob);
        }
        out.writeInt(children.size());
        for (Tag child : children) {
            child.write(out);
        }
    }

    static Tag read(DataInputStream in) throws IOException {
        Tag tag = new Tag(in.readUTF());
        Clip.readMap(in, tag.attrs);
        if (in.readBoolean()) {
            tag.parts = new TreeMap<>(Map.of(0L, in.readNBytes(in.readInt())));
        }
        for (int n = in.readInt(); n > 0; n--) {
            tag.add(read(in));
        }
        return tag;
    }
}
