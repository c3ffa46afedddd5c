/*
 * Stream exporter tied to the tex file type via FileTypes.texType.
 */
package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

class DefaultFormatHandler extends StreamExporter
{
	public DefaultFormatHandler()
	{
		super(FileTypes.texType);
	}
}
