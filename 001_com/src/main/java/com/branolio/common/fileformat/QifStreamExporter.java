/*
 * StreamExporter configured only with FileTypes.qifType; adds no behavior.
 */
package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

class QifStreamExporter extends StreamExporter {

	public QifStreamExporter() {
		super(FileTypes.qifType);
	}
}
