/*
 * Column interface for the moban table; it adds nothing beyond the _ID and _COUNT names inherited
 * from BaseColumns.
 */
package com.bramenex.launcher;

import android.provider.BaseColumns;

public interface MobanColumns extends BaseColumns {
}
