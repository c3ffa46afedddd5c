/*
 * SinkExporter fixed to the QIF filter from FileFormats.
 */
package com.branolio.common.export;

import com.branolio.util.FileFormats;

class SinkXmlExporter extends SinkExporter {

    public SinkXmlExporter() {
        super(FileFormats.QIF_FORMAT);
    }

}
