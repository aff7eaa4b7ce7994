package com.lanritor.video.image;

import static org.junit.Assert.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.lanritor.video.activity.ImageWaterMarkAddActivity;
import com.lanritor.video.host.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpI8Test {
    @Test
    public void wxb() throws Exception {
        AppHost.startServer();
        Bitmap src = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888); src.eraseColor(Color.GRAY);
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "w.png");
        try (FileOutputStream os = new FileOutputStream(in)) { src.compress(Bitmap.CompressFormat.PNG, 100, os); }
        ImageWaterMarkAddActivity act = AppHost.launch(ImageWaterMarkAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageWaterMarkAddActivity.class).putExtra("source_file_Path", in.getPath()));
        View save = act.findViewById(com.lanritor.video.R.id.tv_title_action);
        for (int i = 0; i < 50 && save.getVisibility() != View.VISIBLE; i++) AppHost.idle(50);
        act.findViewById(com.lanritor.video.R.id.tv_add_wxb).performClick();
        AppHost.idle(3500);
        ViewGroup container = act.findViewById(com.lanritor.video.R.id.fl_mark_container);
        View cell = container.getChildAt(container.getChildCount() - 1);
        AppHost.screenshot(act, "wxb");
        long t = SystemClock.uptimeMillis();
        float x0 = cell.getX();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 30, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 90, 30, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 30, 0));
        AppHost.idle();
        System.out.println("I8 moved " + x0 + " -> " + cell.getX());
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t+200, MotionEvent.ACTION_DOWN, 30, 30, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 30, 30, 0));
        AppHost.idle();
        Fragment f = act.getSupportFragmentManager().findFragmentByTag("CellWxEditorDialogFragment");
        assertNotNull(f);
        AppHost.screenshot(act, "wxbedit");
        RecyclerView rows = f.getView().findViewById(com.lanritor.video.R.id.rv_wx_item_edit);
        rows.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 400, rows.getMeasuredHeight());
        android.widget.EditText e = rows.getChildAt(3).findViewById(com.lanritor.video.R.id.et_cell_row_content);
        e.setText("备注：测试");
        ((DialogFragment) f).dismiss();
        AppHost.idle();
        String info = com.thl.waterframe.config.PreferenceConfig.getKeyValue("CellWXB_Info", String.class);
        System.out.println("I8 saved info: " + info + " loc=" + com.thl.waterframe.config.AppConfig.locationStr + " weather=" + com.thl.waterframe.config.AppConfig.weatherStr);
        act.findViewById(com.lanritor.video.R.id.tv_add_location).performClick();
        AppHost.idle(500);
        Fragment loc = act.getSupportFragmentManager().findFragmentByTag("LocationEditorDialogFragment");
        AppHost.screenshot(act, "loc");
        int before = container.getChildCount();
        ((android.widget.EditText) loc.getView().findViewById(com.lanritor.video.R.id.et_input_content)).setText("公园");
        AppHost.idle(500);
        RecyclerView list = loc.getView().findViewById(com.lanritor.video.R.id.recycler_view);
        AppHost.screenshot(act, "locsearch");
        System.out.println("I8 location rows " + list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        AppHost.idle(300);
        System.out.println("I8 cells " + before + " -> " + container.getChildCount());
        AppHost.screenshot(act, "after");
    }
}
