// Stand-in for android-gif-drawable's GifImageView, whose decoder is native code for Android
// devices and can't load on the JVM: an ImageView that shows its source as a still image.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
