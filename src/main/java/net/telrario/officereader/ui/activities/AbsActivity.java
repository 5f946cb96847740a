/*
 * Supplies shared behaviour for the app's activities. It wraps the base context with a locale
 * service and, in onResume, recreates itself when the persisted language differs from the one read
 * in onCreate. In onConfigurationChanged it follows system light/dark switches, either by
 * resetting the default night mode and recreating or, under a fixed theme, by recording the change
 * in static flags. It also runs the storage-permission flow: checkPermission or
 * onRequestPermissionsResult calls the onPermissionAccepted hook with the Bundle kept from
 * onCreate, and SD-card tree access is persisted from the picker result. Further helpers cover
 * fragment replacement, a toolbar title long press, a loading view and full-screen toggling driven
 * by mVisible.
 */
package net.telrario.officereader.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralderen.utils.Logger;
import com.ralderen.utils.MessageUtil;
import com.ralderen.utils.PermissionUtil;
import com.ralderen.utils.StorageUtil;
import com.ralderen.utils.StringUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;

import net.telrario.office.system.IFind;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.services.LocaleLangService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.services.ShortcutService;
import net.telrario.officereader.utils.DialogUtil;
import net.telrario.officereader.utils.DrawableUtil;

public class AbsActivity extends AppCompatActivity {

    /**
     * Tells toggleSystemUI which way to go; showSystemUI and hideSystemUI keep it as the opposite
     * of isSystemUiHidden.
     */
    protected boolean mVisible = true;
    /**
     * Used both for the storage permission request and for the app settings screen opened after a
     * denial; onActivityResult does nothing for it because it acts only on the SD-card code.
     */
    static final int PERMISSION_REQUEST_CODE = 11020;
    protected final int PERMISSION_SC_CARD_REQUEST_CODE = 13;
    static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Full uiMode captured in onCreate; onConfigurationChanged ignores any configuration whose
     * uiMode equals this value.
     */
    private int createdUiMode = Configuration.UI_MODE_NIGHT_UNDEFINED;
    /**
     * Captured in onStart and used only in the debug log there.
     */
    private int startedUiMode = Configuration.UI_MODE_NIGHT_UNDEFINED;
    /**
     * Last uiMode that onConfigurationChanged acted on, so the same value delivered twice is
     * handled once; onStart resets it so each start can act again.
     */
    private int lastUiMode = Configuration.UI_MODE_NIGHT_UNDEFINED;
    /**
     * Bundle from onCreate, kept so onPermissionAccepted can receive it when permission arrives
     * later through a callback.
     */
    private Bundle savedState;

    protected Context mContext;
    public String mActivityName;
    /**
     * Static so they survive recreate and can be read by other classes; set only when the system
     * mode switches while the app theme is fixed, with value 1 for light and 2 for night, and 0
     * until such a switch is seen.
     */
    public static boolean isThemeChangedInAppThemeFixed = false;
    public static int isThemeChangedInAppThemeValue = 0;

    public static final int EXTRA_REVEAL_CENTER_PADDING = 40;

    /**
     * The context exactly as passed to attachBaseContext, before any locale wrapping.
     */
    protected Context primaryBaseActivity;
    /**
     * Language value read under key "sys" in onCreate; onResume compares it with a fresh read.
     */
    private String persistedLocale;

    public boolean isSystemUiHidden = false;

    /**
     * Opens this app's details page in system settings through a package: URI, so a denied
     * permission can be granted there by hand.
     */
    private static Intent createAppSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * uiMode also carries the device type in its low bits; masking keeps only the night part,
     * which is then compared with UI_MODE_NIGHT_NO and UI_MODE_NIGHT_YES.
     */
    private int getNightModeBits(Configuration configuration){
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    /**
     * Returns the whole uiMode, so comparisons made with it also differ when only the device type
     * bits change.
     */
    private int getUiMode(Configuration configuration){
        return configuration.uiMode;
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Stored before any wrapping so the unwrapped context stays reachable.
        primaryBaseActivity = newBase;

        // From API 26 the context passed up is the one LocaleLangService.onAttach returns; older
        // versions get the original context unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            super.attachBaseContext(new LocaleLangService(newBase).onAttach());
        }else{
            super.attachBaseContext(newBase);
        }

    }

    /**
     * Show loading view
     * @param isShow
     */
    protected void showLoadingView(boolean isShow){
        // Needs a view with id view_loading_layout in the current layout; GONE rather than
        // INVISIBLE means the hidden view takes no space.
        if(isShow){
            findViewById(R.id.view_loading_layout).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.view_loading_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Walks the children from last to first and attaches the handler to the first TextView it
     * meets, that is, the last TextView in the toolbar; a toolbar with no TextView gets no
     * handler.
     */
    protected void setToolbarTitleEvent(Toolbar toolbar){

        //툴바의 마지막 TextView에 롱 클릭 이벤트 추가
        for(int i= toolbar.getChildCount()-1; i!=-1; i--){

            View v = toolbar.getChildAt(i);

            if(v instanceof TextView){

                // The handler reads the toolbar title at press time, so a title changed later is
                // still shown correctly.
                v.setOnLongClickListener(v1 -> copyToolbarTitle(toolbar, v1));
                break;
            }

        }

    }

    /**
     * Toolbar 제목을 메시지로 보여준다
     * @param v1
     * @return
     */
    private boolean copyToolbarTitle(Toolbar tb, View v1){

        // The title text sets both the message and, through DrawableUtil, the colour resource it
        // is shown in.
        String copyMsg = tb.getTitle().toString();

        @ColorRes
        int colorResId = DrawableUtil.getColorResId(copyMsg);
        int color = ContextCompat.getColor(AbsActivity.this, colorResId);

        MessageUtil.show(mContext, copyMsg, 80, color);
        // Returning true marks the long press as consumed.
        return true;
    }

    protected void initAdmob(){
        // The Admob SDK is started with the application context only when OptionService reports
        // that ads should show.
        if(OptionService.newInstance(mContext).needToShowAd()) {
            AdmobHelper.initAdmobAd(getApplicationContext());
        }
    }

    protected IFind getFind(MainControl mainControl){

        // A null control yields null, so callers must check the result.
        if(mainControl==null){
            return null;
        }

        return mainControl.getFind();
    }

    @Nullable
    protected Fragment findFragment(@NonNull String fragmentName){

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Finds only fragments added under this tag, for example by replaceFragment with a
        // non-empty name.
        return fragmentManager.findFragmentByTag(fragmentName);

    }

    protected void replaceFragment(@NonNull Fragment fragment, int contentFrame, String fragmentName, boolean addToBackStack){

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();

        // An empty name adds the fragment without a tag, so findFragment cannot look it up later.
        if(StringUtil.isEmpty(fragmentName)){
            fragTransaction.replace(contentFrame, fragment);
        }else{
            fragTransaction.replace(contentFrame, fragment, fragmentName);
        }

        // A back stack entry is added only with a name; an empty name skips the back stack even
        // when addToBackStack is true.
        if(addToBackStack && StringUtil.isNotEmpty(fragmentName)){
            fragTransaction.addToBackStack(fragmentName);
        }

        // commitAllowingStateLoss lets the swap go through after state was saved, and
        // executePendingTransactions applies it at once, so the new fragment is attached when this
        // method returns.
        fragTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        mContext = this;

        // Snapshot taken at creation for the comparison in onResume.
        persistedLocale = new LocaleLangService(this).getPersistedData("sys");

        Configuration configuration = getResources().getConfiguration();
        // Recorded so later configuration callbacks can be compared with the mode the activity was
        // built in.
        createdUiMode = getUiMode(configuration);

        mActivityName =this.getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String currentLocale = new LocaleLangService(AbsActivity.this).getPersistedData("sys");

        // A null snapshot never triggers recreation; otherwise any difference, including a current
        // value that is now null, rebuilds the activity so attachBaseContext applies the new
        // language.
        if(persistedLocale != null && !persistedLocale.equals(currentLocale)){
            recreate();
        }

    }

    /**
     * 파일 권한
     */
    protected void checkPermission(){

        // Read and write storage permissions are checked together and requested in one system
        // prompt.
        String[] permissions = STORAGE_PERMISSIONS;
        //권한이 없을 때
        if(PermissionUtil.isPermissionNeeded(this, permissions)){

            // 권한 요청
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }else{
            // has read and write permission
            onPermissionAccepted(savedState);
        }

    }

    /**
     * Hook for subclasses, called with the onCreate Bundle either at once from checkPermission or
     * later from onRequestPermissionsResult.
     */
    protected void onPermissionAccepted(Bundle savedInstanceState){
        // no-op
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Any denied entry in grantResults leads to the dialog; requestCode is not checked, so
        // every permission result arrives here.
        if(!PermissionUtil.hasDenied(grantResults)){
            onPermissionAccepted(savedState);

        }else{

            final String msg = getString(R.string.msg_permission_desc);


            // Back and outside touches cannot dismiss the dialog, so the user must either open
            // settings or cancel, and cancel finishes this activity.
            DialogUtil.showMaterialDialog(
                new MaterialDialog.Builder(this)
                    .content(msg)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .negativeText(R.string.lbl_cancel)
                    .positiveText(R.string.lbl_check)
                    .onPositive((dialog, which) -> openAppSettings(dialog, which))
                    .onNegative((dialog, which) -> exitApp(dialog, which))
                    .build());
        }

    }

    private void openAppSettings(MaterialDialog dialog, DialogAction which){

        Intent intent = createAppSettingsIntent(this);
        // Returning from settings does not re-run the check, because onActivityResult acts only on
        // the SD-card request code.
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    private void exitApp(MaterialDialog dialog, DialogAction which){
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Configuration configuration = getResources().getConfiguration();
        startedUiMode = getUiMode(configuration);
        Logger.debug( mActivityName + ": " + "onCreateUiMode: " + createdUiMode + ", onStartUiMode: " + startedUiMode);

        // Reset so the first configuration change after each start is acted on, even if it repeats
        // the last handled value.
        lastUiMode = Configuration.UI_MODE_NIGHT_UNDEFINED ;

    }

    /**
     * UI 모드(라이트/다크)가 바뀔 때 테마 다시 설정
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int changedUiMode = getUiMode(newConfig);
        // The comparison uses the full uiMode, so a change back to the creation mode is dropped.
        if(changedUiMode == createdUiMode){

            //최초 콜은 종료
            return;
        }

        if(lastUiMode == changedUiMode){
            //한번 더 콜되는 것을 제거
            Logger.info(mActivityName + ": 두번 콜 제거");
            return;
        }

        lastUiMode = changedUiMode;
        // For example, switching the system to dark gives night bits UI_MODE_NIGHT_YES; with the
        // system-theme option on, the default night mode becomes MODE_NIGHT_YES and the activity
        // is recreated.
        int theme = getNightModeBits(newConfig);

        OptionService op = OptionService.newInstance(AbsActivity.this);
        boolean isAutoTheme = op.isSystemTheme();
        String activityName = mActivityName + ": ";
        if(isAutoTheme) {
            if (theme == Configuration.UI_MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Logger.info(activityName + "theme(system default) changedUiMode: Light");

            } else if (theme == Configuration.UI_MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Logger.info(activityName + "theme(system default) changedUiMode: Night");
            }
            Logger.info(activityName + "theme(system default) changedUiMode: " + theme);

            Logger.info(activityName + "recreated~~~~~~~");

            recreate();

        }else{

            //Fixed Theme
            Logger.info(activityName + "theme is changed in fixed theme");
            // Under a fixed app theme nothing is recreated; the static flags only record which
            // mode the system switched to, for other code to read.
            isThemeChangedInAppThemeFixed = true;
            if (theme == Configuration.UI_MODE_NIGHT_NO) {
                isThemeChangedInAppThemeValue = 1; //set as light theme
            } else if (theme == Configuration.UI_MODE_NIGHT_YES) {
                isThemeChangedInAppThemeValue = 2; //set as night theme
            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Shortcuts are refreshed every time any subclass stops.
        new ShortcutService(AbsActivity.this).updateShortcut();

    }

    /**
     * external storage 권한을 요청한다.
     */
    protected void requestExtraStoragePermission(){
        requestExtraStoragePermission(null);
    }

    /**
     * external storage (외부 SD카드) 접근을 위해
     * 사용자의 권한 부여를 연다.
     */
    protected void requestExtraStoragePermission(String filePath){

        // StorageUtil decides from the path whether SD-card access must be requested; the
        // no-argument overload passes a null path.
        boolean needRequest = StorageUtil.needSdCardPermission(mContext, filePath);

        if(!needRequest){
            //외부sd 권한을 얻으려고 시도하지 않는다.
            return;
        }

        StorageVolume volume = null;

        try {
            volume = StorageUtil.getSdCardVolume(mContext);

            if (volume != null) {
                Intent intent = null;

                // From Android 10 the volume's document tree picker is used; older versions use
                // the directory access intent, where null asks for the whole volume.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = volume.createOpenDocumentTreeIntent();
                } else {
                    intent = volume.createAccessIntent(null);
                }

                startActivityForResult(intent, PERMISSION_SC_CARD_REQUEST_CODE);
            }
        }catch (Exception e){
            // Any failure is only logged, and no request is made.
            Logger.error(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, and so are all request codes except the SD-card
        // one.
        if (resultCode != RESULT_OK) {
            return;
        }

        if(requestCode != PERMISSION_SC_CARD_REQUEST_CODE){
            return;
        }


        Uri treeUri = data.getData();

        grantUriPermission(getPackageName(), treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Only the read and write bits of the returned flags are kept before persisting, because
        // takePersistableUriPermission accepts only those; persisting keeps the tree access across
        // restarts.
        int takeFlags = data.getFlags();
        takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //매번 permission 물어보지 않도록 persist 옵션 추가
        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

    }

    /**
     * 전체 화면 설정
     * @param views
     */

    public void toggleSystemUI(@NonNull View... views){

        // mVisible decides the direction. When visible, the app bar (if this layout has one) and
        // every passed view are set to GONE before the system bars are hidden; otherwise all of
        // them are shown again.
        AppBarLayout appbar = findViewById(R.id.appbar_layout);

        if(mVisible){

            if(appbar != null) {
                appbar.setVisibility(View.GONE);
            }

            for(View view : views) {
                view.setVisibility(View.GONE);
            }

            hideSystemUI();

        }else{

            if(appbar != null){
                appbar.setVisibility(View.VISIBLE);
            }

            for(View view : views) {
                view.setVisibility(View.VISIBLE);
            }

            showSystemUI();

        }

    }

    /**
     * 전체화면 보이기
     */
    protected void showSystemUI(){

        isSystemUiHidden = false;

        // Visible
        View decorView = getWindow().getDecorView();

        int uiOptions = decorView.getSystemUiVisibility();
        // Clearing each immersive and layout flag while keeping the other current bits undoes
        // exactly what hideSystemUI added.
        uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mVisible = true;
        decorView.setSystemUiVisibility(uiOptions);

    }

    /**
     * 전체 화면 감추기
     */
    protected void hideSystemUI(){

        isSystemUiHidden = true;

        // Invisible
        View decorView = getWindow().getDecorView();

        int uiOptions = decorView.getSystemUiVisibility();
        // Sticky immersive keeps the bars hidden after a swipe shows them for a moment, and the
        // layout flags let content draw under where the bars were.
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mVisible = false;
        decorView.setSystemUiVisibility(uiOptions ) ;

    }

}
