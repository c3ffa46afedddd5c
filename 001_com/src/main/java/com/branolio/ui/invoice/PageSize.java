/*
 * Paper sizes stored as portrait width and height; each getter swaps the two for any orientation
 * other than Portrait.
 */
package com.branolio.ui.invoice;

enum PageSize {
   A4(8.25f, 11.75f),
   Letter(8.5f, 11f);

   private float width;
   private float height;

   private PageSize(float width, float height) {
      this.width = width;
      this.height = height;
   }

   /**
    * For example, Letter in landscape gives a width of 11.
    */
   public float getWidth(PageOrientation orientation) {
      if (orientation.equals(PageOrientation.Portrait)) {
         return width;
      }
      return height;
   }

   public float getHeight(PageOrientation orientation) {
      if (orientation.equals(PageOrientation.Portrait)) {
         return height;
      }
      return width;
   }
}
