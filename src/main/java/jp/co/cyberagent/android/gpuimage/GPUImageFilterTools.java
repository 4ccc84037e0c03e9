/*
 * Turns a BlendMode into a two-input GPUImage blend filter, with the given bitmap set as the
 * filter's second image. Each supported mode maps to one filter class. That class is built through
 * its no-argument constructor by reflection, and the bitmap is attached. If building or attaching
 * fails, null is returned rather than an exception, so callers must check for null. A mode with no
 * mapping throws IllegalStateException, and a null mode fails as soon as the switch reads it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.camera.filters.BlendMode;

public class GPUImageFilterTools {

	public static GPUImageFilter createFilterForType(final Context context, final BlendMode type, final Bitmap bitmap) {
		GPUImageFilter filter;
		switch (type) {
			case Divide:
				filter = createBlendFilter(context, GPUImageDivideBlendFilter.class, bitmap);
				break;
			case Normal:
				filter = createBlendFilter(context, GPUImageNormalBlendFilter.class, bitmap);
				break;
			case Multiply:
				filter = createBlendFilter(context, GPUImageMultiplyBlendFilter.class, bitmap);
				break;
			case Screen:
				filter = createBlendFilter(context, GPUImageScreenBlendFilter.class, bitmap);
				break;
			case Overlay:
				filter = createBlendFilter(context, GPUImageOverlayBlendFilter.class, bitmap);
				break;
			case Darken:
				filter = createBlendFilter(context, GPUImageDarkenBlendFilter.class, bitmap);
				break;
			case Lighten:
				filter = createBlendFilter(context, GPUImageLightenBlendFilter.class, bitmap);
				break;
			case ColorDodge:
				filter = createBlendFilter(context, GPUImageColorDodgeBlendFilter.class, bitmap);
				break;
			case Hue:
				filter = createBlendFilter(context, GPUImageHueBlendFilter.class, bitmap);
				break;
			case Color:
				filter = createBlendFilter(context, GPUImageColorBlendFilter.class, bitmap);
				break;
			// Any BlendMode value not listed above, including ones added later, ends up here.
			default:
				throw new IllegalStateException("No filter of that type!");
		}

		return filter;
	}

	private static GPUImageFilter createBlendFilter(final Context context, final Class<? extends GPUImageTwoInputFilter> filterClass, final Bitmap frameImage) {
		GPUImageTwoInputFilter filter = null;
		try {
			// Requires each filter class to have an accessible no-argument constructor; otherwise
			// newInstance throws and the method returns null.
			filter = filterClass.newInstance();

			filter.setBitmap(frameImage);

		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}
}
