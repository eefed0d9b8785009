// Stand-in for the instance-id / push-token service that Google Play services runs for Firebase
// (FirebaseInstanceId 20.0.1 fails with MISSING_INSTANCEID_SERVICE without it): getInstanceId answers with
// the token this device was handed, a random one made here (no key, no server).
package stubs.gms

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@Implements(FirebaseInstanceId::class)
class ShadowFirebaseInstanceId {

    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = token.let { t ->
        Tasks.forResult(object : InstanceIdResult {
            override fun getId() = t.substringBefore(':')
            override fun getToken() = t
        })
    }

    companion object {
        /** The device's current push token: an instance id and a random registration part. */
        var token = newToken()
            private set

        fun refresh(): String = newToken().also { token = it }

        private fun newToken() = UUID.randomUUID().toString().replace("-", "").let { "${it.take(11)}:${it.drop(11)}" }
    }
}
