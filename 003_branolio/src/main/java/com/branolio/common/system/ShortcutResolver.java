/*
 * Reads a shortcut file's bytes and extracts a path string by following fixed offsets. A flag bit
 * decides whether an optional length-prefixed block is skipped. The code then jumps to the next
 * structure and reads a zero-terminated string at an offset stored one byte into it. Any
 * exception, including an out-of-range index, makes resolveTarget return null.
 */
package com.branolio.common.system;

import java.io.File;

import org.apache.commons.io.FileUtils;

/*
 * Helps you resolving a shortcut (.lnk) into a file (target)
 * 
 * Usage:
 * ShortcutResolver.resolveTarget(new File("c:/test.lnk"));
 * 
 */
public class ShortcutResolver {
    public static File resolveTarget( File linkFile ) {
        try {
            File result = null;
            byte[] linkData = FileUtils.readFileToByteArray(linkFile);
            
            byte link_flags = linkData[0x14];
            int shellidsize = 0;
            // When bit 0 of the flag byte is set, the 16-bit length at 0x4c is skipped together
            // with its own 2 bytes. A length of 272 gives 274, so linkinfo_start = 76 + 274 = 350.
            if ((link_flags & 0x1) > 0) {
                // contains a target idlist
                shellidsize = readShort(linkData, 0x4c) + 2;
            }

            int linkinfo_start = 0x4c + shellidsize;

            int enumpos = linkinfo_start + linkData[linkinfo_start + 0x10];
            String path = readString(linkData, enumpos);

            result = new File(path);
            
            return result;
            
        } catch (Exception ex) {
            return null;
        }
    }

    static String readString( byte[] data, int offset ) {
        int end_pos = offset;
        while( data[end_pos] != 0 ) {
            end_pos++;
        }

        // Decodes with the platform default charset and excludes the terminating zero byte.
        String result = new String( data, offset, end_pos - offset );
        return result;
    }

    static int readShort( byte[] data, int offset ) {
        // Little-endian, low byte first, so bytes 0x10 then 0x01 give 0x0110 = 272.
        int len = (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
        return len;
    }

}
