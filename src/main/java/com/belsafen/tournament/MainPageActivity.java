/*
 * Keeps the home WebFragment in fl_container through managementFragment, which hides the fragment
 * named by mLastFragmentTag before it adds or shows the next one. A VIEW intent may replace the
 * home URL, but only with an http or https URL that has the same authority. Permissions are
 * requested at start and checked again when the answer arrives. The activity is subscribed to
 * EventBus only between onStart and onStop, so it does not receive events posted while it is
 * stopped; camera requests become a JSON extra for CameraActivity.
 */
package com.belsafen.tournament;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belsafen.tournament.camera.CameraActivity;
import com.belsafen.tournament.utility.FragmentUtility;
import com.belsafen.tournament.utility.NetworkUtility;
import com.belsafen.tournament.utility.PermissionUtility;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the web fragment in fl_container. It overlays an offline fragment on NetworkEvent and
 * opens the camera on OpenCameraEvent.
 */
public class MainPageActivity extends AppCompatActivity {

    private LoadingFragment initialFragment = new LoadingFragment();

    /**
     * Tag of the fragment last shown by managementFragment, empty until the first call. The
     * offline fragment is shown elsewhere and is never recorded here.
     */
    private String mLastFragmentTag = "";
    private WebFragment fragment_home = new WebFragment();



    /**
     * Entry i receives urls[i] as its arguments in onCreate, so urls needs at least as many
     * entries as this list.
     */
    private ArrayList<WebFragment> myFragments = new ArrayList<>();


    private OfflineFragment offlineFragment = new OfflineFragment();


    private View gameMenu;
    private View practiceMenu;
    private View mPlayerMenu;
    private View mCertMenu;




    /**
     * The same set is passed when asking and when the answer is checked, so both steps judge the
     * same permissions.
     */
    final String[] mPermissions = {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"

    };




    private String mBoardNumber;
    private String mRoundNumber;
    private String mRaceSubGroupId;
    private String mRaceId;




    private static final int PERMISSION_REQUEST_CODE = 5555;

    private View mLinear1;
    private View mLinear2;
    private View mLinear3;
    private View mGameToday;
    private View mGameCollection;
    private View mGameAll;
    private View mPracticeExam;


    private View mPracticePractice;


    private View mPlayerList;
    private View mPlayerAdd;


    private View mCert_score;
    private View mCert_apply;


    /**
     * urls[0] is the home page; gotoWeb may replace it, and isHomeSiteUrl compares against
     * whatever it holds at the time.
     */
    private String[] urls = {
            "http://app.belsafen.org.cn.s3-website.cn-north-1.amazonaws.com.cn/",};









    /**
     * Task given to PermissionUtility for the granted case; it only writes a log line.
     */
    private PermissionUtility.TaskNeedPermissions mPermissionsTask = new PermissionUtility.TaskNeedPermissions() {
        @Override
        public void run() {
            Log.i("TTT","已取得權限");
        }
    };



    /**
     * Task for the case without permissions; it shows a long toast and does not ask again.
     */
    private PermissionUtility.TaskWithoutPermissions mNoPermissionsTask = new PermissionUtility.TaskWithoutPermissions() {
        @Override
        public void run() {

            Toast.makeText(MainPageActivity.this,"請允許所有權限",Toast.LENGTH_LONG).show();

        }
    };


    // fragmentManagement
    private void managementFragment(Fragment fragment, String tag) {
        // 隱藏 上一個 fragment
        hideLastFragment();
        // 如果有拿到 fragment 
        if( fragment != null){
            // 添加 或者 顯示 新要顯示的 fragment
            FragmentUtility.addOrShowFragment(this, R.id.fl_container, fragment, tag);
            // 記錄這一個 fragment 的 tag
            mLastFragmentTag = tag;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        saveData();
        Log.d("onCreate","onCreate!!!!");
        // Must fill myFragments before the loop below, which otherwise sets no arguments.
        addFragmentToArray();

        for (int i = 0; i < myFragments.size(); i++) {
            myFragments.get(i).setArguments(getBundle(urls[i]));

        }

        // Arguments are set before the fragment is first added here; handleIntent may then replace
        // them for a deep link.
        managementFragment(fragment_home,"fragment_home");
        handleIntent();
        Intent it = getIntent();
        it.getAction();
        it.getData();
        // Asked last, after the home fragment is shown; the answer arrives in
        // onRequestPermissionsResult.
        askPermissionsTask();


    }

    /**
     * Both scheme branches read the url query parameter and call gotoWeb in the same way. A
     * missing parameter yields null, which isHomeSiteUrl rejects, and intents without ACTION_VIEW
     * or data are ignored.
     */
    private void handleIntent() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                if (uri.getScheme() != null && uri.getScheme().equals("com.belsafen.tournament")) {
                    {
                        String url = uri.getQueryParameter("url");
                        Log.i("ddd", "url1 "+url);
                        gotoWeb(url);
                    }

                } else {
                    {
                        String url = uri.getQueryParameter("url");
                        Log.i("ddd", "url2 "+url);
                        gotoWeb(url);
                    }
                }
            }
        }
    }

    private void gotoWeb(String url) {
        if (!isHomeSiteUrl(url)) {
            return;
        }
        // Only URLs with the home authority pass, so replacing urls[0] never changes the authority
        // that later checks compare against.
        urls[0] = url;
        // Only the first fragment is updated, and it is the home fragment already in the
        // container.
        myFragments.get(0).setArguments(getBundle(urls[0]));
        Log.i("ddd", urls.toString());
    }

    /**
     * Compares the encoded authority ignoring case, so user info and port count: a link whose
     * authority adds a port or user info is refused even if the host matches. Paths and queries
     * are not checked, and any scheme other than http or https is refused.
     */
    boolean isHomeSiteUrl(String url) {
        if (url == null || urls[0] == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri home = Uri.parse(urls[0]);
        String scheme = target.getScheme();
        String authority = target.getEncodedAuthority();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && authority != null
                && authority.equalsIgnoreCase(home.getEncodedAuthority());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume","onResume!!!!!");
        // Runs on every resume, including the first one after onCreate, where hideLastFragment
        // hides fragment_home and it is then shown again. Any fragment opened through clickPop is
        // replaced by the home one. The offline fragment is untouched because its tag is never in
        // mLastFragmentTag.
        managementFragment(fragment_home,"fragment_home");
    }
    /**
     * The URL doubles as the fragment tag, so the same URL reuses one fragment. The empty string
     * sends onOffPop to its default branch, which closes all four menus.
     */
    private void clickPop(WebFragment webFragment, String url){
        managementFragment(webFragment,url);
        onOffPop("");
    }


    // Toggle the given popup menu and hide the others
    private void onOffPop(String menu){
        // Each case needs all four menu views to be set. Example: pressing gameMenu while it is
        // visible makes it GONE, and pressing it again shows it; the other three are closed either
        // way.
        switch (menu){
            case "gameMenu":
                gameMenu.setVisibility(gameMenu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                practiceMenu.setVisibility(View.GONE);
                mPlayerMenu.setVisibility(View.GONE);
                mCertMenu.setVisibility(View.GONE);

                break;
            case "practiceMenu":
                practiceMenu.setVisibility(practiceMenu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                gameMenu.setVisibility(View.GONE);
                mPlayerMenu.setVisibility(View.GONE);
                mCertMenu.setVisibility(View.GONE);

                break;
            case "mPlayerMenu":
                mPlayerMenu.setVisibility(mPlayerMenu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                gameMenu.setVisibility(View.GONE);
                practiceMenu.setVisibility(View.GONE);
                mCertMenu.setVisibility(View.GONE);
                break;
            case "mCertMenu":
                mCertMenu.setVisibility(mCertMenu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                gameMenu.setVisibility(View.GONE);
                practiceMenu.setVisibility(View.GONE);
                mPlayerMenu.setVisibility(View.GONE);

                break;
            default:
                gameMenu.setVisibility(View.GONE);
                practiceMenu.setVisibility(View.GONE);
                mPlayerMenu.setVisibility(View.GONE);
                mCertMenu.setVisibility(View.GONE);

        }
    }


    // Manage BottomNavigationView and Toolbar
    private void managementToolbar(BottomNavigationView bottomNavigationView,BottomNavigationView toolbar,boolean isNavbar ){
        // Both views always get the same visibility.
        bottomNavigationView.setVisibility(isNavbar ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(isNavbar ? View.VISIBLE : View.GONE);
    }


    public void goToMainActivity() {
        Intent go = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("string","字串");
        bundle.putInt("int", 99);
        go.putExtras(bundle);
        // MainActivity sets its result in onCreate, so the returned intent carries the MAString
        // extra that onActivityResult logs.
        startActivityForResult(go,100);
    }


    private void addFragmentToArray(){
        myFragments.add(fragment_home);
    }


    private void showDialogs(String msg, String content){
        // The empty listener keeps the default behaviour, so the positive button just dismisses
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle(msg)
                .setMessage(content)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                }).show();
    }

    private Bundle getBundle(String url){
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        return bundle;
    }



    private void hideLastFragment(){
        // On the first call nothing has been shown yet, so the empty tag skips the hide.
        if( !mLastFragmentTag.isEmpty()) {
            FragmentUtility.hideFragment(this, mLastFragmentTag);
        }
    }



    private void askPermissionsTask(){
        PermissionUtility.doWithPermissionsOrAsk(this, mPermissions ,PERMISSION_REQUEST_CODE, mPermissionsTask);
    }






    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes only reach the superclass. For this one, both tasks are passed so
        // that PermissionUtility can run the granted task or the refused one.
        if( requestCode == PERMISSION_REQUEST_CODE ){
            PermissionUtility.doWithPermissions(this, mPermissions, mPermissionsTask, mNoPermissionsTask);
        }

    }

    private void saveData(){
        // Only logs the stored token; nothing is written.
        Log.i("myLog", "get "+SharedPreferenceHelper.getToken());

    }



    public boolean haveInternet()
    {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes first; a true result needs the network to be both connected and available.
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info == null || !info.isConnected())
        {
            result = false;
        }
        else
        {
            if (!info.isAvailable())
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }

        return result;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the calls paired, since
        // EventBus throws when the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }


    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }







    // -1: no network, 0 and 1: connected
    @Subscribe(threadMode =    ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent event) {
        // ThreadMode.MAIN delivers on the main thread, so the fragment transactions are allowed
        // even when the event was posted from a background thread. The offline fragment is added
        // over the current one without hiding it or changing mLastFragmentTag, and unknown
        // statuses are ignored.
        switch (event.getStatus()){
            case NetworkUtility.NETWORK_NONE:
                FragmentUtility.addOrShowFragment(this, R.id.fl_container, offlineFragment, "offlineFragment");
                break;

            case NetworkUtility.NETWORK_MOBILE:
            case NetworkUtility.NETWORK_WIFI:
                FragmentUtility.hideFragment(this,"offlineFragment");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCamera(OpenCameraEvent event){
        gotoCameraPage(event.getDataBean());
    }

    // 前往照相介面
    private void gotoCameraPage(WebFragment.DataBean dataBean){

        // The bean is sent as a Gson JSON string under the data key, so CameraActivity has to
        // parse it back. Example: round number 3 gives the title 第3轮.
        Intent intent = new Intent(MainPageActivity.this, CameraActivity.class);
        CameraBean cameraBean = new CameraBean();
        cameraBean.setTitle("第"+dataBean.getRoundNumber()+"轮");
        cameraBean.setUmpire(dataBean.getStaffName());
        cameraBean.setGroup(dataBean.getGroupName());
        // set data
        String data = new Gson().toJson(cameraBean);
        intent.putExtra("data", data);
        startActivity(intent);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // goToMainActivity and MainActivity.goToMainPageActivity both use request code 100. Here
        // requestCode and resultCode are not checked.
        if (data != null && data.getExtras() != null) {
            // data is null when the started activity finishes without setting a result, so this
            // check must come before the extras are read.
            Log.i("test", "===========" + data.getExtras().getString("MAString"));
        }
    }

}
