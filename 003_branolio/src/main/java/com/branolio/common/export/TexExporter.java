/*
 * SinkExporter fixed to the TeX filter from FileFormats.
 */
package com.branolio.common.export;

import com.branolio.util.FileFormats;

class TexExporter extends SinkExporter {

    public TexExporter() {
        super(FileFormats.TEX_FORMAT);
    }

}
