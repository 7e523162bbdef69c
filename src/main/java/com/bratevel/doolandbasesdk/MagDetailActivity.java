/*
 * Shows the detail page of one magazine issue, named by the "magId" intent extra. A background
 * AsyncTask loads the issue's metadata, fills the header and buttons, and then starts a paged grid
 * of other issues of the same brand. Each of the three AsyncTask fields holds at most one task:
 * every load method cancels the previous task before it starts, and onDestroy cancels all three.
 * Clicks lead to online reading, the article list or offline download. Online reading is fetched
 * on a thread pool and handed back through myHandler. A download either opens an already finished
 * file or fetches download data, records it in the database, queues the file and moves to the
 * local list. msb stays null until a metadata load succeeds, and while it is null, sharing, online
 * reading and downloads do nothing.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.adapter.RecommendAdapter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.InfoEntryBean;
import com.bratevel.common.bean.InfoEntrySubBean;
import com.bratevel.common.bean.MagzineBean;
import com.bratevel.common.bean.MagzineSubBean;
import com.bratevel.common.bean.OfflineMagBean;
import com.bratevel.common.bean.OfflineMagSubBean;
import com.bratevel.common.bean.OnlieMagzineBean;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.common.util.CommonBaseUtil;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.common.util.PreferencesUtil;
import com.bratevel.common.util.PublicDataUtils;
import com.bratevel.common.util.ViewToFileUtil;
import com.bratevel.common.view.HeaderGridView;
import com.bratevel.magsdk.R;
import com.bratevel.share_library.ShareChooseDialog;

import java.util.List;

/**
 * 期刊详情页面
 */
public class MagDetailActivity extends BaseActivity {

    /**
     * Activity reference used as the Context inside anonymous callbacks, where this would mean the
     * callback object.
     */
    private Activity act;
    /**
     * Id of the issue being shown; onNewIntent replaces it before reloading.
     */
    private String magId;
    private ImageView mIconIv;
    private TextView mNameTv;
    private TextView mPubDateTv;
    private TextView mDesTv;
    private TextView onlineTv;
    private TextView artcleTv;
    private TextView ybDownloadTv;
    private TextView twDownloadTv;

    private HeaderGridView mGridView;
    private RecommendAdapter mAdapter;
    /**
     * Last scroll state reported by the grid. It starts at 0, the value of SCROLL_STATE_IDLE, so
     * an idle report before any scrolling causes no refresh.
     */
    private int mScrollState = 0;
    private LoadDataManager lManager;
    private AsyncTask<Void, Void, MagzineBean> loadMagzineBeanTask;
    private AsyncTask<Void, Void, InfoEntryBean> loadInfoEntryBeanTask;
    private AsyncTask<Void, Void, OfflineMagBean> loadOfflineMagBeanTask;
    private FileDownManager fManager;
    /**
     * Flags that pick which LoadDataManager call loadInfoEntryBeanTask makes: OVERDUE fetches the
     * first page by brand id, MORE fetches a next page by URL.
     */
    private static final int OVERDUE = 0;
    private static final int MORE = 1;

    private DBHanlderDao dbDao;
    /**
     * Metadata of the shown issue; null until a load returns status 1.
     */
    private MagzineSubBean msb;
    /**
     * Latest page response of the brand list. Its nexturl decides whether load-more is possible,
     * and it is overwritten by every page result, including null ones.
     */
    private InfoEntryBean iebean;
    private View mHeadView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first created the
        // activity, and the old magId would be reloaded.
        setIntent(intent);
        magId = getIntent().getStringExtra("magId");
        loadTask(magId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        dbDao = DBHanlderDao.getInstance(act);
        lManager = LoadDataManager.getInstance(act);
        fManager = FileDownManager.getInstance();
        mAdapter = new RecommendAdapter(act);
        magId = getIntent().getStringExtra("magId");
        initView();
        loadTask(magId);

    }

    private void initView() {
        setContentView(R.layout.bratevel_activity_mag);
        mIconIv = (ImageView) findViewById(R.id.at_mag_icon_iv);
        mNameTv = (TextView) findViewById(R.id.at_mag_name_tv);
        mPubDateTv = (TextView) findViewById(R.id.at_mag_pubdate_tv);
        onlineTv = (TextView) findViewById(R.id.at_mag_online_tv);
        artcleTv = (TextView) findViewById(R.id.at_mag_article_tv);
        ybDownloadTv = (TextView) findViewById(R.id.at_mag_add_local_tv);
        twDownloadTv = (TextView) findViewById(R.id.at_tuwen_add_local_tv);
        mGridView = (HeaderGridView) findViewById(R.id.at_mag_gridview);
        initTitleLeft(0, new DoSomeThing() {

            @Override
            public void doSometh() {
                finish();
            }
        });

        initTitleMiddle(getString(R.string.mag_detail), null);
        initTitleRight("", R.drawable.bratevel_share, new DoSomeThing() {

            @Override
            public void doSometh() {
                share();
            }
        });
        // The description text sits in a header view inside the grid, so it scrolls together with
        // the recommended issues.
        mHeadView = LayoutInflater.from(act).inflate(R.layout.bratevel_at_mag_head_view, null);
        mDesTv = (TextView) mHeadView.findViewById(R.id.at_mag_des_tv);
        mGridView.addHeaderView(mHeadView);
        mGridView.setAdapter(mAdapter);
        mGridView.setIHeadGridView(new HeaderGridView.IHeadGridView() {
            public void onScrollStateChanged(int scrollState) {
                boolean isFlush = false;
                // The adapter refreshes only when scrolling comes to rest. For example, a fling
                // (2) followed by idle (0) refreshes, but idle followed by idle does not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mScrollState != scrollState) {
                    isFlush = true;
                }
                mScrollState = scrollState;
                if(isFlush){
                    mAdapter.notifyDataSetChanged();
                }
            }

            public void loadMoreData() {
                // Pages are requested only while the last response carried a next URL. That URL is
                // passed as the parameter of the MORE request.
                if (iebean != null && !TextUtils.isEmpty(iebean.nexturl))
                    loadInfoEntryBeanTask(MORE, iebean.nexturl);
            }
        });
    }

    private void share() {
        // Sharing needs the loaded title, so it does nothing until metadata has arrived.
        if (msb == null)
            return;
        String title = msb.title;
        String imagePath = ConstantUtil.getShareImgPaht();
        String weburl = "http://app.example/MobileAppDownload/down.html";
        String content = new StringBuilder("我现在正使用示例机构“示例应用”客户端看杂志:《").append(msb.title).append("》").toString();
        ShareChooseDialog scDialog = new ShareChooseDialog(this) {

            @Override
            public void choose(int index,String eventTag) {

            }
        };
        scDialog.showShareChooseDialog(weburl, imagePath, title, content);

        // The view snapshot is written to the same share image path that was just handed to the
        // dialog, 100 ms after the dialog is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 将指定view保存到指定位置
                ViewToFileUtil.viewToFlie(rootView, ConstantUtil.getShareImgPaht());
            }
        }, 100);// 这里设置延迟时间为100毫秒
    }

    private Handler handler = new Handler();

    /**
     * Dispatches by view id. The two download ids do nothing until msb is set; the article id only
     * needs magId.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.at_mag_online_tv) {
            openOnline();
        } else if (id == R.id.at_mag_add_local_tv) {
            if (msb != null) {
                loadOfflineBeanTask(msb, false);
            }
        } else if (id == R.id.at_mag_article_tv) {
            Bundle bundle = new Bundle();
            bundle.putString("magId", magId);
            OpenTargetActivityUtils.startActivity(act, bundle, ArticlesInMagActivity.class);
        } else if (id == R.id.at_tuwen_add_local_tv) {
            if (msb != null) {
                loadOfflineBeanTask(msb, true);
            }
        }
    }

    public void openOnline() {
        // Online reading is offered only when the metadata flags it with online == 1. A missing
        // msb gets the same toast.
        if (msb == null || msb.online != 1) {
            Toast.makeText(act, "本期刊不支持在线试读", Toast.LENGTH_LONG).show();

            return;
        }

        // The network call runs on the thread pool. Its result goes back to the main thread as a
        // message: what 0 for usable content, -1 when the bean is null, has status 0, or has no or
        // an empty osbLists.
        ThreadPoolExecutorUtil.doTask(new Runnable() {
            @Override
            public void run() {
                OnlieMagzineBean ob = lManager.getOnlieMagzineBean(magId);
                Message msg = myHandler.obtainMessage();
                msg.obj = ob;
                msg.what = ob == null || ob.status == 0 || ob.osbLists == null ||
                        ob.osbLists.size() == 0 ? -1 : 0;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main looper and may touch views and start activities.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The fetched bean is stored in PublicDataUtils before the reader is opened,
                    // so the reader activity can pick it up there.
                    PublicDataUtils.setOnlieMagzineBean((OnlieMagzineBean) msg.obj);
                    OpenTargetActivityUtils.openOnlineReaderActicity(act, magId);
                    break;
                case -1:
                    OnlieMagzineBean ob = (OnlieMagzineBean) msg.obj;
                    // A null bean means the fetch returned nothing, so a generic message stands in
                    // for the server's error text.
                    Toast.makeText(act, ob != null ? ob.error : "net error", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending task so that no result callback can update views after the
        // activity is destroyed.
        cancelTask();
        cancelOfflineTask();
        cancelLoadInfoEntryBeanTask();
    }

    public void cancelTask() {
        if (loadMagzineBeanTask != null) {
            loadMagzineBeanTask.cancel(true);
        }
        // The field is cleared even when no task existed, so the next load always starts from an
        // empty slot.
        loadMagzineBeanTask = null;
    }

    public void loadTask(final String magId) {
        // Cancelling first stops an older load, for example one from onCreate overtaken by
        // onNewIntent, from filling the views with another issue.
        cancelTask();
        loadMagzineBeanTask = new AsyncTask<Void, Void, MagzineBean>() {
            @Override
            protected MagzineBean doInBackground(Void... params) {
                return lManager.getMagzineBean(magId);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(MagzineBean result) {
                super.onPostExecute(result);
                hideProgress();
                if (isCancelled())
                    return;
                // Status 1 is success and status 0 shows the server error. A null result or any
                // other status is ignored without a message.
                if (result != null && result.status == 1) {
                    msb = result.msb;
                    Log.i("mg", msb.toString());
                    BitmapLoadUtil.display(mIconIv, msb.thumbnail);
                    mNameTv.setText(msb.title);
                    mPubDateTv.setText(msb.issue);
                    mDesTv.setText(msb.des);
                    if (msb.online == 1) {
                        onlineTv.setVisibility(View.VISIBLE);
                    } else {
                        onlineTv.setVisibility(View.GONE);
                    }

                    if (msb.hasArt == 1) {
                        artcleTv.setVisibility(View.VISIBLE);
                        twDownloadTv.setVisibility(View.VISIBLE);
                    } else {
                        artcleTv.setVisibility(View.GONE);
                        twDownloadTv.setVisibility(View.GONE);
                    }
                    // Both download labels are read from the offline table. The original edition
                    // is keyed by magazineId and the text-and-image edition by "tw" plus
                    // magazineId; for id "123" that key is "tw123". Only state DOWN_OVER switches
                    // a label to local reading.
                    OfflineMagSubBean offlineMagSubBean = dbDao.getOffmagzineById(msb.magazineId);
                    if (offlineMagSubBean != null && offlineMagSubBean.getState() == FileDownManager.DOWN_OVER) {
                        ybDownloadTv.setText("原版本地阅读");
                    } else{
                        ybDownloadTv.setText("原版下载");
                    }
                    OfflineMagSubBean offlineMagSubBeanTw = dbDao.getOffmagzineById("tw" + msb.magazineId);
                    if (offlineMagSubBeanTw != null && offlineMagSubBeanTw.getState() == FileDownManager.DOWN_OVER) {
                        twDownloadTv.setText("图文本地阅读");
                    } else{
                        twDownloadTv.setText("图文下载");
                    }

                    // Both download buttons become clickable again after each reload, whatever a
                    // previous download attempt left.
                    ybDownloadTv.setClickable(true);
                    twDownloadTv.setClickable(true);

                    List<InfoEntrySubBean> data = mAdapter.getData();
                    // The list is fetched only while the adapter is empty or holds another brand, so
                    // a reload from onNewIntent keeps the list already shown for the same brand.
                    if (data == null || data.isEmpty() || !msb.brandId.equals(data.get(0).brandId)) {
                        loadInfoEntryBeanTask(OVERDUE, msb.brandId);
                    }
                } else if (result != null && result.status == 0) {
                    Toast.makeText(act, result.error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The progress indicator appears before execution and is hidden in onPostExecute.
        showProgress();
        loadMagzineBeanTask.execute();
    }

    public void cancelLoadInfoEntryBeanTask() {
        if (loadInfoEntryBeanTask != null) {
            loadInfoEntryBeanTask.cancel(true);
        }
        loadInfoEntryBeanTask = null;
    }

    public void setInfoEntryBean(List<InfoEntrySubBean> isbLists) {
        mAdapter.setData(isbLists);
    }

    /**
     * flag selects the request and pm is its argument: a brand id for OVERDUE, a next URL for
     * MORE. Any other flag yields null, which also turns load-more off.
     */
    public void loadInfoEntryBeanTask(final int flag, final String pm) {
        cancelLoadInfoEntryBeanTask();
        loadInfoEntryBeanTask = new AsyncTask<Void, Void, InfoEntryBean>() {
            @Override
            protected InfoEntryBean doInBackground(Void... params) {
                InfoEntryBean result = null;
                switch (flag) {
                    case OVERDUE:
                        result = lManager.getOverdueMag(pm);
                        break;
                    case MORE:
                        result = lManager.getMoreInfoEntryBean(pm);
                        break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(InfoEntryBean result) {
                super.onPostExecute(result);
                if (isCancelled())
                    return;
                // Stored before the status check, so a failed or null page clears nexturl and the
                // changeLoadMore call below disables further paging.
                iebean = result;
                if (iebean != null && iebean.status == 1) {
                    switch (flag) {
                        case OVERDUE:
                            // OVERDUE replaces the whole list and MORE appends to it; appending
                            // the first page would show it twice.
                            setInfoEntryBean(iebean.ibLists);
                            break;
                        case MORE:
                            mAdapter.appendData(result.ibLists);
                            break;
                    }
                }
                mGridView.changeLoadMore(iebean != null && !TextUtils.isEmpty(iebean.nexturl));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        loadInfoEntryBeanTask.execute();
    }

    public void cancelOfflineTask() {
        if (loadOfflineMagBeanTask != null) {
            loadOfflineMagBeanTask.cancel(true);
        }
        loadOfflineMagBeanTask = null;
    }

    /**
     * Scans every network reported by ConnectivityManager for a connected one whose type name is
     * "WIFI". It returns false when the service or the network list is missing.
     */
    public boolean isWifiActive() {
        ConnectivityManager connectivity = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * An existing database record is handled without any network call. A new download first needs
     * a login and a device id, then a server lookup, which runs after a confirmation dialog when
     * not on WiFi.
     */
    public void loadOfflineBeanTask(final MagzineSubBean msbean, final boolean isTw) {
        cancelOfflineTask();
        // The record key tells the editions apart: the text-and-image edition gets a "tw" prefix,
        // the original edition uses the bare magazine id.
        final String id = isTw ? ("tw" + msbean.magazineId) : msbean.magazineId;
        OfflineMagSubBean ofb = dbDao.getOffmagzineById(id);
        // A finished record opens the matching reader. An unfinished one is already queued, so the
        // user is sent to the local list and this page closes.
        if (ofb != null) {
            if(ofb.getState() == FileDownManager.DOWN_OVER){
                if(isTw){
                    OpenTargetActivityUtils.openTwOfflineActivity(act,ofb.getFileId());
                }else {
                    OpenTargetActivityUtils.openReaderPdfActivity(act, ofb.getFileId(), ofb.getTitle(), ofb.getPath(),
                            ofb.getThumbnailURL());
                }
            }else {
                Toast.makeText(act, "已添加到下载列表...", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(act, LocalMagActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        }
        if (!PreferencesUtil.hasLogined(act)) {
            Toast.makeText(act, "您还未登录不能下载", Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonBaseUtil.getUdid(this) == null) {
            Toast.makeText(act, "无法获取到机器识别码...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The task is only built here. It runs further down, either right away or from the
        // dialog's confirm button.
        loadOfflineMagBeanTask = new AsyncTask<Void, Void, OfflineMagBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
                // Only the tapped edition's button is disabled, to block repeat taps while the
                // lookup runs. onCancelled or onPostExecute re-enables it.
                if (isTw)
                    twDownloadTv.setClickable(false);
                else
                    ybDownloadTv.setClickable(false);
            }

            @Override
            protected OfflineMagBean doInBackground(Void... params) {
                // Both editions use one lookup by the plain magazine id. The edition is chosen
                // later, when the path and URL are picked.
                return lManager.getOfflineMagBean(msbean.magazineId);

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (isTw)
                    twDownloadTv.setClickable(true);
                else
                    ybDownloadTv.setClickable(true);
            }

            @Override
            protected void onPostExecute(OfflineMagBean result) {
                super.onPostExecute(result);
                hideProgress();
                if (isCancelled())
                    return;
                if (result != null && result.status == 1) {
                    OfflineMagSubBean osb = result.omsbean;
                    // The server bean is filled with local fields before it is saved: the record
                    // key as file id, the brand as parent, and title plus issue as the title. For
                    // example, title "Foo" and issue "No.5" give "FooNo.5".
                    osb.setCreateDate(String.valueOf(System.currentTimeMillis()));
                    osb.setFileId(id);
                    osb.setSuperId(msbean.brandId);
                    osb.setThumbnailURL(msbean.thumbnail);
                    osb.setTitle(new StringBuilder().append(msbean.title).append(msbean.issue).toString());
                    String path = isTw ? ConstantUtil.getTwFileNamePath(osb.getFileId()) : ConstantUtil.getFileNamePath(osb.getFileId());
                    osb.setPath(path);
                    // The record is saved with state DOWN_ING before the download is queued. A
                    // later tap on either detail page therefore finds it and goes to the local
                    // list instead of starting a second download.
                    osb.setState(FileDownManager.DOWN_ING);
                    osb.setFileType(1);
                    osb.setTwRead(msbean.hasArt);
                    dbDao.saveOfflineMagSubBean(osb);
                    // The text-and-image edition downloads from getFile_tuwen and the original
                    // edition from getUrl, each to its own path chosen above.
                    String url = isTw ? osb.getFile_tuwen() : osb.getUrl();

                    FileDownLoad task = new FileDownLoad(getApplicationContext(), osb.getFileId(), url, path, true, 20);
                    fManager.addTask(task);
                    Toast.makeText(act, "已添加到下载列表...", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(act, LocalMagActivity.class);
                    startActivity(intent);
                    finish();
                } else if (result != null) {
                    String msg = result.error;
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                }
                // Runs on both success and failure, so the button never stays disabled once the
                // lookup has finished.
                if (isTw)
                    twDownloadTv.setClickable(true);
                else
                    ybDownloadTv.setClickable(true);
            }
        };
        // When not on WiFi, the user must confirm mobile-data use. Cancel only dismisses the
        // dialog; the task never runs, and the button stays clickable because onPreExecute was
        // never called.
        if (!isWifiActive()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(act).create();
            alertDialog.setTitle("提示:下载需要流量，您现在使用的是非WiFi网络，是否继续下载");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    loadOfflineMagBeanTask.execute();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            loadOfflineMagBeanTask.execute();
        }
    }
}
