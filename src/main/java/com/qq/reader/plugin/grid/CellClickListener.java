/*
 * Callback that reports a click on a view together with the cell's int tag.
 */
package com.qq.reader.plugin.grid;

import android.view.View;

public interface CellClickListener {

    void onCellClick(View view, int tag);
}
