/*
 * Central singleton that connects the social web screens to a host app. init stores the
 * application context, sets the language strings, creates the web cache and databases, reads the
 * content-provider authority, and then either tries a login or posts the welcome screen. Most show
 * methods funnel into the five-argument showWebActivity. While isForceShowWelcome holds, that
 * method redirects to the welcome activity; otherwise it restarts the target activity with
 * target_url, online and typed extras. Server payloads reach handleResponse as JSON arrays keyed
 * by their first element, which update the shared FriendManager session and notify the registered
 * delegates. init must run before any method that reads webCache, apiKey or appContext.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialActivity;
import com.jalvedex.social.PPYSocialAppsActivity;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialCircleActivity;
import com.jalvedex.social.PPYSocialFriendsActivity;
import com.jalvedex.social.PPYSocialLocationActivity;
import com.jalvedex.social.PPYSocialMoreActivity;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYSocialWelcomeActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SocialManager implements Disposable {
    /**
     * Maps the integer page codes used by show, and codes 5 and 6 used by showLeaderboard, to a
     * web path and the activity that shows it; it is filled once in the static block with codes 0,
     * 1 and 3 to 9.
     */
    private static final HashMap<Integer, PageTarget> pageTargets;
    /**
     * Created in the static block after pageTargets is filled and never reassigned, so getInstance
     * returns the same object for the life of the class.
     */
    private static SocialManager instance;
    /**
     * Application context set by init and cleared by dispose; init compares against it to skip
     * repeated setup for the same application.
     */
    private Context appContext;
    public String appName;
    /**
     * Starts true; a -2 payload sets it false, after which isForceShowWelcome can return true
     * while the user is neither connected nor logging in.
     */
    private boolean allowWelcome;
    private File databaseDir;
    /**
     * Listener list changed only through the synchronized addDelegate and removeDelegate; the fire
     * methods iterate over a copy of it.
     */
    private ArrayList<PPYSocial.Delegate> delegates;
    private String duid;
    private String packageName;
    /**
     * Per-name score databases that getScoreDatabase(String) creates lazily and keeps for reuse.
     */
    private HashMap<String, ScoreDatabase> scoreDatabases;
    private WebCache webCache;
    private String apiKey;

    private ScoreDatabase scoreDatabase;

    private SettingDatabase settingDatabase;

    private AchievementDatabase achievementDatabase;

    private ViewRegistry uiHelper;

    /**
     * Pairs a web path with the activity class that displays it, and also holds static device and
     * network helpers.
     */
    public static final class PageTarget {
        public String path;
        public Class activityClass;

        private PageTarget() {
        }

        /**
         * Delegates to the three-argument constructor, which ignores its byte argument.
         */
        PageTarget(String path, Class activityClass) {
            this(path, activityClass, (byte) 0);
        }

        private PageTarget(String path, Class activityClass, byte unused) {
            this.path = path;
            this.activityClass = activityClass;
        }

        /**
         * Reads the secure android_id setting; a null or empty value becomes "emulator", which
         * isEmulator then tests for.
         */
        public static String getDeviceID(Context context) {
            String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if ((id == null) || (id.length() == 0)) {
                id = "emulator";
            }
            return id;
        }

        /**
         * True when getDeviceID used its fallback or when the build model is one of the two SDK
         * model names.
         */
        public static boolean isEmulator(Context context) {
            return (getDeviceID(context).equals("emulator")) || ("sdk".equals(Build.MODEL)) || ("google_sdk".equals(Build.MODEL));
        }

        /**
         * Passes null, so the check uses the manager's application context; before init that
         * context is null and the result is false.
         */
        public static boolean isNetworkAvailable() {
            return isNetworkAvailable(null);
        }

        /**
         * Reports a connection only when an active network exists and says it is connected; a
         * missing context or ConnectivityManager gives false.
         */
        public static boolean isNetworkAvailable(Context context) {
            try {
                Context checkedContext = context != null ? context : getInstance().getApplicationContext();
                if (checkedContext == null) {
                    return false;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) checkedContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return false;
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return (networkInfo != null) && (networkInfo.isConnected());
            } catch (Exception e) {
            }
            // a failed check counts as available
            return true;
        }
    }

    /**
     * Called only from the static block; the delegate list and the score map start with capacity
     * 4.
     */
    private SocialManager() {
        this.uiHelper = new ViewRegistry();
        this.delegates = new ArrayList(4);
        this.scoreDatabases = new HashMap(4);
        this.allowWelcome = true;
    }

    /**
     * Iterates over a snapshot, so a delegate that adds or removes delegates during the callback
     * does not disturb the loop; an exception from one delegate is logged and the rest are still
     * called.
     */
    private void fireAccountChanged(int oldUid, int newUid) {
        ArrayList<PPYSocial.Delegate> list = new ArrayList<PPYSocial.Delegate>(this.delegates);
        for (int i = 0; i < list.size(); i++) {
            try {
                list.get(i).onAccountChanged(oldUid, newUid);
            } catch (Exception e) {
                Codec.Logger.w("Failed to invoke onAccountChanged: " + e);
            }
        }
        list.clear();
    }

    /**
     * Uses the same snapshot-and-catch pattern, triggered after a case 4 payload applies scores.
     */
    private void fireScoreUpdated() {
        ArrayList<PPYSocial.Delegate> list = new ArrayList<PPYSocial.Delegate>(this.delegates);
        for (int i = 0; i < list.size(); i++) {
            try {
                list.get(i).onScoreUpdated();
            } catch (Exception e) {
                Codec.Logger.w("Failed to invoke onScoreUpdated: " + e);
            }
        }
        list.clear();
    }

    /**
     * Uses the same pattern; it runs after a case 0 login payload and after a case 3 nickname
     * change.
     */
    private void fireSessionUpdated() {
        ArrayList<PPYSocial.Delegate> list = new ArrayList<PPYSocial.Delegate>(this.delegates);
        for (int i = 0; i < list.size(); i++) {
            try {
                list.get(i).onSessionUpdated();
            } catch (Exception e) {
                Codec.Logger.w("Failed to invoke onSessionUpdated: " + e);
            }
        }
        list.clear();
    }

    public static SocialManager getInstance() {
        return instance;
    }

    /**
     * Duplicates are skipped through contains, so a delegate registered twice is still called once
     * per event.
     */
    public final synchronized void addDelegate(
            PPYSocial.Delegate delegate) {
        if (!this.delegates.contains(delegate)) {
            this.delegates.add(delegate);
        }
    }

    /**
     * Shows the welcome screen instead of the payment dialog when the user must log in first.
     */
    public final void addPayment(Context context, PPYPayment payment) {
        if (isForceShowWelcome()) {
            showWelcome(context);
            return;
        }
        new PaymentDialog(context, payment).show();
    }

    /**
     * Returns null before init or after dispose, because no application context is held then.
     */
    public final MessagePopup createOverlayMessage(String imageUrl, String text, View.OnClickListener listener) {
        MessagePopup messagePopup = null;
        if (this.appContext != null) {
            TitledMessageView messageView = new TitledMessageView(this.appContext, new NetworkImageView(this.appContext));
            ((NetworkImageView) messageView.getImageView()).setImageUrl(imageUrl);
            messageView.getTextView().setText(text);
            messagePopup = new MessagePopup(this.appContext, messageView);
            messagePopup.setOnClickListener(listener);
        }
        return messagePopup;
    }

    @Override
    public final void dispose() {
        // Requires init to have run, since webCache is created there. Clearing appContext makes
        // the next init call run the full setup again.
        this.webCache.dispose();
        this.uiHelper.dispose();
        this.appContext = null;
    }

    public final AchievementDatabase getAchievementDatabase() {
        return this.achievementDatabase;
    }

    public final void getAchievementList(PPYAchievementDelegate delegate) {
        new AchievementRequest(delegate)
                .getAchievementList();
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final String getAppID() {
        return this.packageName;
    }

    public final Context getApplicationContext() {
        return this.appContext;
    }

    public final String getDUID() {
        return this.duid;
    }

    public final File getDatabaseDir() {
        return this.databaseDir;
    }

    public final ScoreDatabase getScoreDatabase() {
        return this.scoreDatabase;
    }

    /**
     * A null or empty name returns the default database. Any other name gets its own database,
     * whose storage name is the default prefix followed by Codec.md5 of the name; it is built on
     * first use and cached in scoreDatabases.
     */
    public final ScoreDatabase getScoreDatabase(String name) {
        if (StringUtils.isEmpty(name)) {
            return this.scoreDatabase;
        }
        ScoreDatabase database = this.scoreDatabases.get(name);
        if (database == null) {
            database = new ScoreDatabase("com.jalvedex.social.score"
                    + Codec.md5(name));
            this.scoreDatabases.put(name, database);
        }
        return database;
    }

    public final ViewRegistry getUIHelper() {
        return this.uiHelper;
    }

    public final WebCache getWebCache() {
        return this.webCache;
    }

    /**
     * Ignores a null payload. Element 0 selects the action and unknown codes are ignored. Any
     * exception is logged together with the payload, so a malformed payload only stops its own
     * processing.
     */
    public final void handleResponse(JsonArray response) {
        if (response == null) {
            return;
        }
        FriendManager friendManager = FriendManager.getInstance();
        try {
            switch (response.optInt(0)) {
                case -1:
                    PageContentProvider
                            .getInstance().updatePages(response);
                    break;
                // Login payload layout: 1 uid, 2 session key, 3 lifetime in seconds, 4 nickname, 6
                // app id, 7 dev flag (positive means true), 8 extra, 9 secret, 10 receipt; index 5
                // is not read.
                case 0: {
                    int oldUid = friendManager.getUID();
                    friendManager
                            .setUID(response.optInt(1));
                    friendManager
                            .setSessionKey(response.optString(2));
                    // Expiration is the current time in seconds plus the lifetime; at 1,000,000 s
                    // with a lifetime of 3600 it becomes 1,003,600.
                    friendManager
                            .setExpirationDate(System.currentTimeMillis()
                                    / 1000L
                                    + response.optInt(3));
                    friendManager.setNickname(response
                            .optString(4));
                    friendManager.setAppID(response
                            .optInt(6));
                    friendManager.setDev(response.optInt(7, 0) > 0);
                    friendManager.sessionExtra = response
                            .optString(8, null);
                    friendManager.setSessionSecret(response.optString(9, null));
                    friendManager.setSessionReceipt(response.optString(10, null));
                    // The session is saved before delegates are told. onAccountChanged fires only
                    // when the uid differs from the previous one, while onSessionUpdated fires
                    // every time.
                    friendManager.save();
                    if (friendManager.getUID() != oldUid) {
                        fireAccountChanged(oldUid, friendManager.getUID());
                    }
                    fireSessionUpdated();
                    break;
                }
                case -2:
                    this.allowWelcome = false;
                    break;
                case 1:
                    friendManager.reupdateFriendList(response);
                    break;
                case 3:
                    // A missing nickname keeps the current one, yet delegates are still notified.
                    friendManager.setNickname(response.optString(1,
                            friendManager.getNickname()));
                    fireSessionUpdated();
                    break;
                case 4:
                    // Score payloads are dropped unless the user is connected.
                    if (friendManager.isConnected()) {
                        // pairs of score name and value
                        JsonArray scores = response.optJSONArray(1);
                        // Names and values alternate, so ["gold",10,"silver",3] calls
                        // setScore("gold",10) and then setScore("silver",3).
                        for (int i = 0; i < scores.length(); i += 2) {
                            friendManager.setScore(scores.optString(i, null), scores.optInt(i + 1, 0));
                        }
                        fireScoreUpdated();
                    }
                    break;
                case 5:
                    // Defaults are a duration of 5000, bottom placement with 80 (Gravity.BOTTOM)
                    // as the fallback gravity, and 100 for the last argument.
                    MessagePopup.showTitleMessage(response.optString(1), response.optString(2), response.optString(3), response.optString(4), response.optInt(5, 5000),
                            ViewUtils.toGravity(response.optString(6, "bottom"), 80), response.optInt(7, 100));
                    break;
                case 6:
                    MessagePopup.showMessage(response.optString(1), response.optString(2), response.optString(3), response.optInt(4, 5000),
                            ViewUtils.toGravity(response.optString(5, "bottom"), 80), response.optInt(6, 100));
                    break;
                // Index 2 holds two ids joined by a dash, so "12-34" gives 12 and 34. Status 1
                // reports the upload with the value at index 3; any other status reports a
                // failure. A value without a dash throws and is caught by the outer handler.
                case 71: {
                    int status = response.optInt(1, 0);
                    String[] ids = response.optString(2).split("-");
                    int firstId = StringUtils.intValue(ids[0]);
                    int secondId = StringUtils.intValue(ids[1]);
                    if (status == 1) {
                        ActivityManager.fireImageUploaded(firstId, secondId, response.optInt(3));
                        break;
                    }
                    ActivityManager.fireImageUploadFailed(firstId, secondId);
                    break;
                }
                // A missing or empty secret deletes the __ppy_secret file in the app's files
                // directory; otherwise the secret is written there as UTF-8 bytes.
                case -3: {
                    File secretFile = new File(this.appContext.getFilesDir(), "__ppy_secret");
                    String secret = response.optString(1, null);
                    if (StringUtils.isEmpty(secret)) {
                        Codec.deleteFile(secretFile);
                        break;
                    }
                    Codec.writeBytesToFile(secretFile, StringUtils.utf8Bytes(secret));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            Codec.Logger.e("Failed to process payload %s: %s",
                    response, e);
        }
    }

    /**
     * Language selection and string loading run on every call. The rest of the setup is skipped
     * when the same application context is passed again.
     */
    public final void init(Context context, PPYSocial.Config config) {
        ViewUtils.prepareHandler(context.getApplicationContext());
        String language = config.getPreferredLanguage();
        // With no preferred language or "auto", the language switches to zh_CN only when the
        // default locale's language is zh; otherwise Config keeps its current language.
        if ((language == null) || ("auto".equals(language))) {
            Locale locale = Locale.getDefault();
            if ((locale != null) && ("zh".equals(locale.getLanguage())))
                Config.switchLang("zh_CN");
        } else {
            Config.switchLang(language);
        }
        LocalStrings.load(Config.defaultStrings);
        if (this.appContext == context.getApplicationContext()) {
            return;
        }
        this.appContext = context.getApplicationContext();
        Analytics.init();
        Analytics.trackPageView("/sdk_init");
        Analytics.trackEvent("sdk", "init", this.appContext.getPackageName(), 0);
        this.databaseDir = this.appContext.getDir("ppy_db", Context.MODE_PRIVATE);
        this.webCache = new WebCache("ppy_cache", context);
        this.webCache.initCache();
        this.duid = PageTarget.getDeviceID(context);
        this.appContext.getResources().getDisplayMetrics();
        this.packageName = this.appContext.getPackageName();
        try {
            PackageManager packageManager = this.appContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.appContext.getPackageName(), 0);
            this.appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Codec.Logger.e("Failed to get application name");
        }
        boolean providerFound = false;
        try {
            ProviderInfo[] providers = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo providerInfo : providers) {
                    if ((providerInfo != null) && ("com.jalvedex.social.PPYSocialContentProvider".equals(providerInfo.name))) {
                        WebCacheConstants.webCacheUriPrefix = "content://" + providerInfo.authority + "/cache/";
                        providerFound = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Codec.Logger.e("Failed to read the configuration of PPYSocialContentProvider: %s", e);
        }
        if (!providerFound) {
            Codec.Logger.e("Failed to find the configuration of PPYSocialContentProvider");
        }
        this.apiKey = config.getApiKey();
        SdkConfig.getInstance().init(config);
        FriendManager.getInstance().setApiKey(this.apiKey);
        PageContentProvider.getInstance().initialize();
        this.scoreDatabase = new ScoreDatabase("com.jalvedex.social.score");
        this.settingDatabase = SettingsProvider.getInstance().settingDB();
        this.achievementDatabase = new AchievementDatabase("com.jalvedex.social.achievement");
        // Dev mode is reset to false first, so a later init with a key lacking the "dev-" prefix
        // turns it off again.
        FriendManager.getInstance().setDev(false);
        if (this.apiKey.startsWith("dev-")) {
            FriendManager.getInstance().setDev(true);
            ViewUtils.toast("Enabled dev mode of Papaya Social SDK", true);
        }
        // A positive welcome_page setting starts a login attempt. Otherwise the welcome activity
        // is posted after 100 ms with its menu, back and menu tip turned off and static_welcome as
        // its start page.
        if (this.settingDatabase.kvInt("welcome_page", 0) > 0) {
            this.webCache.tryLogin();
        } else {
            ViewUtils.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    HashMap<String, Object> extras = new HashMap<>(2);
                    extras.put("menu_tip", Boolean.FALSE);
                    extras.put("backable", Boolean.FALSE);
                    extras.put("display_menu", Boolean.FALSE);
                    extras.put("init_url", "static_welcome");
                    getInstance().showWebActivity(appContext, PPYSocialWelcomeActivity.class, null, false, extras);
                }
            }, 100L);
        }
        Codec.Logger.i("Papaya Social SDK (%s/%s) is initialized. LBS support (%b)", "China", "1.61b", Boolean.valueOf(false));
    }

    /**
     * True only when all three hold: the welcome flag was cleared, the user is not connected, and
     * no login is in progress.
     */
    public final boolean isForceShowWelcome() {
        return (!this.allowWelcome) && (!FriendManager.getInstance().isConnected()) && (!this.webCache.isLoggingin());
    }

    /**
     * apiKey is set only by init, so this turns true once init has run.
     */
    public final boolean isInitialized() {
        return this.apiKey != null;
    }

    public final void loadAchievement(int achievementId,
                                      PPYAchievementDelegate delegate) {
        new AchievementRequest(delegate)
                .loadAchievement(achievementId);
    }

    /**
     * Item ids 0 to 5 open their screens. Each is skipped when the context already is that
     * activity, which avoids restarting the current screen.
     */
    public final void onMenuItemSelected(Context context,
                                         MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                if (!(context instanceof PPYSocialActivity)) {
                    showWebActivity(context, PPYSocialActivity.class, null);
                }
                break;
            case 1:
                if (!(context instanceof PPYSocialAppsActivity)) {
                    showWebActivity(context, PPYSocialAppsActivity.class, null);
                }
                break;
            case 2:
                if (!(context instanceof PPYSocialFriendsActivity)) {
                    showChat(context);
                }
                break;
            case 3:
                if (!(context instanceof PPYSocialMoreActivity))
                    showWebActivity(context, PPYSocialMoreActivity.class, null);
                break;
            case 4:
                if (!(context instanceof PPYSocialLocationActivity)) {
                    showLBS(context, null);
                }
                break;
            case 5:
                if (!(context instanceof PPYSocialCircleActivity)) {
                    showWebActivity(context, PPYSocialCircleActivity.class, null);
                }
                break;
            default:
                Codec.Logger.w("unknown menu item id: " + item.getItemId());
                break;
        }
    }

    /**
     * Does nothing for a null message. Values are URL-encoded, so "hi there" gives
     * "json_postnewsfeed?message=hi%20there". The request is marked dispatchable and inserted into
     * the web cache.
     */
    public final void postNewsfeed(String message, String uri) {
        if (message != null) {
            StringBuilder builder = new StringBuilder("json_postnewsfeed?message=");
            builder.append(Uri.encode(message));
            if (uri != null)
                builder.append("&uri=").append(Uri.encode(uri));
            ImageRequest request = new ImageRequest(JsonUtil.createURL(builder.toString(), Config.baseUrl), false);
            request.setDispatchable(true);
            this.webCache.insertRequest(request);
        }
    }

    public final synchronized void removeDelegate(
            PPYSocial.Delegate delegate) {
        this.delegates.remove(delegate);
    }

    /**
     * Payload type 0 sends the text payload and any other type sends the binary payload; the query
     * is queued before it is returned.
     */
    public final PPYSocialQuery sendChallenge(PPYSocialChallengeRecord record,
                                              PPYSocialQuery.QueryDelegate delegate) {
        PPYSocialQuery query = new PPYSocialQuery("w_send_challenge", delegate);
        query.put("cid", record.getChallengeDefinitionID()).put("rid", record.getReceiverUserID()).put("msg", record.getMessage());
        if (record.getPayloadType() == 0) {
            query.put("payload", record.getPayload()).put("type", record.getPayloadType());
        } else {
            query.put("payload", record.getPayloadBinary()).put("type", record.getPayloadType());
        }
        submitQuery(query);
        return query;
    }

    /**
     * update=1 sends an absolute value: score 50 with name "gold" gives
     * "json_updatescore?update=1&value=50&name=gold". The score is then added to that name's local
     * database and set in FriendManager.
     */
    public final void setScore(int score, String name) {
        StringBuilder builder = new StringBuilder("json_updatescore?update=1&value=");
        builder.append(score);
        // The name is URL-encoded, as postNewsfeed does.
        if (name != null)
            builder.append("&name=").append(Uri.encode(name));
        ImageRequest request = new ImageRequest(JsonUtil.createURL(builder.toString(), Config.baseUrl), false);
        request.setDispatchable(true);
        this.webCache.insertRequest(request);
        getScoreDatabase(name).addScore(score);
        FriendManager.getInstance().setScore(name, score);
    }

    /**
     * Looks up the page code in pageTargets and opens its path in its activity.
     */
    public final void show(Context context, int page) {
        PageTarget pageTarget = pageTargets.get(page);
        showWebActivity(context, pageTarget.activityClass, pageTarget.path);
    }

    public final void showChat(Context context) {
        if (isForceShowWelcome()) {
            showWelcome(context);
            return;
        }
        ActivityManager.restartActivity(context, PPYSocialFriendsActivity.class,
                new Intent(context, PPYSocialFriendsActivity.class));
    }

    /**
     * Friends open their home page; anyone else opens the user-info page.
     */
    public final void showHome(Context context, int uid) {
        String url;
        if (FriendManager.getInstance().isFriend(uid))
            url = "static_home?uid=" + uid;
        else
            url = "static_userinfo?uid=" + uid;
        showWebActivity(context, PPYSocialActivity.class, url);
    }

    public final void showLBS(Context context) {
        showLBS(context, null);
    }

    /**
     * The url is not used here; the method either redirects to the welcome screen or shows a toast
     * saying LBS is not enabled.
     */
    public final void showLBS(Context context, String url) {
        if (isForceShowWelcome()) {
            showWelcome(context);
            return;
        }
        ViewUtils.toast(context, "LBS is not enabled", false);
    }

    public final void showLeaderboard(Context context,
                                      String name, boolean global) {
        // global selects code 5 and otherwise code 6. A name "a b" gives
        // "static_leaderboard?name=a%20b" for the global board.
        PageTarget pageTarget = pageTargets.get(global ? 5 : 6);
        String url = pageTarget.path;
        if (name != null)
            url = url + "?name=" + Uri.encode(name);
        showWebActivity(context, pageTarget.activityClass, url);
    }

    public final void showURL(Context context, String url) {
        try {
            if (StringUtils.isNotEmpty(url)) {
                if (url.startsWith("chat://")) {
                    showChat(context);
                } else if (url.startsWith("lbs://")) {
                    showLBS(context, null);
                } else if (url.startsWith("login://")) {
                    showWelcome(context);
                } else {
                    showWebActivity(context, PPYSocialActivity.class, url);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void showWebActivity(Context context, Class<? extends BaseWebActivity> activityClass, String url) {
        showWebActivity(context, activityClass, url, true, null);
    }

    public final void showWebActivity(Context context, Class<? extends BaseWebActivity> activityClass, String url, boolean online) {
        showWebActivity(context, activityClass, url, online, null);
    }

    public final void showWebActivity(Context context, Class<? extends BaseWebActivity> activityClass, String url,
                                      boolean online, Map<String, Object> extras) {
        try {
            // The welcome activity is exempt, so redirecting to it cannot loop back into this
            // check.
            if ((isForceShowWelcome()) && (activityClass != PPYSocialWelcomeActivity.class)) {
                showWelcome(context);
                return;
            }
            Intent intent = new Intent(context, activityClass);
            if (url != null) {
                intent.putExtra("target_url", url);
            }
            intent.putExtra("online", online);
            if (extras != null) {
                // Values are copied by runtime type. String is tested before CharSequence and
                // Serializable, because a String is both. Null values are skipped and other types
                // are logged.
                for (String key : extras.keySet()) {
                    Object obj = extras.get(key);
                    if (obj != null)
                        if ((obj instanceof Integer))
                            intent.putExtra(key, ((Integer) obj).intValue());
                        else if ((obj instanceof Double))
                            intent.putExtra(key, ((Double) obj).doubleValue());
                        else if ((obj instanceof Boolean))
                            intent.putExtra(key, ((Boolean) obj).booleanValue());
                        else if ((obj instanceof String))
                            intent.putExtra(key, (String) obj);
                        else if ((obj instanceof CharSequence))
                            intent.putExtra(key, (CharSequence) obj);
                        else if ((obj instanceof Serializable))
                            intent.putExtra(key, (Serializable) obj);
                        else
                            Codec.Logger.w("unsupported extra type: %s, %s", key, obj);
                }
            }
            // Start failures are caught and logged with the activity class.
            ActivityManager.restartActivity(context, activityClass, intent);
        } catch (Exception e) {
            Codec.Logger.e("Failed to start activity: %s, %s", activityClass, e);
        }
    }

    /**
     * Unlike the delayed welcome posted by init, this sets no init_url; online is false and the
     * menu and back are turned off.
     */
    public final void showWelcome(Context context) {
        HashMap<String, Object> extras = new HashMap<String, Object>(3);
        extras.put("menu_tip", Boolean.valueOf(false));
        extras.put("backable", Boolean.valueOf(false));
        extras.put("display_menu", Boolean.valueOf(false));
        getInstance().showWebActivity(context,
                PPYSocialWelcomeActivity.class, null, false, extras);
    }

    /**
     * Unlike the score and newsfeed methods, which use insertRequest, this adds the request with
     * appendRequest and returns it to the caller.
     */
    public final QueryRequest submitQuery(PPYSocialQuery query) {
        QueryRequest request = new QueryRequest(query);
        this.webCache.appendRequest(request);
        return request;
    }

    public final PPYSocialQuery updateChallengeStatus(
            int recordId, int status,
            PPYSocialQuery.QueryDelegate delegate) {
        PPYSocialQuery query = new PPYSocialQuery(
                "w_update_challenge_status", delegate);
        query.put("rid", recordId).put("status", status);
        submitQuery(query);
        return query;
    }

    /**
     * update=0 sends a delta. The local FriendManager score becomes the current score plus the
     * delta, so 40 plus 5 gives 45; the score database is not touched, unlike in setScore.
     */
    public final void updateScore(int delta, String name) {
        StringBuilder builder = new StringBuilder("json_updatescore?update=0&value=");
        builder.append(delta);
        if (name != null)
            builder.append("&name=").append(Uri.encode(name));
        ImageRequest request = new ImageRequest(JsonUtil.createURL(builder.toString(), Config.baseUrl), false);
        request.setDispatchable(true);
        this.webCache.insertRequest(request);
        FriendManager friendManager = FriendManager.getInstance();
        friendManager.setScore(name, friendManager
                .getScore(name) + delta);
    }

    public final void uploadtoPicasa(Uri uri) {
    }

    static {
        // Runs before instance is created, so every table entry exists before any manager method
        // can use it.
        pageTargets = new HashMap<Integer, PageTarget>(10);
        pageTargets.put(0, new PageTarget("static_home", PPYSocialActivity.class));
        pageTargets.put(1, new PageTarget("static_friends", PPYSocialActivity.class));

        pageTargets.put(3, new PageTarget("static_mail", PPYSocialActivity.class));

        pageTargets.put(4, new PageTarget("static_newavatarnavi", PPYSocialActivity.class));
        pageTargets.put(7, new PageTarget("static_invite", PPYSocialMoreActivity.class));
        pageTargets.put(5, new PageTarget("static_leaderboard", PPYSocialActivity.class));
        pageTargets.put(6, new PageTarget("static_localleaderboard", PPYSocialActivity.class));

        pageTargets.put(8, new PageTarget("static_achievement", PPYSocialActivity.class));
        pageTargets.put(9, new PageTarget("static_mycircles", PPYSocialCircleActivity.class));
        instance = new SocialManager();
    }
}
