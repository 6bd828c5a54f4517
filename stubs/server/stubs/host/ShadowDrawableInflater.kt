/*
 * Host glue for Robolectric, the app's host here (not app code): utils/Res builds its Resources with
 * the public 3-argument constructor, which gives them the system class loader. On a device that
 * loader holds the framework; under Robolectric it holds another, uninstrumented copy of it, so
 * framework drawables inflated by class name (a ProgressBar's animation-scale-list) fail to cast.
 * This shadow hands DrawableInflater the class loader of the sandbox instead.
 */
package stubs.host

import android.content.res.Resources
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.shadow.api.Shadow

@Implements(className = "android.graphics.drawable.DrawableInflater", isInAndroidSdk = false)
class ShadowDrawableInflater {

    @RealObject
    private lateinit var realObject: Any

    /**
     * Ignores classLoader, unlike the framework's constructor, which keeps the loader it is given.
     */
    @Implementation
    protected fun __constructor__(res: Resources, classLoader: ClassLoader) {
        Shadow.invokeConstructor(Class.forName("android.graphics.drawable.DrawableInflater"), realObject,
            from(Resources::class.java, res), from(ClassLoader::class.java, Resources::class.java.classLoader))
    }
}
