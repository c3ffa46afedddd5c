/*
 * Lists paper sizes with their portrait dimensions in inches and gives the width and height for a
 * page orientation.
 */
package com.branolio.ui.invoice;

/**
 * Supported paper sizes.
 */
enum PaperSize {
  A4(8.25f, 11.75f),
  Letter(8.5f, 11f);

  private float width;
  private float height;

  PaperSize(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public float widthFor(PageOrientation orientation) {
    // Any orientation other than Portrait swaps the sides, so Letter in landscape is 11 wide and
    // 8.5 high.
    return orientation.equals(PageOrientation.Portrait) ? width : height;
  }

  public float heightFor(PageOrientation orientation) {
    return orientation.equals(PageOrientation.Portrait) ? height : width;
  }
}
