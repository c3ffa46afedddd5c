/*
 * StreamExporter configured only with FileTypes.iifType; adds no behavior.
 */
package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

class IifStreamExporter extends StreamExporter {

	public IifStreamExporter() {
		super(FileTypes.iifType);
	}
}
