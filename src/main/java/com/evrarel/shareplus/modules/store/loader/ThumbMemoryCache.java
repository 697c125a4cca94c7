package com.evrarel.shareplus.modules.store.loader;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * The loader's icon cache, sized in bytes: a bitmap counts its pixel bytes, any other drawable
 * four bytes per intrinsic pixel.
 */
final class ThumbMemoryCache extends LruCache<Object, Drawable> {

    final ThumbnailLoader owner;

    ThumbMemoryCache(ThumbnailLoader owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Drawable value) {
        if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
            return ((BitmapDrawable) value).getBitmap().getByteCount();
        }
        return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4);
    }
}
