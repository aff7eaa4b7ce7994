/*
 * A full-screen bottom sheet that lets the user set a text mark cell to a typed place name or a
 * nearby point of interest. When the view is created it asks for the current location fix. The
 * first successful fix stores the city and coordinates and starts a POI search. Each edit of the
 * input rebuilds the list with the typed text as its first row and starts a keyword search whose
 * results are appended. Checking a row writes the chosen text into the CellText, passes it to the
 * TextEditor set through setOnTextEditorListener, and closes the sheet.
 */
package com.lanritor.video.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanritor.video.R;
import com.lanritor.video.holder.LocationDataHolder;
import com.fh.amap.map.utils.FhAmapLocationManager;
import com.fh.amap.map.utils.MLogger;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerRadioAdapter;

import ja.burhanrashid52.photoeditor.edit.CellText;
import ja.burhanrashid52.photoeditor.edit.MarkFactory;

import java.util.ArrayList;
import java.util.List;

public class LocationEditorDialogFragment extends BaseBottomSheetDialogFragment {
    /**
     * Also used as the fragment-manager tag in show().
     */
    public static final String TAG = LocationEditorDialogFragment.class.getSimpleName();

    private InputMethodManager mInputMethodManager;

    private EditText et_input_content;

    private RecyclerView recycler_view;

    private RecyclerRadioAdapter mAdapter;
    /**
     * Row data shared by refresh(), which rebuilds it from scratch, and loadLocation(), which
     * appends to it; the whole list is handed to the adapter after every change.
     */
    List<RecyclerDataHolder> holders = new ArrayList<>();
    private CellText textCell;
    private TextEditor mTextEditor;

    String content;    // 输入的内容

    String city;          // 确定的城市
    LatLonPoint location; // 搜索的目标地址

    /**
     * Searches with the current content, city and location; before the first fix, city and
     * location may still be unset, and before any typing content is null.
     */
    private void startSearch() {
        MLogger.d("搜索附近，开始");
        FhAmapLocationManager amapLocationManager = FhAmapLocationManager.getInstance(getActivity());
        // The keyword is captured so a late result can be checked against the input at the time it
        // arrives. Example: a search for "caf" that returns after the user typed "cafe" fails the
        // check and is dropped. A search started from a location fix before any typing has null on
        // both sides and is kept.
        final String keyword = content;
        amapLocationManager.startSearch(content, city, location, new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                MLogger.d("搜索附近:" + i);
                MLogger.d(poiResult);
                // 1000 表示搜索成功；输入已变的旧搜索结果不再加入
                if (i == 1000 && TextUtils.equals(keyword, content)) {
                    loadLocation(poiResult.getPois());
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                MLogger.d("搜索附近 i:" + i);
                MLogger.d(poiItem);
            }
        });
    }

    public void onLocationChanged(AMapLocation locInfo) {
        // Only the first usable fix is taken: once city holds a code, later fixes are ignored,
        // while an empty city code lets the next fix try again.
        if (TextUtils.isEmpty(city)) {
            if (locInfo != null && locInfo.getErrorCode() == com.amap.api.location.AMapLocation.LOCATION_SUCCESS) {
                location = new LatLonPoint(locInfo.getLatitude(), locInfo.getLongitude());
                city = locInfo.getCityCode();

                startSearch();
            }
        }
    }

    /**
     * 显示位置编辑器
     */
    public static LocationEditorDialogFragment show(@NonNull AppCompatActivity activity) {
        // Starts from a fresh text cell from the factory, for a new location mark rather than an
        // edit.
        CellText cell = (CellText) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXT);
        return show(activity, cell);
    }

    /**
     * 显示位置编辑器
     *
     * @param cell     设置初始化的cell，以便于对已存在的文本图层进行修改
     */
    public static LocationEditorDialogFragment show(@NonNull AppCompatActivity activity, @NonNull CellText cell) {
        Bundle args = new Bundle();
        // The cell travels through the arguments bundle so onViewCreated can read it back under
        // the same key.
        args.putSerializable("extra_mark_cell", cell);
        LocationEditorDialogFragment fragment = new LocationEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_location, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FhAmapLocationManager mgr = FhAmapLocationManager.getInstance(getActivity());
        // A successful fix flows into onLocationChanged, which may start the first search.
        mgr.queryCurrentLocation(new FhAmapLocationManager.OnResultCallBack() {
            @Override
            public void onSucceed(AMapLocation locInfo) {
                if (locInfo != null && locInfo.getErrorCode() == com.amap.api.location.AMapLocation.LOCATION_SUCCESS) {
                    onLocationChanged(locInfo);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // 12 表示定位服务未开启
                if (code == 12) {
                    Toast.makeText(getContext(), "请在设置中打开定位服务开关", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        et_input_content = view.findViewById(R.id.et_input_content);
        recycler_view = view.findViewById(R.id.recycler_view);

        TextView pub_title_title = view.findViewById(R.id.pub_title_title);
        pub_title_title.setText("位置");

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        Bundle arguments = getArguments();
        // Relies on the fragment having been created through show(), which is what stores this
        // argument.
        textCell = (CellText) arguments.getSerializable("extra_mark_cell");

        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view.setHasFixedSize(true);

        mAdapter = new RecyclerRadioAdapter(getContext());
        recycler_view.setAdapter(mAdapter);

        view.findViewById(R.id.pub_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the button's window token before closing, so it does
                // not stay open over the host screen.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();
            }
        });

        et_input_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // refresh() runs first so content already holds the new text when startSearch()
                // captures it as the keyword.
                refresh();
                startSearch();
            }
        });
    }

    /**
     * Rebuilds the list with only the typed row: for input "Park" that row has the title Park and
     * a snippet offering it as the location. Clearing the input leaves the list empty. location
     * may still be null here if no fix has arrived.
     */
    private void refresh() {
        content = et_input_content.getText().toString();

        holders.clear();
        if (!TextUtils.isEmpty(content)) {
            PoiItem item = new PoiItem("", location, content, "将\"" + content + "\"作为位置");
            holders.add(createHolder(item));
        }
        mAdapter.setDataHolders(holders);
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }

    protected void loadLocation(List<PoiItem> items) {
        // This appends without clearing, so results land after whatever refresh() left. A search
        // started from a location fix alone adds to the current rows. A search for an input that
        // has since changed never gets here.
        for (PoiItem item : items) {
            holders.add(createHolder(item));
        }
        mAdapter.setDataHolders(holders);
    }

    /**
     * Every row, typed or found, gets the same callbacks: a click moves the radio selection, and a
     * check commits that row.
     */
    private RecyclerDataHolder createHolder(PoiItem item) {
        LocationDataHolder holder = new LocationDataHolder(item);
        holder.setItemCallBack(new RecycleItemCallBack<PoiItem>() {
            @Override
            public void onItemClick(int position, PoiItem poiItem, int eventId) {
                mAdapter.selectPosition(position);
            }

            @Override
            public void onItemCheck(int position, PoiItem poiItem, boolean isChecked) {
                // Row 0 is the typed row only while the input is non-empty, and then the typed
                // text is used as is. Otherwise the row's POI title is used; with an empty input,
                // for example, row 0 is the first search result.
                if (position == 0 && !TextUtils.isEmpty(content)) {
                    textCell.setContent(content);
                } else {
                    textCell.setContent(poiItem.getTitle());
                }
                if (mTextEditor != null) {
                    mTextEditor.onDone(textCell);
                }
                // Dismissing ends in onDismiss, so the listener sees onDone before onDismiss.
                dismiss();
            }
        });
        return holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mTextEditor != null) {
            mTextEditor.onDismiss();
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Receives the finished cell; the onDismiss call made when the sheet closes comes from the
     * inherited listener.
     */
    public interface TextEditor extends BaseBottomSheetDialogFragment.BottomDialogHideListener {
        /**
         * 保存编辑内容，并执行生成文本图层操作
         *
         * @param cell cell中保存着本次编辑的文本相关信息
         */
        void onDone(CellText cell);
    }
}
