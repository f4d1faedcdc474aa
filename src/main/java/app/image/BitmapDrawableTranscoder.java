/*
 * A Glide transcoder that turns a decoded Bitmap resource into a BitmapDrawable resource bound to
 * the given Resources. transcode wraps the bitmap in a LazyBitmapDrawableResource, so the drawable
 * is created when the resource is read rather than during transcoding.
 */
package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources argument fails here, at construction, rather than at the first
        // transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> bitmap, Options options) {
        return LazyBitmapDrawableResource.obtain(this.resources, bitmap);
    }
}
