// Stand-in for the native library FPLibrary and its storage cluster, written from its callers.
package stubs.fplibrary;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.ToIntFunction;

/**
 * What libFPLibrary.so forwards to: a static method for each native of FPLibraryNative that the
 * fplibrary calls, with its name, arguments and result. Every object is a handle (a positive long)
 * in one table; the clusters live in memory for the life of the JVM, one per pool address. Settings:
 * fplibrary.standin.retentionClasses (name=seconds pairs) and fplibrary.standin.capacity (bytes).
 */
public final class FPLibraryStandIn {
    static final String VERSION = "1.0";
    static final int UNKNOWN_OPTION = -10002;
    static final int PARAM = -10006;
    static final int ATTR_NOT_FOUND = -10018;
    static final int WRONG_REFERENCE = -10019;
    static final int CLIP_NOT_FOUND = -10021;
    static final int FILESYS = -10027;
    static final int TAG_HAS_NO_DATA = -10030;
    static final int NOT_ALLOWED = -10204;
    static final int STREAM = -10209;
    static final int END = 3;
    static final List<String> OPTIONS = List.of("buffersize", "timeout", "retrycount", "retrysleep",
            "maxconnections", "multiclusterfailover", "collisionavoidance", "prefetchsize", "clusternonavailtime",
            "embedding_threshold", "openstrategy", "probetimelimit", "attributelimit", "deletionlogging",
            "privileged-delete", "poolmappings", "multicluster_read_strategy", "multicluster_write_strategy",
            "multicluster_delete_strategy", "multicluster_exists_strategy", "multicluster_query_strategy",
            "multicluster_read_clusters", "multicluster_write_clusters", "multicluster_delete_clusters",
            "multicluster_exists_clusters", "multicluster_query_clusters", "FP_OPTION_STREAM_STRICT_MODE");
    static final List<String> CAPABILITIES = Arrays.asList("read", "write", "delete", "purge", "exist",
            "clip-enumeration", "retention", "monitor");

    private static final Map<String, Cluster> CLUSTERS = new HashMap<>();
    private static final Map<String, Integer> GLOBAL_OPTIONS = defaultOptions();
    private static final Map<Long, Object> REFS = new HashMap<>();
    private static final ThreadLocal<Err> ERROR = new ThreadLocal<>();
    private static long nextRef = 1;
    private static String application = "";
    private static LogState logging;
    private static BufferedWriter log;

    private FPLibraryStandIn() {
    }

    /** A failure with its code of FPLibraryErrors and a detail. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    private record Err(int code, String detail, String trace) {
    }

    private static final class Pool {
        final Cluster cluster;
        final Map<String, Integer> options = defaultOptions();
        String clipId = "";

        Pool(Cluster cluster) {
            this.cluster = cluster;
        }
    }

    private record TagRef(Clip clip, Tag tag) {
    }

    private record RetentionClass(String name, long seconds) {
    }

    private static final class Context {
        final List<RetentionClass> classes;
        int position = -1;

        Context(List<RetentionClass> classes) {
            this.classes = classes;
        }
    }

    private static final class Expression {
        long start;
        long end = -1;
        int type = 1;
        final Set<String> fields = new LinkedHashSet<>();
    }

    private record Hit(String id, long time, int type, int code, Map<String, String> fields) {
    }

    private record Query(Deque<Hit> hits) {
    }

    private record PoolQuery(Deque<Hit> hits) {
    }

    private record Monitor(Cluster cluster) {
    }

    private record Event(Cluster cluster, OutputStream out) {
    }

    private static final class LogState {
        String path = "fplibrary.log";
        boolean append;
        int level = 1;
        int filter;
        int format = 2;
        long maxSize = -1;
        int overflows;
        int poll = -1;
    }

    private interface Body<T> {
        T get() throws Exception;
    }

    private interface Act {
        void run() throws Exception;
    }

    /** Runs one call: clears the thread's last error, and sets it when the call fails. */
    private static synchronized <T> T call(T failed, Body<T> body) {
        ERROR.remove();
        try {
            return body.get();
        } catch (Fail | IOException | NumberFormatException e) {
            int code = e instanceof Fail f ? f.code : e instanceof NumberFormatException ? PARAM
                    : e instanceof FileSystemException ? FILESYS : STREAM;
            String trace = StackWalker.getInstance().walk(s -> s.map(StackWalker.StackFrame::getMethodName)
                    .filter(n -> n.startsWith("FP")).findFirst().orElse(""));
            ERROR.set(new Err(code, e.getMessage(), trace));
            return failed;
        } catch (Exception e) {
            throw e instanceof RuntimeException r ? r : new IllegalStateException(e);
        }
    }

    private static void act(Act body) {
        call(null, () -> {
            body.run();
            return null;
        });
    }

    private static long ref(Object o) {
        REFS.put(nextRef, o);
        return nextRef++;
    }

    private static <T> T get(long ref, Class<T> type) {
        Object o = REFS.get(ref);
        if (!type.isInstance(o)) {
            throw new Fail(WRONG_REFERENCE, "no open " + type.getSimpleName() + " has handle " + ref);
        }
        return type.cast(o);
    }

    private static void close(long ref, Class<?> type) {
        get(ref, type);
        REFS.remove(ref);
    }

    private static String arg(String value) {
        if (value == null) {
            throw new Fail(PARAM, "a value is missing");
        }
        return value;
    }

    private static String attr(Map<String, String> attrs, String name) {
        String value = attrs.get(name);
        if (value == null) {
            throw new Fail(ATTR_NOT_FOUND, "no attribute " + name);
        }
        return value;
    }

    private static void set(Object target, String field, Object value) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Map<String, Integer> defaultOptions() {
        Map<String, Integer> options = new HashMap<>();
        OPTIONS.forEach(o -> options.put(o, 0));
        return options;
    }

    private static Cluster cluster(String address) {
        if (address == null || address.isEmpty()) {
            throw new Fail(PARAM, "no address");
        }
        return CLUSTERS.computeIfAbsent(address, Cluster::new);
    }

    private static Cluster poolCluster(long pool) {
        return get(pool, Pool.class).cluster;
    }

    private static Cluster.Stored stored(long pool, String id) {
        Cluster.Stored stored = poolCluster(pool).clips.get(id);
        if (stored == null || stored.deleted != null) {
            throw new Fail(CLIP_NOT_FOUND, "no clip " + id);
        }
        return stored;
    }

    private static Clip clip(long ref) {
        return get(ref, Clip.class);
    }

    private static TagRef tag(long ref) {
        return get(ref, TagRef.class);
    }

    private static long tag(Clip clip, Tag tag) {
        if (tag == null) {
            return 0;
        }
        long ref = ref(new TagRef(clip, tag));
        clip.tagRefs.add(ref);
        return ref;
    }

    private static long capacity() {
        return Long.getLong("fplibrary.standin.capacity", 1L << 30);
    }

    /* errors */

    public static int getLastError() {
        Err e = ERROR.get();
        return e == null ? 0 : e.code;
    }

    public static void setLastError(int code) {
        Err e = ERROR.get();
        ERROR.set(code == 0 ? null : e != null && e.code == code ? e : new Err(code, null, ""));
    }

    public static void getErrorInfo(Object info) throws ReflectiveOperationException {
        Err e = ERROR.get() == null ? new Err(0, null, "") : ERROR.get();
        int c = e.code;
        String name = null;
        Class<?> errors = Class.forName("com.garvonor.fplibrary.FPLibraryErrors", true, info.getClass().getClassLoader());
        for (Field f : errors.getFields()) {
            if (c != 0 && f.getInt(null) == c && !f.getName().endsWith("_BASE")) {
                name = f.getName();
            }
        }
        set(info, "mError", c);
        set(info, "mErrorString", name);
        set(info, "mMessage", c == 0 ? "No error." : "Error " + c + " (" + name + ")" + (e.detail == null ? "." : ": " + e.detail + "."));
        set(info, "mTrace", e.trace);
        set(info, "mSystemError", 0);
        set(info, "mErrorClass", c < -10100 && c > -10150 ? 1 : c < -10150 && c > -10200 ? 2 : c < -10000 && c > -10250 ? 3 : 0);
    }

    /* pool */

    public static long FPPool_Open(String address) {
        return call(0L, () -> ref(new Pool(cluster(address))));
    }

    public static void FPPool_Close(long pool) {
        act(() -> close(pool, Pool.class));
    }

    public static void FPPool_RegisterApplication(String name, String version) {
        act(() -> application = arg(name) + (version == null ? "" : " " + version));
    }

    private static Map<String, Integer> options(long pool, String name) {
        Map<String, Integer> options = pool == 0 ? GLOBAL_OPTIONS : get(pool, Pool.class).options;
        if (!options.containsKey(name)) {
            throw new Fail(UNKNOWN_OPTION, "unknown option " + name);
        }
        return options;
    }

    public static void FPPool_SetOption(long pool, String name, int value) {
        act(() -> options(pool, name).put(name, value));
    }

    public static int FPPool_GetOption(long pool, String name) {
        return call(0, () -> options(pool, name).get(name));
    }

    public static void FPPool_GetPoolInfo(long pool, Object info) {
        act(() -> {
            Cluster cluster = poolCluster(pool);
            set(info, "mCapacity", capacity());
            set(info, "mFreeSpace", Math.max(0, capacity() - cluster.used()));
            set(info, "mClusterID", cluster.id);
            set(info, "mClusterName", cluster.address);
            set(info, "mVersion", VERSION);
            set(info, "mReplicaAddress", "");
        });
    }

    public static String FPPool_GetCapability(long pool, String capability, String what) {
        return call(null, () -> {
            poolCluster(pool);
            if (!"allowed".equals(what) || !CAPABILITIES.contains(capability)) {
                throw new Fail(PARAM, "unknown capability " + capability + " " + what);
            }
            return "true";
        });
    }

    public static long FPPool_GetClusterTime(long pool) {
        return call(0L, () -> {
            poolCluster(pool);
            return System.currentTimeMillis();
        });
    }

    public static String FPPool_GetComponentVersion(int component) {
        return call(null, () -> {
            if (component != 1) {
                throw new Fail(PARAM, "unknown component " + component);
            }
            return VERSION;
        });
    }

    public static void FPPool_SetClipID(long pool, String id) {
        act(() -> get(pool, Pool.class).clipId = arg(id));
    }

    public static String FPPool_GetClipID(long pool) {
        return call(null, () -> get(pool, Pool.class).clipId);
    }

    /* clip */

    public static long FPClip_Create(long pool, String name) {
        return call(0L, () -> ref(new Clip(poolCluster(pool), name == null ? "" : name, System.currentTimeMillis())));
    }

    public static long FPClip_Open(long pool, String id, int flags) {
        return call(0L, () -> {
            Clip clip = Clip.parse(poolCluster(pool), stored(pool, id).form);
            clip.flat = (flags & 2) != 0;
            return ref(clip);
        });
    }

    public static void FPClip_Close(long clip) {
        act(() -> {
            clip(clip).tagRefs.forEach(REFS::remove);
            close(clip, Clip.class);
        });
    }

    public static boolean FPClip_Exists(long pool, String id) {
        return call(false, () -> {
            Cluster.Stored stored = poolCluster(pool).clips.get(id);
            return stored != null && stored.deleted == null;
        });
    }

    private static void remove(long pool, String id, String audit, boolean purge) throws IOException {
        Cluster cluster = poolCluster(pool);
        Cluster.Stored stored = stored(pool, id);
        if (Clip.parse(cluster, stored.form).retained(System.currentTimeMillis())) {
            throw new Fail(NOT_ALLOWED, "clip " + id + " is retained");
        }
        if (purge) {
            cluster.clips.remove(id);
        } else {
            stored.deleted = System.currentTimeMillis();
            stored.audit = audit;
        }
        cluster.event((purge ? "purge" : "delete") + ",clipid=" + id + (stored.audit == null ? "" : ",reason=" + stored.audit));
    }

    public static void FPClip_Delete(long pool, String id) {
        act(() -> remove(pool, id, null, false));
    }

    public static void FPClip_AuditedDelete(long pool, String id, String text, long ttl) {
        act(() -> remove(pool, id, text == null ? "" : text, false));
    }

    public static void FPClip_Purge(long pool, String id) {
        act(() -> remove(pool, id, null, true));
    }

    public static void FPClip_RawRead(long clip, OutputStream out) {
        act(() -> out.write(clip(clip).form()));
    }

    public static long FPClip_RawOpen(long pool, String id, InputStream in, long length) {
        return call(0L, () -> {
            Cluster cluster = poolCluster(pool);
            byte[] form = length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
            try {
                return ref(Clip.parse(cluster, form));
            } catch (IOException | RuntimeException e) {
                throw new Fail(PARAM, "not a raw clip: " + e);
            }
        });
    }

    public static long FPClip_GetTopTag(long clip) {
        return call(0L, () -> {
            Clip c = clip(clip);
            List<Tag> tags = c.tags();
            return tag(c, !c.flat ? c.root : tags.isEmpty() ? null : tags.get(0));
        });
    }

    public static long FPClip_FetchNext(long clip) {
        return call(0L, () -> {
            Clip c = clip(clip);
            List<Tag> tags = c.tags();
            return c.next < tags.size() ? tag(c, tags.get(c.next++)) : 0L;
        });
    }

    public static int FPClip_GetNumBlobs(long clip) {
        return call(0, () -> {
            Clip c = clip(clip);
            return (int) c.tags().stream().filter(t -> t.parts != null).count() + (c.root.parts == null ? 0 : 1);
        });
    }

    public static int FPClip_GetNumTags(long clip) {
        return call(0, () -> clip(clip).tags().size());
    }

    public static long FPClip_GetTotalSize(long clip) {
        return call(0L, () -> clip(clip).size());
    }

    public static String FPClip_GetClipID(long clip) {
        return call(null, () -> Objects.toString(clip(clip).id, ""));
    }

    public static void FPClip_SetName(long clip, String name) {
        act(() -> clip(clip).name = arg(name));
    }

    public static String FPClip_GetName(long clip) {
        return call(null, () -> clip(clip).name);
    }

    public static long FPClip_GetCreationDate(long clip) {
        return call(0L, () -> clip(clip).created);
    }

    public static void FPClip_SetRetentionPeriod(long clip, long period) {
        act(() -> clip(clip).period = period);
    }

    public static long FPClip_GetRetentionPeriod(long clip) {
        return call(0L, () -> clip(clip).period);
    }

    public static void FPClip_SetDescriptionAttribute(long clip, String name, String value) {
        act(() -> clip(clip).desc.put(arg(name), arg(value)));
    }

    public static String FPClip_GetDescriptionAttribute(long clip, String name) {
        return call(null, () -> attr(clip(clip).desc, name));
    }

    public static String[] FPClip_GetDescriptionAttributes(long clip) {
        return call(null, () -> clip(clip).desc.keySet().toArray(new String[0]));
    }

    public static long FPClip_GetNumDescriptionAttributes(long clip) {
        return call(0L, () -> (long) clip(clip).desc.size());
    }

    public static void FPClip_RemoveDescriptionAttribute(long clip, String name) {
        act(() -> {
            Map<String, String> desc = clip(clip).desc;
            attr(desc, name);
            desc.remove(name);
        });
    }

    public static byte[] FPClip_GetCanonicalFormat(String id) {
        return call(null, () -> {
            if (id == null || !id.matches("[0-9A-F]{32}")) {
                throw new Fail(PARAM, "not a clip ID: " + id);
            }
            return HexFormat.of().parseHex(id);
        });
    }

    public static String FPClip_GetStringFormat(byte[] canonical) {
        return call(null, () -> {
            if (canonical.length != 16) {
                throw new Fail(PARAM, "not a canonical clip ID");
            }
            return HexFormat.of().withUpperCase().formatHex(canonical);
        });
    }

    public static boolean FPClip_IsModified(long clip) {
        return call(false, () -> {
            Clip c = clip(clip);
            return c.id == null || !c.id.equals(Clip.id(c.form()));
        });
    }

    public static String FPClip_Write(long clip) {
        return call(null, () -> clip(clip).write());
    }

    /* tag */

    public static long FPTag_Create(long parent, String name) {
        return call(0L, () -> {
            TagRef p = tag(parent);
            return tag(p.clip, p.tag.add(new Tag(arg(name))));
        });
    }

    public static void FPTag_Close(long tag) {
        act(() -> close(tag, TagRef.class));
    }

    public static long FPTag_Copy(long destinationParent, long source, int options) {
        return call(0L, () -> {
            TagRef d = tag(destinationParent);
            return tag(d.clip, d.tag.add(tag(source).tag.copy(options)));
        });
    }

    private static long sibling(TagRef r, int step) {
        List<Tag> list = r.clip.flat ? r.clip.tags() : r.tag.parent == null ? List.of() : r.tag.parent.children;
        int i = list.indexOf(r.tag);
        return i < 0 || i + step < 0 || i + step >= list.size() ? 0 : tag(r.clip, list.get(i + step));
    }

    public static long FPTag_GetSibling(long tag) {
        return call(0L, () -> sibling(tag(tag), 1));
    }

    public static long FPTag_GetPrevSibling(long tag) {
        return call(0L, () -> sibling(tag(tag), -1));
    }

    public static long FPTag_GetFirstChild(long tag) {
        return call(0L, () -> {
            TagRef r = tag(tag);
            return r.clip.flat || r.tag.children.isEmpty() ? 0 : tag(r.clip, r.tag.children.get(0));
        });
    }

    public static long FPTag_GetParent(long tag) {
        return call(0L, () -> {
            TagRef r = tag(tag);
            return r.clip.flat ? 0 : tag(r.clip, r.tag.parent);
        });
    }

    public static void FPTag_Delete(long tag) {
        act(() -> {
            Tag t = tag(tag).tag;
            if (t.parent == null) {
                throw new Fail(PARAM, "the root tag cannot be deleted");
            }
            t.parent.children.remove(t);
            t.parent = null;
            REFS.remove(tag);
        });
    }

    public static String FPTag_GetTagName(long tag) {
        return call(null, () -> tag(tag).tag.name);
    }

    public static void FPTag_SetAttribute(long tag, String name, String value) {
        act(() -> tag(tag).tag.attrs.put(arg(name), arg(value)));
    }

    public static String FPTag_GetStringAttribute(long tag, String name) {
        return call(null, () -> attr(tag(tag).tag.attrs, name));
    }

    public static long FPTag_GetLongAttribute(long tag, String name) {
        return call(0L, () -> Long.parseLong(attr(tag(tag).tag.attrs, name)));
    }

    public static boolean FPTag_GetBooleanAttribute(long tag, String name) {
        return call(false, () -> {
            String value = attr(tag(tag).tag.attrs, name);
            if (!value.equals("true") && !value.equals("false")) {
                throw new Fail(PARAM, name + " is not true or false: " + value);
            }
            return value.equals("true");
        });
    }

    public static void FPTag_RemoveAttribute(long tag, String name) {
        act(() -> {
            Tag t = tag(tag).tag;
            attr(t.attrs, name);
            t.attrs.remove(name);
        });
    }

    public static int FPTag_GetNumAttributes(long tag) {
        return call(0, () -> tag(tag).tag.attrs.size());
    }

    public static String[] FPTag_GetAttributes(long tag) {
        return call(null, () -> tag(tag).tag.attrs.keySet().toArray(new String[0]));
    }

    public static void FPTag_BlobPurge(long tag) {
        act(() -> tag(tag).tag.parts = null);
    }

    public static void FPTag_BlobWrite(long tag, InputStream in, long options) {
        act(() -> {
            Tag t = tag(tag).tag;
            t.parts = new TreeMap<>(Map.of(0L, in.readAllBytes()));
        });
    }

    public static void FPTag_BlobWritePartial(long tag, InputStream in, long options, long sequenceId) {
        act(() -> {
            Tag t = tag(tag).tag;
            if (sequenceId < 0) {
                throw new Fail(PARAM, "negative sequence ID " + sequenceId);
            }
            if (t.parts == null) {
                t.parts = new TreeMap<>();
            }
            t.parts.put(sequenceId, in.readAllBytes());
        });
    }

    public static void FPTag_BlobReadPartial(long tag, OutputStream out, long offset, long length, long options) {
        act(() -> {
            Tag t = tag(tag).tag;
            if (t.parts == null) {
                throw new Fail(TAG_HAS_NO_DATA, "tag " + t.name + " has no blob");
            }
            byte[] blob = t.blob();
            if (offset < 0 || offset > blob.length || length < -1) {
                throw new Fail(PARAM, "no such part of the blob: offset " + offset + ", length " + length);
            }
            long rest = blob.length - offset;
            out.write(blob, (int) offset, (int) (length == -1 ? rest : Math.min(length, rest)));
        });
    }

    public static long FPTag_GetBlobSize(long tag) {
        return call(0L, () -> tag(tag).tag.blobSize());
    }

    public static int FPTag_BlobExists(long tag) {
        return call(0, () -> tag(tag).tag.parts == null ? 0 : 1);
    }

    /* queries */

    private static Deque<Hit> hits(Cluster cluster, long start, long end, int type, String id, Set<String> fields)
            throws IOException {
        List<Hit> hits = new ArrayList<>();
        for (Map.Entry<String, Cluster.Stored> e : cluster.clips.entrySet()) {
            Cluster.Stored s = e.getValue();
            int kind = s.deleted == null ? 1 : 2;
            long time = s.deleted == null ? s.written : s.deleted;
            if ((type & kind) != 0 && time >= start && (end == -1 || time <= end) && (id == null || id.equals(e.getKey()))) {
                Map<String, String> selected = new HashMap<>(fields.isEmpty() ? Map.of() : Clip.parse(cluster, s.form).desc);
                selected.keySet().retainAll(fields);
                hits.add(new Hit(e.getKey(), time, kind, 0, selected));
            }
        }
        hits.sort(Comparator.comparingLong(Hit::time));
        return new ArrayDeque<>(hits);
    }

    public static long FPQuery_Open(long pool, long start, long end, String id) {
        return call(0L, () -> ref(new Query(hits(poolCluster(pool), start, end, 1, id, Set.of()))));
    }

    public static void FPQuery_FetchResult(long query, Object result, long timeout) {
        act(() -> {
            Hit hit = get(query, Query.class).hits.poll();
            set(result, "mStatus", hit == null ? END : 0);
            set(result, "mClipID", hit == null ? null : hit.id);
            set(result, "mTimeStamp", hit == null ? 0L : hit.time);
        });
    }

    public static void FPQuery_Close(long query) {
        act(() -> close(query, Query.class));
    }

    public static long FPQueryExpression_Create() {
        return call(0L, () -> ref(new Expression()));
    }

    public static void FPQueryExpression_Close(long expression) {
        act(() -> close(expression, Expression.class));
    }

    public static void FPQueryExpression_SetStartTime(long expression, long time) {
        act(() -> get(expression, Expression.class).start = time);
    }

    public static void FPQueryExpression_SetEndTime(long expression, long time) {
        act(() -> get(expression, Expression.class).end = time);
    }

    public static void FPQueryExpression_SetType(long expression, int type) {
        act(() -> {
            if (type < 1 || type > 3) {
                throw new Fail(PARAM, "unknown query type " + type);
            }
            get(expression, Expression.class).type = type;
        });
    }

    public static long FPQueryExpression_GetStartTime(long expression) {
        return call(0L, () -> get(expression, Expression.class).start);
    }

    public static long FPQueryExpression_GetEndTime(long expression) {
        return call(0L, () -> get(expression, Expression.class).end);
    }

    public static int FPQueryExpression_GetType(long expression) {
        return call(0, () -> get(expression, Expression.class).type);
    }

    public static void FPQueryExpression_IncludeDescriptionAttribute(long expression, String name) {
        act(() -> get(expression, Expression.class).fields.add(arg(name)));
    }

    public static void FPQueryExpression_ExcludeDescriptionAttribute(long expression, String name) {
        act(() -> get(expression, Expression.class).fields.remove(name));
    }

    public static boolean FPQueryExpression_IsDescriptionAttributeIncluded(long expression, String name) {
        return call(false, () -> get(expression, Expression.class).fields.contains(name));
    }

    public static long FPPoolQuery_Open(long pool, long expression) {
        return call(0L, () -> {
            Expression x = get(expression, Expression.class);
            return ref(new PoolQuery(hits(poolCluster(pool), x.start, x.end, x.type, null, Set.copyOf(x.fields))));
        });
    }

    public static long FPPoolQuery_FetchResult(long query, long timeout) {
        return call(0L, () -> {
            Hit hit = get(query, PoolQuery.class).hits.poll();
            return ref(hit == null ? new Hit("", 0, 0, END, Map.of()) : hit);
        });
    }

    public static void FPPoolQuery_Close(long query) {
        act(() -> close(query, PoolQuery.class));
    }

    public static void FPQueryResult_Close(long result) {
        act(() -> close(result, Hit.class));
    }

    public static String FPQueryResult_GetClipID(long result) {
        return call(null, () -> get(result, Hit.class).id);
    }

    public static long FPQueryResult_GetTimestamp(long result) {
        return call(0L, () -> get(result, Hit.class).time);
    }

    public static String FPQueryResult_GetDescriptionAttribute(long result, String name) {
        return call(null, () -> attr(get(result, Hit.class).fields, name));
    }

    public static int FPQueryResult_GetResultCode(long result) {
        return call(0, () -> get(result, Hit.class).code);
    }

    public static int FPQueryResult_GetType(long result) {
        return call(0, () -> get(result, Hit.class).type);
    }

    /* logging */

    private static LogState state(long ref) {
        return get(ref, LogState.class);
    }

    public static long FPLogging_CreateLogState() {
        return call(0L, () -> ref(new LogState()));
    }

    public static void FPLogState_SetLogPath(long state, String path) {
        act(() -> state(state).path = arg(path));
    }

    public static void FPLogState_SetAppendMode(long state, boolean append) {
        act(() -> state(state).append = append);
    }

    public static void FPLogState_SetLogLevel(long state, int level) {
        act(() -> state(state).level = level);
    }

    public static void FPLogState_SetLogFilter(long state, int filter) {
        act(() -> state(state).filter = filter);
    }

    public static void FPLogState_SetLogFormat(long state, long format) {
        act(() -> state(state).format = (int) format);
    }

    public static void FPLogState_SetMaxLogSize(long state, long size) {
        act(() -> state(state).maxSize = size);
    }

    public static void FPLogState_SetMaxOverflows(long state, int overflows) {
        act(() -> state(state).overflows = overflows);
    }

    public static void FPLogState_SetPollInterval(long state, int milliseconds) {
        act(() -> state(state).poll = milliseconds);
    }

    public static String FPLogState_GetLogPath(long state) {
        return call(null, () -> state(state).path);
    }

    public static boolean FPLogState_GetAppendMode(long state) {
        return call(false, () -> state(state).append);
    }

    public static int FPLogState_GetLogLevel(long state) {
        return call(0, () -> state(state).level);
    }

    public static int FPLogState_GetLogFilter(long state) {
        return call(0, () -> state(state).filter);
    }

    public static int FPLogState_GetLogFormat(long state) {
        return call(0, () -> state(state).format);
    }

    public static long FPLogState_GetMaxLogSize(long state) {
        return call(0L, () -> state(state).maxSize);
    }

    public static int FPLogState_GetMaxOverflows(long state) {
        return call(0, () -> state(state).overflows);
    }

    public static int FPLogState_GetPollInterval(long state) {
        return call(0, () -> state(state).poll);
    }

    public static void FPLogState_Save(long state, String file) {
        act(() -> {
            LogState s = state(state);
            Files.write(Path.of(arg(file)), List.of("path=" + s.path, "append=" + s.append, "level=" + s.level,
                    "filter=" + s.filter, "format=" + s.format, "maxsize=" + s.maxSize, "overflows=" + s.overflows,
                    "poll=" + s.poll));
        });
    }

    public static void FPLogState_Delete(long state) {
        act(() -> close(state, LogState.class));
    }

    public static long FPLogging_OpenLogState(String file) {
        return call(0L, () -> {
            LogState s = new LogState();
            for (String line : Files.readAllLines(Path.of(arg(file)))) {
                String[] kv = line.split("=", 2);
                String v = kv.length < 2 ? "" : kv[1];
                switch (kv[0]) {
                    case "path" -> s.path = v;
                    case "append" -> s.append = Boolean.parseBoolean(v);
                    case "level" -> s.level = Integer.parseInt(v);
                    case "filter" -> s.filter = Integer.parseInt(v);
                    case "format" -> s.format = Integer.parseInt(v);
                    case "maxsize" -> s.maxSize = Long.parseLong(v);
                    case "overflows" -> s.overflows = Integer.parseInt(v);
                    case "poll" -> s.poll = Integer.parseInt(v);
                    default -> { }
                }
            }
            return ref(s);
        });
    }

    public static void FPLogging_Start(long state) {
        act(() -> {
            LogState s = state(state);
            stopLogging();
            log = Files.newBufferedWriter(Path.of(s.path), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE, s.append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
            logging = s;
        });
    }

    private static void stopLogging() throws IOException {
        if (log != null) {
            log.close();
        }
        log = null;
    }

    public static void FPLogging_Stop() {
        act(FPLibraryStandIn::stopLogging);
    }

    public static void FPLogging_Log(int level, String message) {
        act(() -> {
            if (log != null && level <= logging.level) {
                String time = Instant.now().toString();
                log.write(logging.format == 1 ? "<entry time=\"" + time + "\" level=\"" + level + "\">"
                        + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</entry>"
                        : time + "\t" + level + "\t" + message);
                log.newLine();
                log.flush();
            }
        });
    }

    /* retention */

    private static List<RetentionClass> retentionClasses() {
        List<RetentionClass> classes = new ArrayList<>();
        for (String pair : System.getProperty("fplibrary.standin.retentionClasses", "short=60,long=3600").split(",")) {
            if (!pair.isBlank()) {
                String[] p = pair.split("=", 2);
                classes.add(new RetentionClass(p[0].trim(), Long.parseLong(p.length < 2 ? "" : p[1].trim())));
            }
        }
        return classes;
    }

    private static long move(long context, ToIntFunction<Context> to) {
        Context c = get(context, Context.class);
        int i = to.applyAsInt(c);
        if (i < 0 || i >= c.classes.size()) {
            return 0;
        }
        c.position = i;
        return ref(c.classes.get(i));
    }

    public static long FPPool_GetRetentionClassContext(long pool) {
        return call(0L, () -> {
            poolCluster(pool);
            return ref(new Context(retentionClasses()));
        });
    }

    public static int FPRetentionClassContext_GetNumClasses(long context) {
        return call(0, () -> get(context, Context.class).classes.size());
    }

    public static long FPRetentionClassContext_GetFirstClass(long context) {
        return call(0L, () -> move(context, c -> 0));
    }

    public static long FPRetentionClassContext_GetLastClass(long context) {
        return call(0L, () -> move(context, c -> c.classes.size() - 1));
    }

    public static long FPRetentionClassContext_GetNextClass(long context) {
        return call(0L, () -> move(context, c -> c.position + 1));
    }

    public static long FPRetentionClassContext_GetPreviousClass(long context) {
        return call(0L, () -> move(context, c -> c.position - 1));
    }

    public static long FPRetentionClassContext_GetNamedClass(long context, String name) {
        return call(0L, () -> ref(get(context, Context.class).classes.stream().filter(k -> k.name.equals(name))
                .findFirst().orElseThrow(() -> new Fail(PARAM, "no retention class " + name))));
    }

    public static boolean FPRetentionClassContext_ValidateClip(long context, long clip) {
        return call(false, () -> {
            String name = clip(clip).retClass;
            return name.isEmpty() || get(context, Context.class).classes.stream().anyMatch(k -> k.name.equals(name));
        });
    }

    public static void FPRetentionClassContext_Close(long context) {
        act(() -> close(context, Context.class));
    }

    public static String FPRetentionClass_GetName(long retentionClass) {
        return call(null, () -> get(retentionClass, RetentionClass.class).name);
    }

    public static long FPRetentionClass_GetInterval(long retentionClass) {
        return call(0L, () -> get(retentionClass, RetentionClass.class).seconds);
    }

    public static void FPRetentionClass_Close(long retentionClass) {
        act(() -> close(retentionClass, RetentionClass.class));
    }

    public static void FPClip_SetRetentionClass(long clip, long retentionClass) {
        act(() -> {
            Clip c = clip(clip);
            if (retentionClass == 0) {
                c.retClass = "";
            } else {
                RetentionClass k = get(retentionClass, RetentionClass.class);
                c.retClass = k.name;
                c.period = k.seconds;
            }
        });
    }

    public static void FPClip_RemoveRetentionClass(long clip) {
        act(() -> clip(clip).retClass = "");
    }

    public static String FPClip_GetRetentionClassName(long clip) {
        return call(null, () -> clip(clip).retClass);
    }

    public static boolean FPClip_IsEBREnabled(long clip) {
        return call(false, () -> clip(clip).ebr);
    }

    public static long FPClip_GetEBREventTime(long clip) {
        return call(0L, () -> clip(clip).eventTime);
    }

    public static long FPClip_GetEBRPeriod(long clip) {
        return call(0L, () -> clip(clip).ebrPeriod);
    }

    public static String FPClip_GetEBRClassName(long clip) {
        return call(null, () -> clip(clip).ebrClass);
    }

    private static void ebr(long clip, boolean trigger, long period, String className) {
        Clip c = clip(clip);
        c.ebr |= !trigger;
        c.eventTime = trigger ? System.currentTimeMillis() : c.eventTime;
        c.ebrPeriod = period;
        c.ebrClass = className;
    }

    public static void FPClip_EnableEBRWithPeriod(long clip, long period) {
        act(() -> ebr(clip, false, period, ""));
    }

    public static void FPClip_EnableEBRWithClass(long clip, long retentionClass) {
        act(() -> {
            RetentionClass k = get(retentionClass, RetentionClass.class);
            ebr(clip, false, k.seconds, k.name);
        });
    }

    public static void FPClip_TriggerEBREvent(long clip) {
        act(() -> ebr(clip, true, clip(clip).ebrPeriod, clip(clip).ebrClass));
    }

    public static void FPClip_TriggerEBREventWithPeriod(long clip, long period) {
        act(() -> ebr(clip, true, period, ""));
    }

    public static void FPClip_TriggerEBREventWithClass(long clip, long retentionClass) {
        act(() -> {
            RetentionClass k = get(retentionClass, RetentionClass.class);
            ebr(clip, true, k.seconds, k.name);
        });
    }

    public static void FPClip_SetRetentionHold(long clip, boolean hold, String holdId) {
        act(() -> {
            Set<String> holds = clip(clip).holds;
            if (hold) {
                holds.add(arg(holdId));
            } else {
                holds.remove(arg(holdId));
            }
        });
    }

    public static boolean FPClip_GetRetentionHold(long clip) {
        return call(false, () -> !clip(clip).holds.isEmpty());
    }

    /* monitor */

    private static String discovery(Cluster c) {
        return "address=" + c.address + ",clusterid=" + c.id + ",clustername=" + c.address + ",version=" + VERSION
                + ",capacity=" + capacity() + ",application=" + application;
    }

    private static String statistics(Cluster c) {
        long clips = c.clips.values().stream().filter(s -> s.deleted == null).count();
        return "clips=" + clips + ",deletions=" + (c.clips.size() - clips) + ",blobbytes=" + c.used()
                + ",freespace=" + Math.max(0, capacity() - c.used());
    }

    private static Cluster monitored(long monitor) {
        return get(monitor, Monitor.class).cluster;
    }

    public static long FPMonitor_Open(String address) {
        return call(0L, () -> ref(new Monitor(cluster(address))));
    }

    public static void FPMonitor_Close(long monitor) {
        act(() -> close(monitor, Monitor.class));
    }

    public static String FPMonitor_GetDiscovery(long monitor) {
        return call(null, () -> discovery(monitored(monitor)));
    }

    public static void FPMonitor_GetDiscoveryStream(long monitor, OutputStream out) {
        act(() -> out.write(discovery(monitored(monitor)).getBytes(StandardCharsets.UTF_8)));
    }

    public static String FPMonitor_GetAllStatistics(long monitor) {
        return call(null, () -> statistics(monitored(monitor)));
    }

    public static void FPMonitor_GetAllStatisticsStream(long monitor, OutputStream out) {
        act(() -> out.write(statistics(monitored(monitor)).getBytes(StandardCharsets.UTF_8)));
    }

    public static long FPEventCallback_RegisterForAllEvents(long monitor, OutputStream out) {
        return call(0L, () -> {
            Cluster c = monitored(monitor);
            c.listeners.add(out);
            return ref(new Event(c, out));
        });
    }

    public static void FPEventCallback_Close(long event) {
        act(() -> {
            Event e = get(event, Event.class);
            e.cluster.listeners.remove(e.out);
            REFS.remove(event);
        });
    }
}
