/*
 * Contract for reading parts of an image: init opens the image at a URI and returns a Point,
 * decodeRegion turns a Rect into a Bitmap at a given sample size, and isReady and recycle report
 * and release the decoder's state.
 */
package com.zendetro.imageview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * 图片区域解码器接口
 */
public interface ImageRegionDecoder {
    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect rect, int sampleSize);

    boolean isReady();

    void recycle();
}
