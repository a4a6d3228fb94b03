package kz.tv7.boom;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host fix: framework drawables named by class (the ProgressBar's spinner) are looked up
 * through the JVM's class path, where android-all sits uninstrumented; this loads them from
 * Robolectric's sandbox instead.
 */
@Implements(DrawableInflater.class)
public class SandboxDrawableInflater {
	@Implementation
	protected Drawable inflateFromClass(String className) throws Exception {
		return Drawable.class.getClassLoader().loadClass(className).asSubclass(Drawable.class).getConstructor().newInstance();
	}
}
