/*
 * Fixed option values, mode numbers, sentinel numbers and lowercase string keys that callers pass
 * to the native library or compare against its answers. The values are shared by the classes that
 * implement or reference the interface, and nothing here holds state or needs calls in any order.
 * Several groups reuse the same numbers, for example 0, 1 and 2 in the open, copy, strategy and
 * replication groups. A value is only meaningful together with the parameter or key it is passed
 * with.
 */
package com.garvonor.fplibrary;

/**
 * Fields of an interface are implicitly public, static and final, and these are compile-time
 * constants, so Java inlines them into the classes that use them. Changing a value here needs
 * those classes to be recompiled as well.
 */
public interface FPLibraryConstants
{
	static final int FP_OPEN_ASTREE = 1;
	static final int  FP_OPEN_FLAT = 2;
	
	/**
	 * The values 0 to 3 fit in the two lowest bits, and 16 to 512 are single higher bits. An OR
	 * such as 3 | 16 = 19 therefore keeps each part recoverable by masking.
	 */
	static final long FP_OPTION_DEFAULT_OPTIONS = 0;
	static final long  FP_OPTION_CLIENT_CALCID = 1;
	static final long FP_OPTION_CLIENT_CALCID_STREAMING = 2;
	static final long FP_OPTION_SERVER_CALCID_STREAMING = 3;
	static final long FP_OPTION_CALCID_NOCHECK = 16;
	static final long FP_OPTION_ENABLE_DUPLICATE_DETECTION = 32;
	static final long FP_OPTION_ENABLE_COLLISION_AVOIDANCE = 64;
	static final long FP_OPTION_DISABLE_COLLISION_AVOIDANCE = 128;
	static final long FP_OPTION_EMBED_DATA = 256;
	static final long FP_OPTION_LINK_DATA = 512;
	
	static final int FP_NORMAL_OPEN = 0;
	static final int FP_LAZY_OPEN = 1;

	/**
	 * COPY_BLOBDATA (1) and COPY_CHILDREN (2) are separate bits, so 1 | 2 = 3 carries both, and 0
	 * carries neither.
	 */
	static final int FP_OPTION_NO_COPY_OPTIONS = 0;
    static final int FP_OPTION_COPY_BLOBDATA = 1;
    static final int FP_OPTION_COPY_CHILDREN = 2;
    
	/**
	 * OK, INCOMPLETE, COMPLETE, END and ABORT are the numbers 0 to 4. ERROR (-1) and PROGRESS (99)
	 * sit outside that run, so a range test on 0 to 4 alone misses them.
	 */
	static final int FP_QUERY_RESULT_CODE_OK = 0;
	static final int FP_QUERY_RESULT_CODE_INCOMPLETE = 1;
	static final int FP_QUERY_RESULT_CODE_COMPLETE = 2;
	static final int FP_QUERY_RESULT_CODE_END = 3;
	static final int FP_QUERY_RESULT_CODE_ABORT = 4;
	static final int FP_QUERY_RESULT_CODE_ERROR = -1;
	static final int FP_QUERY_RESULT_CODE_PROGRESS = 99;

	static final int FP_QUERY_TYPE_EXISTING = 1;
	static final int FP_QUERY_TYPE_DELETED = 2;

	/**
	 * The start bound uses 0 and the end bound uses -1 as "unbounded", so the two sentinels are
	 * not interchangeable.
	 */
	static final long FP_QUERY_START_TIME_UNBOUNDED = 0;
	static final long FP_QUERY_END_TIME_UNBOUNDED = -1;

	static final int FP_VERSION_FPLIBRARY_DLL = 1;
	static final int FP_VERSION_FPLIBRARY_JAR = 2;
	static final int FP_VERSION_FPTOOLBOX_DLL = 3;
	static final int FP_VERSION_FPTOOLBOX_JAR = 4;

	static final String FP_ATTRIBUTE_NAME = "name";
	static final String FP_ATTRIBUTE_SIZE = "size";
	static final String FP_ATTRIBUTE_CREATED = "whencreated";
	static final String FP_ATTRIBUTE_MODIFIED = "whenmodified";
	
	static final String FP_ATTRIBUTE_WIN_ENCRYPT = "winattributes.encrypted";
	static final String FP_ATTRIBUTE_WIN_COMPRESS = "winattributes.compressed";
	static final String FP_ATTRIBUTE_WIN_READONLY = "winattributes.readonly";
	static final String FP_ATTRIBUTE_WIN_HIDDEN = "winattributes.hidden";
	static final String FP_ATTRIBUTE_WIN_SYSTEM = "winattributes.system";
	static final String FP_ATTRIBUTE_WIN_ARCHIVE = "winattributes.archive";
	static final String FP_ATTRIBUTE_WIN_TEMP = "winattributes.temp";

	static final String FP_TAG_FILE = "file";
	static final String FP_TAG_FOLDER = "folder";

	/**
	 * Option names are lowercase strings, except FP_OPTION_STREAM_STRICT_MODE below, whose value
	 * spells out its own constant name.
	 */
	static final String FP_OPTION_BUFFERSIZE = "buffersize";
	static final String FP_OPTION_TIMEOUT = "timeout";
	static final String FP_OPTION_RETRYCOUNT = "retrycount";
	static final String FP_OPTION_RETRYSLEEP = "retrysleep";
	static final String FP_OPTION_MAXCONNECTIONS = "maxconnections";
	static final String FP_OPTION_ENABLE_MULTICLUSTER_FAILOVER = "multiclusterfailover";
	static final String FP_OPTION_DEFAULT_COLLISION_AVOIDANCE = "collisionavoidance";
	static final String FP_OPTION_PREFETCH_SIZE = "prefetchsize";
	static final String FP_OPTION_CLUSTER_NON_AVAIL_TIME = "clusternonavailtime";
	static final String FP_OPTION_EMBEDDED_DATA_THRESHOLD = "embedding_threshold";
	static final String FP_OPTION_OPENSTRATEGY = "openstrategy";
	static final String FP_OPTION_PROBE_LIMIT = "probetimelimit";
	static final String FP_OPTION_ATTRIBUTE_LIMIT = "attributelimit";
	static final String FP_DELETIONLOGGING = "deletionlogging";
	static final String FP_PRIVILEGEDDELETE = "privileged-delete";
	static final String FP_POOL_POOLMAPPINGS = "poolmappings";
	static final String FP_OPTION_MULTICLUSTER_READ_STRATEGY = "multicluster_read_strategy";
	static final String FP_OPTION_MULTICLUSTER_WRITE_STRATEGY = "multicluster_write_strategy";
	static final String FP_OPTION_MULTICLUSTER_DELETE_STRATEGY = "multicluster_delete_strategy";
	static final String FP_OPTION_MULTICLUSTER_EXISTS_STRATEGY = "multicluster_exists_strategy";
	static final String FP_OPTION_MULTICLUSTER_QUERY_STRATEGY = "multicluster_query_strategy";
	static final String FP_OPTION_MULTICLUSTER_READ_CLUSTERS = "multicluster_read_clusters";
	static final String FP_OPTION_MULTICLUSTER_WRITE_CLUSTERS = "multicluster_write_clusters";
	static final String FP_OPTION_MULTICLUSTER_DELETE_CLUSTERS = "multicluster_delete_clusters";
	static final String FP_OPTION_MULTICLUSTER_EXISTS_CLUSTERS = "multicluster_exists_clusters";
	static final String FP_OPTION_MULTICLUSTER_QUERY_CLUSTERS = "multicluster_query_clusters";
	
	static final int FP_STREAM_EOF = -1;
	static final String FP_OPTION_STREAM_STRICT_MODE = "FP_OPTION_STREAM_STRICT_MODE";
	
	static final String FP_TRUE = "true";
	static final String FP_FALSE = "false";
	static final String FP_READ = "read";
	static final String FP_WRITE = "write";
	static final String FP_DELETE = "delete";
	static final String FP_PURGE = "purge";
	static final String FP_EXIST = "exist";
	static final String FP_CLIPENUMERATION = "clip-enumeration";
	static final String FP_RETENTION = "retention";
	static final String FP_BLOBNAMING = "blobnaming";
	static final String FP_MONITOR = "monitor";
	static final String FP_COMPLIANCE = "compliance";
	static final String FP_ALLOWED = "allowed";
	static final String FP_SUPPORTED = "supported";
	static final String FP_UNSUPPORTED = "unsupported";
	static final String FP_MODE = "mode";
	static final String FP_POOLS = "pools";
	static final String FP_PROFILES = "profiles";
	static final String FP_VALUE = "value";
	static final String FP_EVENT_BASED_RETENTION = "ebr";
  static final String FP_RETENTION_HOLD = "retention-hold";
	static final String FP_FIXED_RETENTION_MIN = "fixedminimum";
	static final String FP_FIXED_RETENTION_MAX = "fixedmaximum";
	static final String FP_VARIABLE_RETENTION_MIN = "variableminimum";
	static final String FP_VARIABLE_RETENTION_MAX = "variablemaximum";
	/**
	 * FP_RETENTION_DEFAULT and FP_DEFAULT below both hold "default", so comparing strings with
	 * equals cannot tell which of the two was meant.
	 */
	static final String FP_RETENTION_DEFAULT = "default";
	static final String FP_RETENTION_MIN_MAX = "min-max";
	static final String FP_DUPLICATEDETECTION = "duplicate-detection";
	static final String FP_DEFAULT = "default";
	static final String FP_SUPPORTED_SCHEMES = "supported-schemes";
	static final String FP_MD5 = "MD5";
	static final String FP_MG = "MG";

	/**
	 * Retention values 0, -1 and -2 are sentinels for none, infinite and default, so negative
	 * numbers carry a special meaning here.
	 */
	static final int FP_NO_RETENTION_PERIOD = 0;
	static final int FP_INFINITE_RETENTION_PERIOD = -1;
	static final int FP_DEFAULT_RETENTION_PERIOD = -2;

	/**
	 * FP_NONE, FP_FAILOVER and FP_REPLICATE below have the same values 0, 1 and 2 as this group,
	 * so a value from one group compares equal to its counterpart in the other.
	 */
	static final int FP_NO_STRATEGY = 0;
	static final int FP_FAILOVER_STRATEGY = 1;
	static final int FP_REPLICATION_STRATEGY = 2;

	static final int FP_NONE = 0;
	static final int FP_FAILOVER = 1;
	static final int FP_REPLICATE = 2;

	static final int FP_PRIMARY_ONLY = 0;
	static final int FP_PRIMARY_AND_PRIMARY_REPLICA_CLUSTER_ONLY = 1;
	static final int FP_NO_REPLICA_CLUSTERS = 2;
	static final int FP_ALL_CLUSTERS = 3;

	/**
	 * This int flag is separate from the string key FP_PRIVILEGEDDELETE, and the two are passed in
	 * different places.
	 */
	static final int FP_OPTION_DELETE_PRIVILEGED = 1;
	/**
	 * Same value (16) as FP_OPTION_CALCID_NOCHECK, so masking an option word with either constant
	 * tests the same bit.
	 */
	static final long FP_OPTION_NOCHECK_BIT = 16;
}
