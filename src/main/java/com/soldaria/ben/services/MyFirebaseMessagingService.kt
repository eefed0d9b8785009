/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed push token is stored under
 * AppValue.CURRENT_TOKEN_FOR_PUSH before UserHelper.setDeviceToken is called, and each incoming
 * message becomes a system notification. sendNotification reads "title", "body" and "type" from
 * the data payload, and getIntent picks the activity a tap opens according to BenApp.appStatus.
 * The opened activity receives the upper-cased type as the NOTI_KEY_TYPE extra. On Android 8 and
 * later, the "chanel_01" channel is created before the notification is posted.
 */
package com.soldaria.ben.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.soldaria.ben.R
import com.soldaria.ben.activities.MainActivity
import com.soldaria.ben.activities.MainBen
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.utils.AppStatus
import com.soldaria.ben.utils.BenApp
import com.soldaria.ben.utils.setUserString
import java.util.Locale

class MyFirebaseMessagingService: FirebaseMessagingService() {
    companion object {
        /**
         * The extra key under which the tapped notification passes the message type to the opened
         * activity.
         */
        const val NOTI_KEY_TYPE = "NOTI_KEY_TYPE"
    }

    private val TAG: String = "FIREBASEMSG"

    override fun onNewToken(p0: String) {
        p0.let { token ->
            setUserString(AppValue.CURRENT_TOKEN_FOR_PUSH, token)
            UserHelper.setDeviceToken(this)
        }
    }

    /**
     * Each delivered message is shown, even when its data map lacks a title or body; a missing key
     * only leaves that part of the notification blank.
     */
    override fun onMessageReceived(remoteMsg: RemoteMessage) {
        super.onMessageReceived(remoteMsg)
        remoteMsg.data?.let {
            try{
                sendNotification(remoteMsg)
            }catch (e: Error){
                println(e.localizedMessage)
            }
        }
    }

    private fun showNotification(remoteMsg: RemoteMessage){
        val data = remoteMsg.data
        val title = remoteMsg.data["title"]
        val descripcion = remoteMsg.data["body"]
        for (x in data.values) {
            Log.d(TAG, x.toString())
        }
        Log.d(TAG, remoteMsg.from.toString())

        val notifyIntent = getIntent(data["type"] ?: "")

        val pendingNoti = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(),
            notifyIntent, PendingIntent.FLAG_ONE_SHOT.or(
                PendingIntent.FLAG_CANCEL_CURRENT).or(
                PendingIntent.FLAG_UPDATE_CURRENT))

        var builder = NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(descripcion)
            .setAutoCancel(true)
            .setContentIntent(pendingNoti)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        //**Para android mayor 8 hay que crear un canal**
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANEL_ID = "chanel_01"
            val chanel = NotificationChannel(CHANEL_ID, "BEN",
                NotificationManager.IMPORTANCE_HIGH)
            chanel.enableLights(true)
            chanel.lightColor = Color.RED
            chanel.enableVibration(true)
            chanel.setShowBadge(true)
            chanel.vibrationPattern = longArrayOf(
                100,
                200,
                300,
                400,
                500,
                400,
                300,
                200,
                400
            )
            notificationManager.createNotificationChannel(chanel)
            builder.setChannelId(CHANEL_ID)
        }
        notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
    }

    private fun sendNotification(remoteMsg: RemoteMessage) {
        val data = remoteMsg.data
        val title = remoteMsg.data["title"]
        val descripcion = remoteMsg.data["body"]
        for (x in data.values) {
            Log.d(TAG, x.toString())
        }
        Log.d(TAG, remoteMsg.from.toString())

        // An absent "type" key becomes an empty string, so the opened activity still gets a
        // NOTI_KEY_TYPE extra.
        val notifyIntent = getIntent(data["type"] ?: "")

        // The request code is the current time in milliseconds, truncated to an Int, so
        // notifications posted at different moments normally get separate PendingIntents.
        val pendingNoti = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(),
            notifyIntent, PendingIntent.FLAG_ONE_SHOT.or(PendingIntent.FLAG_CANCEL_CURRENT)
                .or(PendingIntent.FLAG_UPDATE_CURRENT))
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val icon: Int = R.drawable.ic_stat_name
        val CHANEL_ID = "chanel_01"

        // Channels exist only from API 26, and there the builder's channel id must match a created
        // channel. If chanel_01 already exists, this call can update its description to the latest
        // body, but its importance, lights and vibration stay as first created.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var chanel = NotificationChannel(CHANEL_ID, "BEN",
                NotificationManager.IMPORTANCE_MAX)
            chanel.description = descripcion
            chanel.enableLights(true)
            chanel.lightColor = Color.BLUE
            chanel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            chanel.enableVibration(true)
            notificationManager.createNotificationChannel(chanel)
        }

        // Below API 26 the channel id is ignored, and setDefaults supplies the sound, vibration
        // and lights.
        var builder = NotificationCompat.Builder(
            this, CHANEL_ID
        )
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(icon)
            .setTicker("BEN")
            .setContentTitle(title)
            .setContentText(descripcion)
            .setContentIntent(pendingNoti)


        // The fixed id 1 makes each new notification replace the previous one still shown, so they
        // do not stack.
        notificationManager.notify(1, builder.build())

    }

    /**
     * Chooses MainBen when BenApp reports the app in the foreground and MainActivity otherwise.
     * The type is upper-cased with the default locale, so "new_order" arrives as "NEW_ORDER", the
     * spelling of a NotificationTypes constant.
     */
    private fun getIntent(type: String): Intent{
        return if (BenApp.appStatus == AppStatus.FOREGROUND) {
            Intent(this, MainBen::class.java).apply {
                putExtra(NOTI_KEY_TYPE, type.uppercase(Locale.getDefault()))
            }
        } else {
            Intent(this, MainActivity::class.java).apply {
                putExtra(NOTI_KEY_TYPE, type.uppercase(Locale.getDefault()))
            }
        }
    }
}
