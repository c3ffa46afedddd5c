package com.branolio.ui.invoice;

/**
 * Defines the two possible print orientations: portrait or landscape.
 */
enum PageOrientation {
	/** portrait */
	Portrait,
	/** landscape */
	Landscape;

}
