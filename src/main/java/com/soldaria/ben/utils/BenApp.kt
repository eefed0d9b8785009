/*
 * Tracks whether the app's process is visible by observing the process-wide lifecycle and storing
 * the result in a shared status field. onCreate registers the application itself as an observer,
 * and the annotated handlers then overwrite appStatus as each process event arrives. Until that
 * registration the value is BACKGROUND.
 */
package com.soldaria.ben.utils

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

class BenApp: Application(), LifecycleObserver {
    companion object {
        private var lifecycle: Lifecycle? = null
        /**
         * Only the handlers below can change it; other code can read it without any
         * synchronization.
         */
        var appStatus: AppStatus = AppStatus.BACKGROUND
            private set
    }

    override fun onCreate() {
        super.onCreate()
        lifecycle = ProcessLifecycleOwner.get().lifecycle
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppCreated() {
        // The process is already created when addObserver runs, so this event is replayed then,
        // and CREATED is the first value set.
        appStatus = AppStatus.CREATED
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackGround() {
        appStatus = AppStatus.BACKGROUND
    }

    /**
     * A pause that isn't followed by a stop (a system dialog, another window) ends with ON_RESUME,
     * which sets FOREGROUND again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppBackPause() {
        // ProcessLifecycleOwner sends ON_PAUSE after a short delay once the last activity pauses,
        // so moving between activities does not set BACKGROUND.
        appStatus = AppStatus.BACKGROUND
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        appStatus = AppStatus.FOREGROUND
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        appStatus = AppStatus.FOREGROUND
    }
}
