/*
 * Byte offsets of fields within the local header, central header and end-of-central-directory
 * record, plus their signatures and fixed sizes, shared by ZIP code in this package. Values are
 * read and written little-endian.
 */
package com.elnovex.util.archive;

import com.elnovex.util.Constants;

/**
 * This interface provides access to the general constants which occur in ZIP files.
 */
interface ZipConstants extends Constants {

	/**
	 * Offsets within the local header: the name length is at 26 and the extra length at 28, so the
	 * name starts at 30 (LOCAL_HEADER_SIZE).
	 */
	public final static int LOCAL_TIME_OFFSET = 10;

	public final static int LOCAL_CRC_OFFSET = 14;

	public final static int LOCAL_COMPRESSED_SIZE_OFFSET = 18;

	public final static int LOCAL_SIZE_OFFSET = 22;

	public final static int LOCAL_NAME_LENGTH_OFFSET = 26;

	public final static int LOCAL_EXTRA_LENGTH_OFFSET = 28;

	/**
	 * Offsets within the central header.
	 */
	public final static int VERSION_MADE_OFFSET = 4;

	public final static int METHOD_OFFSET = 8;

	public final static int TIME_FIELD_OFFSET = 12;

	public final static int VERSION_OFFSET = 4;

	public final static int FLAGS_OFFSET = 6;

	public final static int METHOD_CENTRAL_OFFSET = 10;

	public final static int TIME_CENTRAL_OFFSET = 12;

	public final static int DATE_CENTRAL_OFFSET = 14;

	public final static int CRC_CENTRAL_OFFSET = 16;

	public final static int COMPRESSED_CENTRAL_OFFSET = 20;

	public final static int SIZE_CENTRAL_OFFSET = 24;

	public final static int NAME_LENGTH_CENTRAL_OFFSET = 28;

	public final static int EXTRA_LENGTH_CENTRAL_OFFSET = 30;

	public final static int COMMENT_LENGTH_CENTRAL_OFFSET = 32;

	public final static int DISK_START_OFFSET = 34;

	public final static int INTERNAL_ATTR_OFFSET = 36;

	public final static int EXTERNAL_ATTR_OFFSET = 38;

	/**
	 * This 4-byte field ends at 46, the fixed central header size.
	 */
	public final static int LOCAL_HEADER_OFFSET = 42;

	// /////
	// End Of Central Directory Record offsets
	public final static int EOCD_DISK_OFFSET = 4;

	/**
	 * Offsets within the end-of-central-directory record.
	 */
	public final static int EOCD_START_DISK_OFFSET = 6;

	public final static int EOCD_ENTRIES_DISK_OFFSET = 8;

	public final static int EOCD_ENTRIES_OFFSET = 10;

	public final static int EOCD_CDIR_SIZE_OFFSET = 12;

	// /////
	public final static long LOCAL_FILE_HEADER_SIG = 0x04034b50L; // "PK\003\004"

	/**
	 * Written with writeLong, these appear on disk as the letters PK followed by two bytes.
	 */
	public final static long DATA_DESCRIPTOR_SIG = 0x08074b50L; // "PK\007\008"

	public final static long CENTRAL_HEADER_SIG = 0x02014b50L; // "PK\001\002"

	public final static long END_OF_CENTRAL_SIG = 0x06054b50L; // "PK\005\006"

	/**
	 * ZipArchiveWriter.move uses this fixed size with the name, extra and data lengths to find how
	 * many raw bytes to copy.
	 */
	public final static int LOCAL_HEADER_SIZE = 30; // excluding name and

	// extra sizes

	public final static int DATA_DESCRIPTOR_SIZE = 16; // including signature

	public final static int CENTRAL_HEADER_SIZE = 46; // excluding name, comment

	// and extra sizes

	public final static int EOCD_SIZE = 22; // excluding comment size

	public final static int MIN_VERSION_OFFSET = 4;

	public final static int SHORT_OFFSET = 6;

	public final static int WORD_OFFSET = 8;
}
