// Replacement for RxImagePicker (com.rx.img): the headless fragment that starts the system picker
// and turns its result into a list of Image (file paths), delivered on the main thread.
package com.rx.img;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.rx.img.bean.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * 无界面的选择图片Fragment
 */
public class RxImagePickerFragment extends Fragment {
    static final String TAG = "RxImagePickerFragment";
    static final int KRequestCode = 0x5A1;

    private RxImagePicker mPicker;
    private ObservableEmitter<List<Image>> mEmitter;
    private File mCameraFile;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    void setRequest(RxImagePicker picker, ObservableEmitter<List<Image>> emitter) {
        mPicker = picker;
        mEmitter = emitter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPicker == null || mEmitter == null) {
            // 被系统重建，已没有订阅者
            removeSelf();
            return;
        }
        if (savedInstanceState == null) {
            startActivityForResult(buildIntent(requireContext()), KRequestCode);
        }
    }

    private Intent buildIntent(Context context) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !mPicker.isSingle());
        if (!mPicker.isShowCamera() || !canUseCamera(context)) {
            return pick;
        }
        try {
            File dir = new File(context.getCacheDir(), "rx_img");
            if (!dir.exists()) dir.mkdirs();
            mCameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", mCameraFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            camera.setClipData(ClipData.newRawUri("", output));
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(pick, "选择图片");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            return chooser;
        } catch (RuntimeException e) {
            mCameraFile = null;
            return pick;
        }
    }

    /**
     * 应用声明了相机权限却未获授权时，不能调用系统相机
     */
    private static boolean canUseCamera(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            boolean declared = false;
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (Manifest.permission.CAMERA.equals(p)) declared = true;
                }
            }
            return !declared || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != KRequestCode) return;
        final List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) uris.add(uri);
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else if (mCameraFile != null && mCameraFile.length() > 0) {
                uris.add(Uri.fromFile(mCameraFile));
            }
        }
        final Context context = requireContext().getApplicationContext();
        if (uris.isEmpty()) {
            deliver(new ArrayList<Image>());
            return;
        }
        if (!mPicker.isSingle() && (uris.size() < mPicker.getMin() || uris.size() > mPicker.getMax())) {
            String tip = mPicker.getMin() == mPicker.getMax()
                    ? "请选择" + mPicker.getMin() + "张图片"
                    : "请选择" + mPicker.getMin() + "-" + mPicker.getMax() + "张图片";
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
            deliver(new ArrayList<Image>());
            return;
        }
        final int count = mPicker.isSingle() ? 1 : uris.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Image> images = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    String path = toPath(context, uris.get(i), i);
                    if (path != null) images.add(new Image(path));
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(images);
                    }
                });
            }
        }, "RxImagePicker").start();
    }

    private void deliver(List<Image> images) {
        if (mEmitter != null && !mEmitter.isDisposed()) {
            mEmitter.onNext(images);
            mEmitter.onComplete();
        }
        mEmitter = null;
        removeSelf();
    }

    private void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 把选择结果的uri转成可读的文件路径：file uri直接取路径，媒体库uri取其文件，其他复制到缓存目录
     */
    static String toPath(Context context, Uri uri, int index) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String displayName = null;
        try {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (dataIndex >= 0) {
                            String data = cursor.getString(dataIndex);
                            if (data != null && new File(data).canRead()) return data;
                        }
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex >= 0) displayName = cursor.getString(nameIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        }
        String ext = ".jpg";
        if (displayName != null && displayName.lastIndexOf('.') > 0) {
            ext = displayName.substring(displayName.lastIndexOf('.'));
        } else {
            String mime = resolver.getType(uri);
            String e = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            if (e != null) ext = "." + e;
        }
        File dir = new File(context.getCacheDir(), "rx_img");
        if (!dir.exists()) dir.mkdirs();
        File out = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index + ext);
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) return null;
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
            } finally {
                in.close();
                os.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }
}
