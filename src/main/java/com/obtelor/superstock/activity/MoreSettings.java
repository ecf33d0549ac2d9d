/*
 * Settings screen with five entries sharing one click listener: a message-notification toggle kept
 * in shared preferences, a manual update check through UmengUpdateAgent, clearing the image
 * caches, opening the app's store page, and opening Feedback. The notification entry's selected
 * state mirrors isMsgStatus and is read again after each toggle. The manual check turns off the
 * agent's automatic popup and installs its own listener, which hides the progress dialog and
 * reports the outcome.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.superstock.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import me.mivador.core.android.ActivityGlobal;

/**
 * 设置界面
 * 
 */
public class MoreSettings extends Base {
    private TextView msgNotification, versionUpdate, clearCache, addPraise, feedback;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings_layout);
        setTopBack(buttonListener);
        setTopTitle(R.string.more_setting);
        msgNotification = (TextView) findViewById(R.id.set_msg_notification);
        versionUpdate = (TextView) findViewById(R.id.set_version_update);
        clearCache = (TextView) findViewById(R.id.set_clear_cache);
        addPraise = (TextView) findViewById(R.id.set_add_praise);
        feedback = (TextView) findViewById(R.id.set_feedback);
        msgNotification.setOnClickListener(buttonListener);
        versionUpdate.setOnClickListener(buttonListener);
        clearCache.setOnClickListener(buttonListener);
        addPraise.setOnClickListener(buttonListener);
        feedback.setOnClickListener(buttonListener);
        // Shows the stored flag, which counts as on until first toggled because isMsgStatus
        // defaults to true.
        msgNotification.setSelected(isMsgStatus());
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.set_msg_notification:
                    // Flips the stored flag, then reads it back so the view shows what was stored.
                    // For example, true becomes false and the entry is deselected.
                    ActivityGlobal.setSpBoolean("msg_notification", !isMsgStatus());
                    msgNotification.setSelected(isMsgStatus());
                    break;
                case R.id.set_version_update:
                    // 异步更新
                    MoreSettings.this.showProgressDialog(R.string.loading, true, null);
                    // Automatic popup is turned off so the listener decides what to show.
                    // MainActivity.initUmeng sets the agent back to automatic popup with no
                    // listener.
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            MoreSettings.this.hideProgressDialog();
                            switch (updateStatus) {
                                case 0: // has update
                                    UmengUpdateAgent.showUpdateDialog(getThis(), updateInfo);
                                    break;
                                case 1: // has no update
                                    Toast.makeText(MoreSettings.this.getThis(), "当前已是最新版本！", Toast.LENGTH_SHORT).show();
                                    break;
                                case 2: // none wifi
                                    Toast.makeText(MoreSettings.this.getThis(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3: // time out
                                    Toast.makeText(MoreSettings.this.getThis(), "超时", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    // Called after the listener is set, so the result reaches it.
                    UmengUpdateAgent.update(getThis());
                    break;
                case R.id.set_clear_cache:
                    // Clears both the memory and disk caches of imageLoader, inherited from Base.
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    MoreSettings.this.showToast("缓存清除成功！");
                    break;
                case R.id.set_add_praise:

                    try {
                        // A market: URI built from this app's package. If no app handles it,
                        // startActivity throws ActivityNotFoundException and the catch shows a
                        // toast.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the store page in its own task.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MoreSettings.this.startActivity(marketIntent);
                    } catch (Exception e) {
                        MoreSettings.this.showToast("无法打开应用市场！");
                    }

                    break;
                case R.id.set_feedback:
                    MoreSettings.this.startActivity(new Intent(MoreSettings.this, Feedback.class));
                    break;
                // The back control set up by setTopBack shares this listener.
                case R.id.top_back_view:
                    MoreSettings.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
    public boolean isMsgStatus() {
        // A missing preference counts as enabled.
        return ActivityGlobal.getSpBoolean("msg_notification", true);

    }
}
