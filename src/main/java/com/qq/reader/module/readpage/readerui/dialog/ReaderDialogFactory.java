/*
 * Maps a numeric dialog id to a dialog made with the app's AlertDialog builder. Each case sets an
 * icon and a title, and some also set a message, a custom view or non-cancelable flags. The
 * optional Bundle is read only by ids 304/305, which pass it to KapaiShelfViewFactory, and 321,
 * which reads a book name. Several ids produce identical dialogs. The builder stays local to each
 * call, and only the dialog it creates is returned.
 */
package com.qq.reader.module.readpage.readerui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.view.AlertDialog;

/**
 * 阅读页各种类型dialog
 */
public class ReaderDialogFactory {

    // 按 dialogId 创建对应的提示框，未知的 id 返回 null
    public static Dialog create(Context context, int dialogId, Bundle bundle) {
        Dialog dialog = null;
        // The builder is reassigned in every case and is used only to create that case's dialog.
        AlertDialog.AlertDialogBuilder builder = null;
        switch (dialogId) {
            // Ids 100, 606, 609, 607, 608 and 610 all build the same dialog: app icon, tip title
            // and no message from this method.
            case 100:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.history_dialog_tip);
                dialog = builder.create();
                break;
            // 300 sets only the VIP title, while 301 adds a login-needed message to that same
            // title.
            case 300:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_vip);
                dialog = builder.create();
                break;
            case 301:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_vip).setMessage(R.string.dialog_online_need_login_vip);
                dialog = builder.create();
                break;
            case 302:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_drm);
                dialog = builder.create();
                break;
            // 303, 500 and 501 produce identical dialogs with the read-failed title and no
            // message; 600 uses the same title with a message.
            case 303:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_readfailed_title);
                dialog = builder.create();
                break;
            // 304 and 305 share one body; the braces give kapaiView its own scope inside the
            // switch.
            case 304:
            case 305: {
                // applyDefaults() is called here and in cases 321, 605, 909, 911 and 912; every
                // other case skips it.
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.history_dialog_tip).applyDefaults();
                // Type 1 is the only type the shelf view factory builds. The bundle is passed
                // through unchanged, so its getBookKapaiInfo and kapaiUrl keys decide whether the
                // cover image appears.
                View kapaiView = KapaiShelfViewFactory.createShelfView(context, 1, bundle);
                // When the factory returns null, setView is skipped and the dialog keeps only its
                // icon and title.
                if (kapaiView != null) {
                    builder.setView(kapaiView);
                }
                dialog = builder.create();
                break;
            }
            // 306 and 604 build the same not-logged-in dialog.
            case 306:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_identify_no_login_title).setMessage(R.string.dialog_identify_no_login_msg);
                dialog = builder.create();
                break;
            case 307:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_drm_font_download_title)
                        .setMessage(R.string.dialog_drm_font_download_text);
                dialog = builder.create();
                break;
            case 308:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_shut_down_autopay)
                        .setMessage(R.string.dialog_shut_down_notify);
                dialog = builder.create();
                break;
            case 320:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.download_skin_title);
                dialog = builder.create();
                break;
            // The message starts as the fixed shelf prompt. A non-null bundle puts a first line
            // before it, holding the bundle's name value in title brackets and ending in a
            // newline. For example, a name of Foo gives the bracketed Foo on line one and the
            // prompt on line two.
            case 321: {
                String msg = "加入书架，下次找书更方便";
                if (bundle != null) {
                    msg = "刚刚在读的《" + bundle.getString("name") + "》\n" + "加入书架，下次找书更方便";
                }
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.history_dialog_tip)
                        .setMessage(msg).applyDefaults();
                dialog = builder.create();
            }
            // This break sits outside the braces but still ends case 321, so control does not fall
            // through into 400.
            break;
            case 400: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_change_title).setMessage(R.string.dialog_change_str);
                dialog = builder.create();
                break;
            }
            case 500:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_readfailed_title);
                dialog = builder.create();
                break;
            case 501:
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_readfailed_title);
                dialog = builder.create();
                break;
            case 600: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_readfailed_title)
                        .setMessage(R.string.dialog_identify_common_error);
                dialog = builder.create();
                break;
            }
            case 601: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_identify_net_error_title)
                        .setMessage(R.string.dialog_identify_net_error_msg);
                dialog = builder.create();
                break;
            }
            case 602: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_identify_imei_full_title)
                        .setMessage(R.string.dialog_identify_imei_full_msg);
                dialog = builder.create();
                break;
            }
            case 603: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_identify_imei_uin_no_buy_title)
                        .setMessage(R.string.dialog_identify_imei_uin_no_buy_msg);
                dialog = builder.create();
                break;
            }
            case 604: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_identify_no_login_title)
                        .setMessage(R.string.dialog_identify_no_login_msg);
                dialog = builder.create();
                break;
            }
            case 605: {
                // 605 is the only case that passes a literal title string instead of a resource
                // id.
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("同步").applyDefaults();
                dialog = builder.create();
                break;
            }
            case 606:
            case 609: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.history_dialog_tip);
                dialog = builder.create();
                break;
            }
            case 607: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.history_dialog_tip);
                dialog = builder.create();
                break;
            }
            case 608: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.history_dialog_tip);
                dialog = builder.create();
                break;
            }
            case 611: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.dialog_shortcut_title)
                        .setMessage(R.string.net_switch_note);
                dialog = builder.create();
                break;
            }
            case 610: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.history_dialog_tip);
                dialog = builder.create();
                break;
            }
            // 612 and 910 build the same chapter-changed dialog under different ids.
            case 612: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.dialog_shortcut_title)
                        .setMessage(R.string.chapter_has_changed);
                dialog = builder.create();
                // Both flags are cleared, so neither an outside tap nor the back key closes the
                // dialog; it stays until code or its own controls dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                break;
            }
            case 910: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.dialog_shortcut_title)
                        .setMessage(R.string.chapter_has_changed);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                break;
            }
            // 802 reuses the generic tip title with a chapter-load-failed message.
            case 802: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.history_dialog_tip).setMessage(R
                        .string.chapter_load_failed);
                dialog = builder.create();
                break;
            }
            case 911: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.booklist_recommit_dialog_title)
                        .setMessage(R.string.booklist_recommit_dialog_msg).applyDefaults();
                dialog = builder.create();
                break;
            }
            // 909 and 912 pass literal message strings with an embedded newline, so each message
            // shows on two lines.
            case 909: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.history_dialog_tip)
                        .setMessage("不再接收世界消息\n在阅读页设置-更多里可重新开启").applyDefaults();
                dialog = builder.create();
                break;
            }
            case 912: {
                builder = new AlertDialog.AlertDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.history_dialog_tip)
                        .setMessage("广告版，可在线免费读整本\n暂不支持上下翻页，将切换成仿真翻页").applyDefaults();
                dialog = builder.create();
                break;
            }
        }

        // A null result means the id matched no case, since the switch has no default branch.
        return dialog;
    }


}
