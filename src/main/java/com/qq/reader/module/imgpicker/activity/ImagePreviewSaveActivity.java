/*
 * Shows a swipeable full-screen image preview. Tapping the save button or an image copies the
 * visible image into the app's download folder. onCreate stores the current page's ImageItem in
 * the button's tag, and a page listener keeps that tag up to date, so onClick reads the item from
 * the tag rather than from an index. saveImage fetches and copies on a TaskScheduler worker, then
 * posts the result toast back to the main looper. Confirming ends the screen with the current
 * position as its result, and start builds the intent that opens it for a result.
 */
package com.qq.reader.module.imgpicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CirclePageIndicator;
import com.qq.reader.view.CustomToast;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览，点击保存，返回preview界面，正常返回的话，返回picker界面
 */
public class ImagePreviewSaveActivity extends ImagePreviewBaseActivity
        implements View.OnClickListener
{

    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing when the base onCreate returns, all setup here is
        // skipped, so no views are wired up for a closing screen.
        if (!isFinishing())
        {
            saveButton = (TextView) findViewById(R.id.btn_ok);
            saveButton.setOnClickListener(this);
            saveButton.setText(R.string.save);
            countView.setVisibility(View.GONE);
            // The button is tagged only when currentPosition is a valid index. With an empty list
            // or an out-of-range start, the tag stays unset and onClick saves nothing.
            if (imageItems.size() > currentPosition && currentPosition >= 0)
                saveButton.setTag(R.string.obj_tag, imageItems.get(currentPosition));
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    super.onPageSelected(position);
                    // Re-tagging on every page change is what makes the save button act on the
                    // visible image. The count text is kept current even though the count view is
                    // hidden.
                    saveButton.setTag(R.string.obj_tag, imageItems.get(position));
                    currentPosition = position;
                    countView.setText(getString(R.string.ip_preview_image_count,
                            currentPosition + 1, imageItems.size()));
                }
            });
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupIndicator()
    {
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.vp_indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setRadius(getResources().getDimensionPixelSize(R.dimen.common_dp_3));
        // Binding at currentPosition makes the highlighted dot match the first page shown.
        indicator.setViewPager(viewPager, currentPosition);
        indicatorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onImageItemClick(View v, ImageItem item)
    {
        saveImage(item);
    }

    /**
     * 保存图片 图片来源imageItem： 网络（http） 本地 文件系统
     */
    protected void saveImage(ImageItem imageItem)
    {
        // This toast appears before the task is queued, so it shows even when the save later
        // fails.
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "保存中，请稍候...", Toast.LENGTH_SHORT)
                .show();

        TaskScheduler.getInstance().submit(new ReaderNetTask()
        {
            @Override
            public void run()
            {
                super.run();
                // Glide's get() below blocks until the file is ready, so this body has to run on
                // the worker. The handler carries each outcome back to the main thread for its
                // toast.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the cached
                // file is the full image whether imageItem.path is a URL or a local file. A
                // failure in the fetch, the folder creation or the copy all land in the catch.
                try
                {
                    //获取图片
                    File file = (File) Glide.with(
                            ReaderApplication.getApplicationImp())
                            .load(imageItem.path).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    File saveDir = new File(AppConfig.DOWNLOAD_DIR + "pic/");
                    final String savePath = ImagePreviewSaveActivity.this.getString(R.string.img_save_path);
                    if (!saveDir.exists())
                        saveDir.mkdirs();
                    // The millisecond timestamp in the name (image<millis>.jpg) stops repeated
                    // saves from overwriting each other.
                    File destFile = new File(saveDir,
                            "image" + System.currentTimeMillis() + ".jpg");
                    DisplayUtils.copyFile(file, destFile);

                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            CustomToast.makeToast(
                                    ReaderApplication.getApplicationImp(),
                                    ImagePreviewSaveActivity.this.getString(R.string.img_save_success) + savePath,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                    ImagePreviewSaveActivity.this.getString(R.string.img_save_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConfirm()
    {
        finishWithResult();
    }

    private void finishWithResult()
    {
        Intent intent = new Intent();
        // The caller gets back the page the user was last on, under the same key that start uses
        // for the first page.
        intent.putExtra("selected_image_position", currentPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_ok:
                // The tag holds the ImageItem of the last selected page. A missing tag fails the
                // instanceof check, so nothing is saved or counted.
                Object obj = v.getTag(R.string.obj_tag);
                if (obj instanceof ImageItem)
                {
                    saveImage((ImageItem) obj);
                    RDM.stat("event_Z303", null, ReaderApplication.getApplicationImp());
                }
                break;
            default:
                break;
        }
        // Click statistics are reported for every click, not only for the save button.
        StatProxy.onClick(v);
    }

    public static void start(Activity activity, int requestCode, int currentPosition,
            ArrayList<ImageItem> imageItems)
    {
        // Started for a result, so the caller receives the final position through
        // finishWithResult.
        Intent intent = new Intent(activity, ImagePreviewSaveActivity.class);
        intent.putExtra("selected_image_position", currentPosition);
        intent.putExtra("extra_image_items", imageItems);
        intent.putExtra("extra_from_items", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
