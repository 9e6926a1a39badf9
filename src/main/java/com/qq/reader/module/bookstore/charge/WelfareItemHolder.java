/*
 * Caches a cell's image view in the convert view's tag, so getView skips repeated lookups.
 */
package com.qq.reader.module.bookstore.charge;

import com.qq.reader.view.RoundImageView;

class WelfareItemHolder {
	RoundImageView image;
}
