// Stand-in for the app startup initializer library (plain: nothing to start, only logs).
package startup

import android.app.Application
import android.util.Log

object AppStartup {
    fun init(app: Application) {
        Log.i("AppStartup", "init ${app.packageName}")
    }
}
