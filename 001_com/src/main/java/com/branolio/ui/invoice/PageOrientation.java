/*
 * Two page orientations for this package: portrait and landscape.
 */
package com.branolio.ui.invoice;

enum PageOrientation {
  Portrait, Landscape
}
