package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import android.content.Context
import android.os.Build
import android.view.View

fun View.setBG(color: Int,context:Context){
    // The theme-aware getColor needs API 23; older devices use the one-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.setBackgroundColor(context.resources.getColor(color,context.theme))
    }else
        this.setBackgroundColor(context.resources.getColor(color))
}
