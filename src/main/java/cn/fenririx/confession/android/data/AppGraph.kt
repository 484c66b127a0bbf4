/*
 * Builds the app's shared objects once per Application: Gson, notifications, preferences, the Room
 * database, the API client, the repository and billing. Later objects receive instances built
 * earlier, so declaration order is construction order.
 */
package cn.fenririx.confession.android.data

import android.app.Application
import androidx.room.Room
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class AppGraph(application: Application) {
    /**
     * Without HTML escaping, characters such as < and = stay literal in the JSON, and IDENTITY
     * keeps field names as declared.
     */
    val gson: Gson = GsonBuilder()
        .disableHtmlEscaping()
        .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
        .create()
    val notificationHelper: NotificationHelper = NotificationHelper(application)
    val preferences: AppPreferencesStore = AppPreferencesStore(application, gson)
    /**
     * A schema version change with no migration drops and recreates the tables, losing local data.
     */
    val database: ConfessionDatabase = Room.databaseBuilder(
        application,
        ConfessionDatabase::class.java,
        "confession-runtime.db",
    ).fallbackToDestructiveMigration().build()
    /**
     * The system property confession.apiBaseUrl, when set, points the API and image search at
     * another host (e.g. a local stand-in); otherwise the product's fixed host is used.
     */
    val api: ConfessionApi = ConfessionApi(
        System.getProperty("confession.apiBaseUrl")?.takeIf { it.isNotBlank() }?.let { baseUrl ->
            ProductRegistry.confession.copy(apiBaseUrl = baseUrl, imageSearchBaseUrl = "$baseUrl/api")
        } ?: ProductRegistry.confession,
        gson,
    )
    /**
     * Shares the single database and Gson instances built above.
     */
    val repository: ConfessionRepository = ConfessionRepository(
        application,
        database,
        database.confessionDao(),
        api,
        preferences,
        gson,
        notificationHelper,
    )
    /**
     * Declared last because it needs the repository.
     */
    val googlePlayBillingManager: GooglePlayBillingManager = GooglePlayBillingManager(application, repository)
}
