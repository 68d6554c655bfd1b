/*
 * Application entry point that applies the saved night mode and language when the process starts.
 * It initialises Paper, DBFlow, AppMetrica and OneSignal, and starts a periodic task and an
 * app-open manager. Its companion object holds process-wide mutable state that any code may read
 * or replace: the MSAL client and auth result, scope lists, per-folder message lists, counters and
 * pending star and label change sets.
 */
package com.cyberia

import android.app.Application
import android.content.res.Resources
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.cyberia.adapters.MessageAdapter
import com.cyberia.database.AppDatabase
import com.cyberia.models.AttachmentModel
import com.cyberia.models.IdWithPosition
import com.cyberia.msoft.models.MicrosoftMessage
import com.cyberia.msoft.models.Value
import com.cyberia.utils.DARK_MODE
import com.cyberia.utils.LocalManager
import com.cyberia.ads.AppOpenManagerNew
import com.cyberia.utils.MyPeriodicTask
import com.cyberia.utils.ONESIGNAL_APP_ID
import com.cyberia.utils.SharePref
import com.cyberia.yahoo.model.YahooAttachment
import com.cyberia.yahoo.model.YahooMessageModel
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.onesignal.OneSignal
import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import dagger.hilt.android.HiltAndroidApp
import io.paperdb.Paper

@HiltAndroidApp(Application::class)
class MyApp : Hilt_MyApp() {
    private lateinit var mResources: Resources


    /**
     * Companion fields are shared by every caller for the life of the process; none is persisted,
     * so all return to these initial values after a restart.
     */
    companion object {
        /**
         * Both lateinit properties must be assigned before they are first read; an earlier read
         * throws UninitializedPropertyAccessException.
         */
        lateinit var msalApp: IMultipleAccountPublicClientApplication
        lateinit var authResults: IAuthenticationResult
        /**
         * Permission names requested for Outlook accounts, kept separate from the Gmail SCOPES
         * below.
         */
        val outlookScope = arrayOf(
            "Mail.Send", "SMTP.Send", "email", "Mail.Read", "Mail.ReadBasic",
            "Mail.ReadWrite", "MailboxSettings.ReadWrite"
        )
        val SCOPES = arrayOf("https://www.googleapis.com/auth/gmail.modify")
        var tempHolder: MessageAdapter.ViewData? = null
        private const val TAG = "AppOpenManagerNew"
        var isShowingAds = false
        var unReadCount = 0
        var readCount = 0
        var spamCount = 0
        var onBack = 0
        var openedMessage: com.cyberia.database.Message? = null
        var tempList = ArrayList<com.cyberia.database.Message>()
        var messageIdNew = ""
        val tempAttachList = mutableListOf<AttachmentModel>()
        var label = "inbox"
        var onBackList = ArrayList<IdWithPosition>()
        /**
         * These are HashSets, so adding the same position or id twice keeps a single entry.
         */
        var tempStarList = HashSet<Int>()
        var tempNoStarList = HashSet<Int>()
        var tempRemoveFromList = HashSet<String>()
        var tempAddToList = HashSet<String>()
        var inboxList = ArrayList<com.cyberia.database.Message>()
        var unreadList = ArrayList<com.cyberia.database.Message>()
        var attachmentList = ArrayList<com.cyberia.database.Message>()
        var flaggedList = ArrayList<com.cyberia.database.Message>()
        var draftsList = ArrayList<com.cyberia.database.Message>()
        var sentList = ArrayList<com.cyberia.database.Message>()
        var allMailList = ArrayList<com.cyberia.database.Message>()
        var trashList = ArrayList<com.cyberia.database.Message>()
        var spamList = ArrayList<com.cyberia.database.Message>()
        var starredList = ArrayList<com.cyberia.database.Message>()
        var passOutlookList: Value? = null
        var isSelectAllMode = false
        val oInboxList = ArrayList<MicrosoftMessage>()
        var outlookMessageContent: String = ""

        var yahooAttachmentList = ArrayList<YahooAttachment>()
        var passYahooList: YahooMessageModel? = null
        var isNewoutlookAccount = false

    }


    override fun onCreate() {
        super.onCreate()
        // The flag defaults to false, so a fresh install is forced into light mode rather than
        // following the system setting.
        if (SharePref.readBoolean(this, DARK_MODE, false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        // Paper must be initialised before any Paper storage call, and Application.onCreate runs
        // before any activity starts.
        Paper.init(this)
        val language = SharePref.readString(this, "language", "en")
        // Uses the same key and default as BaseActivity, so the application context and the
        // activities share one locale.
        LocalManager.setLocale(this, language)
        MyPeriodicTask(this).startPeriodicTask()
        AppOpenManagerNew(this)


        // This is cached for getAppResources; calling that before this line runs throws, because
        // mResources is lateinit.
        mResources = resources

        // A failing DBFlow init is only logged, so the analytics and push setup that follows still
        // runs.
        try {
            FlowManager.init(
                FlowConfig.Builder(this)
                    .addDatabaseConfig(
                        DatabaseConfig.Builder(AppDatabase::class.java).build()
                    )
                    .build()
            )

        } catch (e: Exception) {
            Log.e("TAG", "onCreate: " + e.message)
        }
        val config =
            YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()

// Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)

// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID)
    }

    /**
     * Returns the Resources instance captured in onCreate rather than looking it up again.
     */
    fun getAppResources(): Resources {
        return mResources
    }
}
