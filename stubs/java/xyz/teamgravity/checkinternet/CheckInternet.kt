// Stand-in for the CheckInternet library (no registry serves it): answers from the device's active
// network (ConnectivityManager) and calls back on the main thread; only the member the app calls.
package xyz.teamgravity.checkinternet

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper

class CheckInternet {

    /** Calls [result] on the main thread with whether the active network reaches the internet. */
    fun check(result: (connected: Boolean) -> Unit) {
        val connected = isConnected()
        Handler(Looper.getMainLooper()).post { result(connected) }
    }

    private fun isConnected(): Boolean {
        val context = currentApplication() ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network)
        if (capabilities != null) {
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    // The library is called without a Context, so the process's application is looked up.
    private fun currentApplication(): Application? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as? Application
    } catch (e: ReflectiveOperationException) {
        null
    }
}
