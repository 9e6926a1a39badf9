package com.qq.reader.module.imgpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.widget.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The one picker a screen sets up before it picks: whether and how the picked picture is cropped
 * (the frame's style and size, the size of the saved crop), the pictures chosen, and the camera's
 * file. The gallery answers the caller's onActivityResult under REQUEST_CODE_GALLERY with the
 * picture's uri; the camera writes into getCameraFile(), shared through ImagePickerProvider.
 */
public class ImagePicker {

    public static final int REQUEST_CODE_GALLERY = 1017;

    private static ImagePicker instance;

    private boolean cropEnabled;
    private CropImageView.Style cropStyle;
    private boolean multiMode;
    private int minWidth;
    private int minHeight;
    private int width;
    private int height;
    private boolean circleCrop;
    private boolean fromCamera;
    private File cameraFile;
    private ArrayList<ImageItem> selectedItems = new ArrayList<ImageItem>();

    private ImagePicker() {
        reset();
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** back to the first settings: no crop, a rectangle frame, many pictures, nothing chosen */
    public void reset() {
        cropEnabled = false;
        cropStyle = CropImageView.Style.RECTANGLE;
        multiMode = true;
        minWidth = 0;
        minHeight = 0;
        width = 0;
        height = 0;
        circleCrop = false;
        fromCamera = false;
        selectedItems = new ArrayList<ImageItem>();
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Asks the camera for a picture into a new file of the app's pictures folder.
     */
    public void openCamera(Activity activity, int requestCode) {
        File dir = new File(activity.getExternalFilesDir(null), "camera");
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        Uri uri = ImagePickerProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** tells the gallery of a new picture */
    public static void addToGallery(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public File getCameraFile() {
        return cameraFile;
    }

    public void disableMultiSelect() {
        multiMode = false;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public CropImageView.Style getCropStyle() {
        return cropStyle;
    }

    public void setCropStyle(CropImageView.Style cropStyle) {
        this.cropStyle = cropStyle;
    }

    /** the crop frame's width on the screen, in pixels */
    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /** the saved crop's width, in pixels */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }

    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(ArrayList<ImageItem> selectedItems) {
        this.selectedItems = selectedItems == null ? new ArrayList<ImageItem>() : selectedItems;
    }
}
