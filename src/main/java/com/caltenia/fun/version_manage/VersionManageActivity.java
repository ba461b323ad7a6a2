/*
 * Downloads and installs the update package named by the ver_url extra. onCreate sizes the
 * status-bar spacer and hands the target file to a pool thread; download streams the response into
 * that file while posting percentages to showProgress, then calls install on the UI thread, which
 * opens the system installer and closes this screen. Any exception during the download shows a
 * toast and closes the screen instead.
 */
package com.caltenia.fun.version_manage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ThreadPoolUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载 ver_url 指向的安装包，显示进度，下载完成后打开安装界面
 */
public class VersionManageActivity extends BaseActivity {

    public static final String ARG_VER_URL = "ver_url";

    @Id
    private View paddingView;
    @Id
    private ProgressBar pbDownload;
    @Id
    private TextView tvProgress;

    @Extra(name = ARG_VER_URL)
    private String verUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_manage);
        ToolBarUtil.setToolBar(this);
        // The layout params are changed in place before the first layout pass, giving the spacer
        // the status bar's height.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        // External files dir when there is one, else the cache dir.
        File dir = getExternalFilesDir(null);
        // The same file name is used every time, so a new download overwrites the previous
        // package.
        final File apk = new File(dir != null ? dir : getCacheDir(), "update.apk");
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                download(apk);
            }
        });
    }

    /**
     * Runs on a pool thread; progress and the result go back to the UI thread.
     */
    private void download(final File apk) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(verUrl).openConnection();
            // -1 when the server sends no length; progress updates are then skipped and only
            // completion is reported.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // The multiply is done in long so large files don't overflow int: 30,000,000
                    // bytes × 100 is past the int limit. Example: 500,000 of 2,000,000 bytes gives
                    // 25.
                    showProgress(done * 100L / total);
                }
            }
            // Both streams are closed before install is posted, so the file is complete on disk
            // when the installer opens it.
            out.close();
            in.close();
            conn.disconnect();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    install(apk);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                    finish();
                }
            });
        }
    }

    private void showProgress(final long percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbDownload.setProgress((int) percent);
                tvProgress.setText(percent + "%");
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish runs after startActivity, so this screen closes behind the installer.
        finish();
    }
}
