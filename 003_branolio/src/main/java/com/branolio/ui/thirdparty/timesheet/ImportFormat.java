package com.branolio.ui.thirdparty.timesheet;

/**
 * Constant order defines the indices used by fromIndex and indexOf; reordering changes which
 * format an index maps to.
 */
enum ImportFormat {
    CSV, BRANOLIO;
    
    /**
     * @return CSV if index is out of range.
     */
    public static ImportFormat fromIndex(int index) {
        ImportFormat[] values = values();
        // Indices before the start or past the end fall back to CSV.
        if (index < 0 || index >= values.length) {
            return CSV;
        }
        return values[index];
    }
    
    /**
     * @return 0 (CSV) if the ImportFormat was not found
     */
    public static int indexOf(ImportFormat format) {
        ImportFormat[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(format)) {
                return i;
            }
        }
        // A null format also maps to 0.
        return 0;
    }
}
