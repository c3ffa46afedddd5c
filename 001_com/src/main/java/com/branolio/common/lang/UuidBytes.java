package com.branolio.common.lang;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A UUID as the 16 bytes of a BINARY(16) column: the most significant half first, big-endian, the
 * same layout as Hibernate's uuid-binary type.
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
