/*
 * Shows a banner's picture, cached on external storage as the MD5 of its URL plus .png, and routes
 * clicks to BannerClickListener. A failed download or decode sends onImpressionFailed through the
 * banner's dispatcher, and the view is left with a null bitmap.
 */
package com.ellabex.cn.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ellabex.cn.adview.BannerAdView;
import com.ellabex.cn.click.BannerClickListener;
import com.ellabex.cn.image.ImageDownloader;

/**
 * 横幅广告图片, 点击交给 BannerClickListener
 */
public final class BannerImageLayout extends ImageView {

	public BannerImageLayout(Context context, Ad ad, BannerAdView bannerView) {
		super(context);
		String fileName = AdNetwork.md5(ad.getPictureUrl()) + ".png";
		Bitmap bitmap = null;
		// The picture is downloaded on every construction; a copy cached earlier is not decoded
		// when this download fails.
		if (ImageDownloader.downloadImage(fileName, ad.getPictureUrl())) {
			bitmap = BitmapFactory.decodeFile(ImageDownloader.imageDir + fileName);
		}
		if (bitmap == null) {
			bannerView.listenerDispatcher.dispatch("onImpressionFailed");
		}
		setImageBitmap(bitmap);
		setAdjustViewBounds(true);
		setOnClickListener(new BannerClickListener(ad, context, bannerView));
	}
}
