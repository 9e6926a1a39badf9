/*
 * Creates the reader page layers for one context and registers all ten with the given
 * LayerManager, in the order written.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;

public class ReaderLayerFactory {
	public static void registerLayers(Context context,
			LayerManager layerManager) {
		// Every layer gets the same context, which ChapterEndRewardLayer casts to
		// ReaderBaseActivity.
		layerManager.addLayer(new ChapterEndAdvLayer(context));
		layerManager.addLayer(new ChapterEndTitleLayer(context));
		layerManager.addLayer(new ChapterEndRewardLayer(context));
		layerManager.addLayer(new AuthorSignatureLayer(context));
		layerManager.addLayer(new HotNoteLayer(context));
		layerManager.addLayer(new LocalBookMatchLayer(context));

		layerManager.addLayer(new TopAdLayer(context));
		layerManager.addLayer(new BottomAdLayer(context));
		layerManager.addLayer(new AuthorRecBookLayer(context));

		layerManager.addLayer(new KapaiHeadLayer(context));
	}
}
