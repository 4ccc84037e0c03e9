// Stand-in for the OpenGL part of GPUImage 1.3.0 (jp.co.cyberagent.android.gpuimage.GPUImage): its
// GLES 2 check and its off-screen EGL renderer, which this host (Robolectric) has no GPU driver for.
// The rest of the library is the real AAR. Here a filter is rendered in software: the second image
// of each blend filter is drawn over the picture, stretched to its size, with the android.graphics
// blend mode of the same name (Normal is source-over).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @RealObject
    private GPUImage realGpuImage;

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        draw((GPUImageFilter) ReflectionHelpers.getField(realGpuImage, "mFilter"), new Canvas(result), result);
        return result;
    }

    private static void draw(GPUImageFilter filter, Canvas canvas, Bitmap result) {
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getFilters()) draw(f, canvas, result);
        } else if (filter instanceof GPUImageTwoInputFilter && ((GPUImageTwoInputFilter) filter).getBitmap() != null) {
            String name = filter.getClass().getSimpleName().replace("GPUImage", "").replace("BlendFilter", "");
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setBlendMode("Normal".equals(name) ? BlendMode.SRC_OVER
                    : BlendMode.valueOf(name.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase()));
            canvas.drawBitmap(((GPUImageTwoInputFilter) filter).getBitmap(), null,
                    new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        } else if (filter != null && filter.getClass() != GPUImageFilter.class) {
            throw new UnsupportedOperationException("no software rendering for " + filter.getClass().getName());
        }
    }
}
