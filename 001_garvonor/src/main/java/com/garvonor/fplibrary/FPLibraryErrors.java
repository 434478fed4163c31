/*
 * Negative error codes reported by the native library, grouped in blocks under round base values:
 * general (-10000), network (-10100), server (-10150), client (-10200) and undefined (-10250).
 * FPLibraryException implements this interface, and its int constructors take one of these codes.
 * FPLogState throws FP_FILESYS_ERR when the library fails to load, and FPLogging.Log throws
 * FP_PARAM_ERR for a null message. Callers treat any nonzero getLastError result as a failure, and
 * every code here is nonzero. The isNetworkError, isServerError and isClientError checks read the
 * error class filled in by the native getErrorInfo, not these ranges. An exception built from a
 * code alone keeps class 0 and answers false to all three.
 */
package com.garvonor.fplibrary;

public interface FPLibraryErrors
{

	/**
	 * Each base is a round number, and the codes of its block count down from one below it. For
	 * example, FP_INVALID_NAME is -10001.
	 */
	static final int FP_ERROR_BASE = -10000;
	static final int FP_INVALID_NAME = -10001;
	static final int FP_UNKNOWN_OPTION = -10002;
	static final int FP_NOT_SEND_REQUEST_ERR = -10003;
	static final int FP_NOT_RECEIVE_REPLY_ERR = -10004;
	static final int FP_SERVER_ERR = -10005;
	static final int FP_PARAM_ERR = -10006;
	static final int FP_PATH_NOT_FOUND_ERR = -10007;
	static final int FP_CONTROLFIELD_ERR = -10008;
	static final int FP_SEGDATA_ERR = -10009;
	static final int FP_DUPLICATE_FILE_ERR = -10010;
	static final int FP_OFFSET_FIELD_ERR = -10011;
	static final int FP_OPERATION_NOT_SUPPORTED = -10012;
	static final int FP_ACK_NOT_RCV_ERR = -10013;
	static final int FP_FILE_NOT_STORED_ERR = -10014;
	static final int FP_NUMLOC_FIELD_ERR = -10015;
	static final int FP_SECTION_NOT_FOUND_ERR = -10016;
	static final int FP_TAG_NOT_FOUND_ERR = -10017;
	static final int FP_ATTR_NOT_FOUND_ERR = -10018;
	static final int FP_WRONG_REFERENCE_ERR = -10019;
	static final int FP_NO_POOL_ERR = -10020;
	static final int FP_CLIP_NOT_FOUND_ERR = -10021;
	static final int FP_TAGTREE_ERR = -10022;
	static final int FP_ISNOT_DIRECTORY_ERR = -10023;
	static final int FP_UNEXPECTEDTAG_ERR = -10024;
	static final int FP_TAG_READONLY_ERR = -10025;
	static final int FP_OUT_OF_BOUNDS_ERR = -10026;
	static final int FP_FILESYS_ERR = -10027;
	static final int FP_STACK_DEPTH_ERR = -10029;
	static final int FP_TAG_HAS_NO_DATA_ERR = -10030;
	static final int FP_VERSION_ERR = -10031;
	static final int FP_MULTI_BLOB_ERR = -10032;
	static final int FP_PROTOCOL_ERR = -10033;
	static final int FP_NO_SOCKET_AVAIL_ERR = -10034;
	static final int FP_BLOBIDFIELD_ERR = -10035;
	static final int FP_BLOBIDMISMATCH_ERR = -10036;
	static final int FP_PROBEPACKET_ERR = -10037;
	static final int FP_CLIPCLOSED_ERR = -10038;
	static final int FP_POOLCLOSED_ERR = -10039;
	static final int FP_BLOBBUSY_ERR = -10040;
	static final int FP_SERVER_NOTREADY_ERR = -10041;
	static final int FP_SERVER_NO_CAPACITY_ERR = -10042;
	static final int FP_DUPLICATE_ID_ERR = -10043;
	static final int FP_STREAM_VALIDATION_ERR = -10044;
	static final int FP_STREAM_BYTECOUNT_MISMATCH_ERR = -10045;

	/**
	 * Network codes start one below -10100, so -10101 through -10103 belong to this block.
	 */
	static final int FP_NETWORK_ERROR_BASE = -10100;
	static final int FP_SOCKET_ERR = -10101;
	static final int FP_PACKETDATA_ERR = -10102;
	static final int FP_ACCESSNODE_ERR = -10103;

	/**
	 * Server codes run from -10151 to -10165 and stay above the client base of -10200.
	 */
	static final int FP_SERVER_ERROR_BASE = -10150;
	static final int FP_OPCODE_FIELD_ERR = -10151;
	static final int FP_PACKET_FIELD_MISSING_ERR = -10152;
	static final int FP_AUTHENTICATION_FAILED_ERR = -10153;
	static final int FP_UNKNOWN_AUTH_SCHEME_ERR = -10154;
	static final int FP_UNKNOWN_AUTH_PROTOCOL_ERR = -10155;
	static final int FP_TRANSACTION_FAILED_ERR = -10156;
	static final int FP_PROFILECLIPID_NOTFOUND_ERR = -10157;
	static final int FP_ADVANCED_RETENTION_DISABLED_ERR = -10158;
	static final int FP_CONTROL_NO_EBR_MARKER_ERR = -10159;
	static final int FP_EBR_OVERRIDE_ERR = -10160;
	static final int FP_NO_EBR_EVENT_ERR = -10161;
	static final int FP_RETENTION_OUT_OF_BOUNDS_ERR = -10162;
	static final int FP_RETENTION_HOLD_COUNT_ERR = -10163;
	static final int FP_METADATA_MISMATCH_ERR = -10164;
	static final int FP_METADATA_CONSTRAINT_ERR = -10165;

	/**
	 * Client codes run from -10201 to -10215.
	 */
	static final int FP_CLIENT_ERROR_BASE = -10200;
	static final int FP_OPERATION_REQUIRES_MARK = -10201;
	static final int FP_QUERYCLOSED_ERR = -10202;
	static final int FP_WRONG_STREAM_ERR = -10203;
	static final int FP_OPERATION_NOT_ALLOWED = -10204;
	static final int FP_SDK_INTERNAL_ERR = -10205;
	static final int FP_OUT_OF_MEMORY_ERR = -10206;
	static final int FP_OBJECTINUSE_ERR = -10207;
	static final int FP_NOTYET_OPEN_ERR = -10208;
	static final int FP_STREAM_ERR = -10209;
	static final int FP_TAGCLOSED_ERR = -10210;
	static final int FP_THREAD_ERR = -10211;
	static final int FP_PROBE_TIME_EXPIRED_ERR = -10212;
	static final int FP_PROFILECLIPID_WRITE_ERR = -10213;
	static final int FP_INVALID_XML_ERR = -10214;
	static final int FP_UNABLE_TO_GET_LAST_ERROR = -10215;

	/**
	 * No codes are declared below this base.
	 */
	static final int FP_UNDEFINED_ERROR_BASE = -10250;

}
