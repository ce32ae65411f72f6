/*
 * Contract for decoding the whole image at a URI into a Bitmap, with any failure thrown as an
 * exception.
 */
package com.zendetro.imageview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 图片解码接口
 */
public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws Exception;
}
