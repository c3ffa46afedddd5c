package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

/**
 * TextFormat writes templates as simple text files.
 *
 */
class TextFormat extends StreamExporter {

    public TextFormat() {
        // Registered under the CSV file type.
        super(FileTypes.csvType);
    }

}
