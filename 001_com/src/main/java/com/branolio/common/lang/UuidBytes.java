package com.branolio.common.lang;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A UUID as the 16 bytes that the database stores: the most significant half first, big-endian.
 */
public final class UuidBytes {

	private UuidBytes() {
	}

	public static byte[] toBytes(UUID uuid) {
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
		return buffer.array();
	}

	public static UUID toUuid(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return new UUID(buffer.getLong(), buffer.getLong());
	}
}
