/*
 * Listens to a single Dexter permission request. Grant and denial results are ignored. When a
 * rationale would be shown, it shows nothing and lets the request go on to the system dialog.
 */
package com.cyberia.ui.activities

import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class AskForPermissionListener : PermissionListener {
    override fun onPermissionGranted(grantedResponse: PermissionGrantedResponse?) {}

    override fun onPermissionDenied(deniedResponse: PermissionDeniedResponse?) {}

    override fun onPermissionRationaleShouldBeShown(request: PermissionRequest?, token: PermissionToken?) {
        token?.continuePermissionRequest()
    }
}
