/*
 * Hosts a WebView page and links it to native code in both directions. onCreateView configures and
 * loads the page only when a "url" argument is present. The page calls infoFromJs on the
 * AndroidWebView object, sending an action name and a JSON string that Gson parses into DataBean.
 * Each action then shows a dialog, returns the token, records photo details in static fields and
 * posts an EventBus event, or opens an external app. Replies go back as javascript: URLs posted to
 * the WebView's queue, and each is followed by an evaluation of getGreetings().
 */
package com.belsafen.tournament;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragment extends Fragment {

    /**
     * Taken from this fragment's own layout in onCreateView, and destroyed only in onDestroy,
     * after the view is gone.
     */
    private WebView mWebView;
    private static final String JS_ANDROID_NAME = "AndroidWebView";
    /**
     * Seconds since the epoch as text, set by each openCamera request; it is used both in IMG_URL
     * and in the fallback reply of onCallJSForSudiEvent.
     */
    private String mTimeStamp;
    /**
     * Static, so it is shared by every instance and by other classes; it stays null until the
     * first openCamera request.
     */
    public static String IMG_URL;
    /**
     * These three and BoardWidth hold the values from the latest openCamera request and are null
     * before one arrives.
     */
    public static String RaceSubGroupId;
    public static String RoundNumber;
    public static String BoardNumber;
    public static String BoardWidth;
    /**
     * Looked up in the host activity rather than in this fragment's layout, so the activity must
     * already contain a view with that id.
     */
    private View mInit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        Log.i("tag", "createWebView");

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_main, container, false);
        mInit = getActivity().findViewById(R.id.initial);
        mWebView = view.findViewById(R.id.wv);
        String url;
        // Without a "url" argument the WebView is never configured, and a later reloadWeb loads
        // pages with no bridge or clients attached.
        if (getArguments() != null && getArguments().getString("url") != null) {
            url = getArguments().getString("url");
            initAndLoad(url);
        }
        // Registering here and unregistering in onDestroyView limits event delivery to the time
        // the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initAndLoad(String url) {
        initWebview();
        loadWebview(url);
    }

    public void reloadWeb(String url) {
        loadWebview(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Must run before the first load so the page's scripts can find window.AndroidWebView when
     * they start.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.addJavascriptInterface(new JsInterface(getContext()), JS_ANDROID_NAME);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);


            }


            // The cast requires the host to be MainPageActivity. Both branches return true, so
            // home-site URLs are loaded explicitly with loadUrl instead of by the default
            // handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the home site gets the bridge; other links open outside the app.
                if (!((MainPageActivity) getActivity()).isHomeSiteUrl(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The check means the delayed hide is scheduled only while the overlay still
                // shows; it is hidden 800 ms after the first page finishes.
                if (mInit.getVisibility() == View.VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInit.setVisibility(View.GONE);
                        }
                    }, 800);
                }

            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                request.isForMainFrame();
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread. Data is inserted without quotes, so it
     * must already be JSON text. Without data the timestamp is quoted; for example "1234" gives {
     * "timeStmp":"1234"}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallJSForSudiEvent(CallJSForSudiEvent event) {
        event.getStatus();
        Log.i("tag", "into sendDataToJS");
        if (event.getData() != null) {
            sendDataToJs("data", event.getData());
        } else {
            sendDataToJs("timeStmp", "\"" + mTimeStamp + "\"");
        }
    }

    public void sendDataToJsSetToken(String token) {
        // The token goes inside a single-quoted JavaScript literal, so setTokenFromApp receives it
        // as a string.
        loadWebview("javascript:setTokenFromApp('" + token + "')");
        setEvaluateJavascript(mWebView);
    }

    public void sendDataToJs(String key, String data) {
        // For example, key "data" and data {"a":1} give { "data":{"a":1}}. This is passed as a
        // single-quoted literal, so the page gets text to parse, and data must contain no single
        // quote.
        String str = "{ \"" + key + "\":" + data + "}";
        Log.d("tag", str);
        loadWebview("javascript:userStateFromAndroid('" + str + "')");
        setEvaluateJavascript(mWebView);
    }

    public void sendConfirmToJs(String key, String data) {
        // Unlike sendDataToJs, the key is not quoted; "result" and "true" give {result:true}.
        String str = "{" + key + ":" + data + "}";
        loadWebview("javascript:JsConfirmFromApp('" + str + "')");
        setEvaluateJavascript(mWebView);
    }


    private void loadWebview(final String url) {
        // Posting runs loadUrl on the WebView's thread whatever thread calls it. The getGreetings
        // evaluation that callers post next sits in the same queue, so it runs afterward.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }


    private void showDialogs(final String title, final String content) {
        Log.i("tag", "showDialog");
        // The bridge calls this on its own thread; dialogs are made on the main thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The positive button only dismisses; nothing is sent back to the page.
                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    private void showConfirmDialogs(final String title, final String content) {
        Log.i("tag", "showConfirmDialogs");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The positive button reports true under "result"; the neutral button reports
                // false under "type". Both go through sendConfirmToJs.
                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "Positive", Toast.LENGTH_SHORT).show();
                                sendConfirmToJs("result", "true");
                            }
                        })
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "Nagative", Toast.LENGTH_SHORT).show();
                                sendConfirmToJs("type", "false");
                            }
                        })
                        .show();
            }
        });
    }

    public class DataBean {
        @SerializedName("imgUrl")
        private String imgUrl;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        //竞赛开始接收字段
        @SerializedName("raceId")
        private String raceId;
        @SerializedName("raceSubGroupId")
        private String raceSubGroupId;
        @SerializedName("roundNumber")
        private String roundNumber;
        @SerializedName("boardNumber")
        private String boardNumber;
        @SerializedName("groupName")
        private String groupName;
        @SerializedName("staffName")
        private String staffName;
        @SerializedName("boardWidth")
        private String boardWidth;
        @SerializedName("uri")
        private String uri;

        /**
         * imgUrl is not set here, so getImgUrl returns null for beans built with this constructor.
         */
        public DataBean(String title, String content, String raceId, String raceSubGroupId, String roundNumber,
                        String boardNumber, String groupName, String staffName, String boardWidth,
                        String uri) {
            this.title = title;
            this.content = content;
            this.raceId = raceId;
            this.raceSubGroupId = raceSubGroupId;
            this.roundNumber = roundNumber;
            this.boardNumber = boardNumber;
            this.groupName = groupName;
            this.staffName = staffName;
            this.boardWidth = boardWidth;
            this.uri = uri;
        }

        public String getRaceId() {
            return raceId;
        }

        public String getRaceSubGroupId() {
            return raceSubGroupId;
        }

        public String getRoundNumber() {
            return roundNumber;
        }

        public String getBoardNumber() {
            return boardNumber;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getBoardWidth() {
            return boardWidth;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getUri() {
            return uri;
        }
    }

    private class JsInterface {
        /**
         * The fragment's context at the time initWebview ran; it is used only for the package
         * check.
         */
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void infoFromJs(String action, String json) {
            Log.i("tag", "into interface");
            Gson gs = new Gson();
            DataBean dataBean = gs.fromJson(json, DataBean.class);
            switch (action) {
                case "alert":
                    Log.i("tag", "showDialog1");
                    showDialogs(dataBean.getTitle(), dataBean.getContent());
                    break;
                case "confirm":
                    Log.i("tag", "confirmDialog");
                    showConfirmDialogs(dataBean.getTitle(), dataBean.getContent());
                    break;
                case "getToken":
                    Log.d("tag", "getToken");
                    sendDataToJsSetToken(SharedPreferenceHelper.getToken());
                    break;
                case "openCamera":
                    Log.i("tag", "into openCamera" + dataBean);
                    //生成时间戳
                    mTimeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

                    // These fields are set before the event is posted, so they already hold this
                    // request's values when it is delivered.
                    BoardWidth = dataBean.getBoardWidth();
                    RaceSubGroupId = dataBean.getRaceSubGroupId();
                    RoundNumber = dataBean.getRoundNumber();
                    BoardNumber = dataBean.getBoardNumber();
                    BoardWidth = dataBean.getBoardWidth();
                    //生成路径名
                    IMG_URL = dataBean.getRaceId() + "/" + dataBean.getRaceSubGroupId() + "_" + dataBean.getRoundNumber()
                            + "_" + dataBean.getBoardNumber() + "_" +  mTimeStamp + ".png";

                    EventBus.getDefault().post(new OpenCameraEvent(dataBean));
                    break;
                case "closeLoading":
                    Log.i("tag", "CLOSE LOADING");
                    EventBus.getDefault().post(new CloseLoadingEvent(0));
                    break;
                case "openWindow":
                    String uri = dataBean.getUri();
                    // indexOf == 0 means the URI starts with "weixin:"; such URIs launch the
                    // package's launcher activity instead of being parsed.
                    if (uri.indexOf("weixin:") == 0) {
                        if (isWeixinAvailable(mContext)) {
                            Intent intent = new Intent();
                            ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.setAction("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            // NEW_TASK puts the launched app in its own task rather than this
                            // app's task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(component);
                            startActivity(intent);
                        } else {
                            showDialogs("无法开启微信", "无法开启微信，请确认是否有安装");
                            // This fragment subscribes to CallJSForSudiEvent, so
                            // onCallJSForSudiEvent picks this up on the main thread and forwards
                            // its data to the page.
                            EventBus.getDefault().post(new CallJSForSudiEvent(1, "closePay"));
                        }
                    } else {
                        // Any other URI opens with ACTION_VIEW; if no installed app handles it,
                        // startActivity throws ActivityNotFoundException.
                        Uri uriParse = Uri.parse(dataBean.getUri());
                        Intent i = new Intent(Intent.ACTION_VIEW, uriParse);
                        startActivity(i);
                    }
                    break;
            }
        }

    }

    /**
     * 判断手机中是否安装了微信
     *
     * @param context 上下文
     * @return true 安装 or false 未安装
     */
    private boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package linearly and returns true on the first exact name match; a
        // null list counts as not installed.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setEvaluateJavascript(final WebView webView) {
        // getToken reaches this on the bridge's thread; the WebView is called on the main thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The returned value is ignored, so getGreetings() runs only for its effects in
                // the page.
                webView.evaluateJavascript("getGreetings()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String response) {

                    }
                });
            }
        });
    }
}
