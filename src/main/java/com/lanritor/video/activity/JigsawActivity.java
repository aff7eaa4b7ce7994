/*
 * Builds a photo collage from an SVG template: each rect, polygon or first path subpath becomes a
 * polygon cell, and the selected images fill the cells in order with a crop-to-cover fit. initData
 * reads and parses the SVG on the UI thread and hands the template to JigsawView. It then decodes
 * the images on a background thread and posts the bitmaps back, guarded by mDestroyed. JigsawView
 * keeps a per-cell image index and a pan offset in template units; taps swap images between cells,
 * and drags pan an image inside its cell, clamped by coverRect. Saving renders the same drawing at
 * a fixed long side and passes it to EditResultPreviewActivity.
 */
package com.lanritor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.rx.img.bean.Image;
import com.smit.mediaeditbase.ImageManager;
import com.tino.tino_statusbar.StatusBarUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拼图：按SVG模板的各个图形放置图片（裁剪填满），点击两张图片交换，拖动调整图片在格子中的位置，保存为图片
 */
public class JigsawActivity extends BaseActivity {
    public static final String KImageList = "imageList";// 选中的图片 List<Image>
    public static final String KSvgPath = "svgPath";// 模板SVG文件路径
    /**
     * Passed to the preview, while onActivityResult checks only isSaveClicked.
     */
    private static final int KPreviewRequestCode = 56;
    /**
     * Caps the decoded size of each source image to limit memory use.
     */
    private static final int KMaxImageSide = 2048;// 图片解码最长边
    /**
     * Example: a 600×800 template renders at 900×1200.
     */
    private static final int KOutputLongSide = 1200;// 输出图片最长边

    private FrameLayout mTitleBackFrameLayout;//标题栏返回按钮
    private TextView mDoActionTextView;//保存按钮
    private FrameLayout mJigsawContainer;//拼图容器
    private JigsawView mJigsawView;//拼图视图
    /**
     * Posts decode results to the main thread, where views may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroy and checked by the posted runnable. removeCallbacksAndMessages cannot stop
     * a decode thread that posts after destruction, and this flag covers that case.
     */
    private boolean mDestroyed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jigsaw;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mJigsawContainer = findViewById(R.id.fl_jigsaw_container);
        mJigsawView = new JigsawView(this);
        mJigsawContainer.addView(mJigsawView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Saving stays hidden until the bitmaps have been delivered.
        mDoActionTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        Intent intent = getIntent();
        // The images arrive as a serialized List<Image>; the cast is unchecked and a missing extra
        // leaves null.
        List<Image> images = (List<Image>) intent.getSerializableExtra(KImageList);
        String svgPath = intent.getStringExtra(KSvgPath);
        SvgTemplate template = null;
        try {
            // Any read or parse error leaves the template null and ends in the invalid-template
            // toast, with the screen open but empty.
            template = SvgTemplate.parse(readText(svgPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (template == null || template.cells.isEmpty()) {
            Toast.makeText(this, R.string.image_jigsaw_template_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // The template is set before the bitmaps so mAssign and mOffsets exist by the time images
        // are drawn.
        mJigsawView.setTemplate(template);
        final List<String> paths = new ArrayList<>();
        if (images != null) {
            // List order decides the default layout: image i goes to cell i. Surplus images are
            // never shown, and cells without an image draw grey.
            for (Image image : images) paths.add(image.path);
        }
        //后台解码图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<>();
                boolean failed = false;
                for (String path : paths) {
                    Bitmap bitmap = null;
                    try {
                        // A null path or a failed decode still adds a null slot, so later images
                        // keep their index and their cell.
                        bitmap = path == null ? null : ImageManager.decodeFile(path, KMaxImageSide);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Failures are only counted here; the toast is shown on the main thread.
                    if (bitmap == null) failed = true;
                    bitmaps.add(bitmap);
                }
                final boolean anyFailed = failed;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result when the activity was destroyed while decoding.
                        if (mDestroyed) return;
                        if (anyFailed) {
                            Toast.makeText(JigsawActivity.this, R.string.image_jigsaw_image_invalid, Toast.LENGTH_SHORT).show();
                        }
                        // Bitmaps are applied even after a failure; cells with a null slot show
                        // the grey fill.
                        mJigsawView.setBitmaps(bitmaps);
                        mDoActionTextView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, "JigsawDecode").start();
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveJigsaw();
            }
        });
    }

    /**
     * 按模板比例渲染拼图，存为临时文件并打开结果预览
     */
    private void saveJigsaw() {
        // render returns null when the template has no usable size, e.g. after a failed parse.
        Bitmap output = mJigsawView.render(KOutputLongSide);
        if (output == null) {
            Toast.makeText(this, R.string.image_jigsaw_save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // A false return means the temp JPEG could not be written.
        if (!EditResultPreviewActivity.actionStartForPicture(this, output, "jigsaw", getString(R.string.image_jigsaw_title), KPreviewRequestCode)) {
            Toast.makeText(this, R.string.image_jigsaw_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //点击了预览中的保存按钮则退回主界面
        if (EditResultPreviewActivity.isSaveClicked(data)) {
            // Closes the collage screen only when the user saved in the preview.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set and pending posts are removed so late decode results are not applied.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the whole template file and decodes it as UTF-8; a null path fails like an unreadable
     * file.
     */
    private static String readText(String path) throws IOException {
        if (path == null) throw new IOException("no svg path");
        InputStream in = new FileInputStream(new File(path));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 拼图模板：SVG中rect、polygon、path图形的轮廓，每个图形一个格子（按文档顺序）
     */
    public static class SvgTemplate {
        /**
         * Sizes are in viewBox units, or the svg width and height attributes when there is no
         * four-number viewBox.
         */
        public float width;// 画布宽（viewBox单位）
        public float height;// 画布高
        public final List<SvgCell> cells = new ArrayList<>();

        /**
         * Matches opening tags of svg, rect, polygon and path in any letter case; group 2 is the
         * raw attribute text.
         */
        private static final Pattern KTag = Pattern.compile("<\\s*(svg|rect|polygon|path)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
        /**
         * Captures name="value" or name='value'; the value is in group 3 or group 4 depending on
         * the quote used.
         */
        private static final Pattern KAttr = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
        /**
         * Matches forms such as -1.5e3, .5 and 10., so "600px" reads as 600.
         */
        private static final Pattern KNumber = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
        /**
         * Path tokens are the letters M, L, H, V and Z in either case, or numbers; other
         * characters are skipped by the matcher.
         */
        private static final Pattern KPathToken = Pattern.compile("[MmLlHhVvZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

        /**
         * 解析SVG文本；没有图形时cells为空
         */
        public static SvgTemplate parse(String svg) {
            SvgTemplate template = new SvgTemplate();
            // The viewBox origin is subtracted from every point so cell coordinates start at the
            // canvas corner.
            float minX = 0, minY = 0;
            Matcher tag = KTag.matcher(svg);
            while (tag.find()) {
                String name = tag.group(1).toLowerCase(Locale.ROOT);
                java.util.Map<String, String> attrs = attributes(tag.group(2));
                if ("svg".equals(name)) {
                    // For example, viewBox "0 0 600 800" gives width 600 and height 800.
                    float[] viewBox = numbers(attrs.get("viewBox"));
                    if (viewBox.length == 4) {
                        minX = viewBox[0];
                        minY = viewBox[1];
                        template.width = viewBox[2];
                        template.height = viewBox[3];
                    } else {
                        template.width = length(attrs.get("width"));
                        template.height = length(attrs.get("height"));
                    }
                    continue;
                }
                float[] points = null;
                if ("rect".equals(name)) {
                    // Percentages resolve against the size already read from the svg tag; e.g.
                    // width="50%" with a canvas width of 600 gives 300.
                    float x = length(attrs.get("x"), template.width);
                    float y = length(attrs.get("y"), template.height);
                    float w = length(attrs.get("width"), template.width);
                    float h = length(attrs.get("height"), template.height);
                    // A rect becomes its four corners clockwise from the top-left; a zero or
                    // negative size adds no cell.
                    if (w > 0 && h > 0) points = new float[]{x, y, x + w, y, x + w, y + h, x, y + h};
                } else if ("polygon".equals(name)) {
                    points = numbers(attrs.get("points"));
                } else if ("path".equals(name)) {
                    points = pathPoints(attrs.get("d"));
                }
                // Fewer than three points cannot form an area, so no cell is created.
                if (points == null || points.length < 6) continue;
                SvgCell cell = new SvgCell();
                // An odd trailing coordinate is dropped; e.g. 7 numbers keep 6, which is 3 points.
                cell.points = new float[points.length - points.length % 2];
                for (int i = 0; i < cell.points.length; i += 2) {
                    cell.points[i] = points[i] - minX;
                    cell.points[i + 1] = points[i + 1] - minY;
                }
                String stroke = attrs.get("stroke");
                // Only #-prefixed hex strokes are used. Named colours or no stroke leave
                // strokeColor at 0, which means no outline, and an unparsable hex such as #abcd is
                // ignored the same way.
                if (stroke != null && stroke.startsWith("#")) {
                    try {
                        cell.strokeColor = parseColor(stroke);
                        // The stroke width defaults to 1 when the attribute is absent.
                        cell.strokeWidth = attrs.containsKey("stroke-width") ? length(attrs.get("stroke-width")) : 1f;
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                template.cells.add(cell);
            }
            // Without a usable size, the canvas spans the largest right and bottom edges of all
            // cells; e.g. cells reaching x 300 and x 500 give width 500.
            if (template.width <= 0 || template.height <= 0) {
                // 没有尺寸时取图形的外接范围
                for (SvgCell cell : template.cells) {
                    float[] b = cell.bounds();
                    template.width = Math.max(template.width, b[2]);
                    template.height = Math.max(template.height, b[3]);
                }
            }
            // 铺满整个画布的矩形是背景，不作为格子
            if (template.cells.size() > 1) {
                for (int i = template.cells.size() - 1; i >= 0; i--) {
                    float[] b = template.cells.get(i).bounds();
                    if (template.cells.get(i).points.length == 8 && b[0] <= 0 && b[1] <= 0
                            && b[2] >= template.width && b[3] >= template.height) {
                        template.cells.remove(i);
                    }
                }
            }
            return template;
        }

        private static java.util.Map<String, String> attributes(String text) {
            java.util.Map<String, String> attrs = new java.util.HashMap<>();
            Matcher m = KAttr.matcher(text);
            while (m.find()) {
                // A repeated attribute name keeps its last value.
                attrs.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
            }
            return attrs;
        }

        private static float[] numbers(String text) {
            if (text == null) return new float[0];
            List<Float> list = new ArrayList<>();
            Matcher m = KNumber.matcher(text);
            while (m.find()) list.add(Float.parseFloat(m.group()));
            float[] result = new float[list.size()];
            for (int i = 0; i < result.length; i++) result[i] = list.get(i);
            return result;
        }

        private static float length(String text) {
            float[] n = numbers(text);
            // Returns the first number, or 0 for null or number-free text.
            return n.length > 0 ? n[0] : 0;
        }

        /**
         * 长度，百分数按参考长度计算
         */
        private static float length(String text, float reference) {
            // Only a trailing % counts as a percentage; other text is read as a plain number.
            if (text != null && text.trim().endsWith("%")) {
                return length(text) * reference / 100f;
            }
            return length(text);
        }

        private static int parseColor(String hex) {
            String h = hex.substring(1);
            // Expands the three-digit form, e.g. #abc becomes aabbcc.
            if (h.length() == 3) {
                h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
            }
            if (h.length() != 6) throw new IllegalArgumentException(hex);
            // Alpha is forced opaque, so #336699 becomes 0xFF336699 and black (#000) is still
            // non-zero and drawn.
            return 0xFF000000 | Integer.parseInt(h, 16);
        }

        /**
         * path的第一个子路径的顶点（支持 M L H V Z 及其相对形式）
         */
        static float[] pathPoints(String d) {
            if (d == null) return null;
            List<Float> pts = new ArrayList<>();
            Matcher m = KPathToken.matcher(d);
            List<String> tokens = new ArrayList<>();
            while (m.find()) tokens.add(m.group());
            // The command starts as M, so a path that begins with numbers is read as an absolute
            // move.
            char command = 'M';
            float x = 0, y = 0;
            int subPaths = 0;
            int i = 0;
            while (i < tokens.size()) {
                String t = tokens.get(i);
                char c = t.charAt(0);
                if (Character.isLetter(c)) {
                    command = c;
                    i++;
                    if (c == 'Z' || c == 'z') {
                        // A Z before any move is skipped rather than ending the path.
                        if (subPaths > 0) break;
                        continue;
                    }
                    // Each move letter increments subPaths, and the second one stops parsing
                    // before any of its points are read.
                    if ((c == 'M' || c == 'm') && ++subPaths > 1) break;
                    continue;
                }
                float v = Float.parseFloat(t);
                switch (command) {
                    case 'M':
                    case 'L':
                        // An x without a matching y ends parsing and returns the points gathered
                        // so far.
                        if (i + 1 >= tokens.size()) return toArray(pts);
                        x = v;
                        y = Float.parseFloat(tokens.get(i + 1));
                        i += 2;
                        // Extra pairs after a move are treated as line-tos, as SVG defines.
                        if (command == 'M') command = 'L';
                        break;
                    case 'm':
                    case 'l':
                        if (i + 1 >= tokens.size()) return toArray(pts);
                        x += v;
                        y += Float.parseFloat(tokens.get(i + 1));
                        i += 2;
                        if (command == 'm') command = 'l';
                        break;
                    case 'H':
                        x = v;
                        i++;
                        break;
                    case 'h':
                        x += v;
                        i++;
                        break;
                    case 'V':
                        y = v;
                        i++;
                        break;
                    case 'v':
                        y += v;
                        i++;
                        break;
                    // Numbers that follow a Z/z, which has no coordinates, are skipped one at a
                    // time.
                    default:
                        i++;
                        continue;
                }
                pts.add(x);
                pts.add(y);
            }
            return toArray(pts);
        }

        private static float[] toArray(List<Float> list) {
            float[] result = new float[list.size()];
            for (int i = 0; i < result.length; i++) result[i] = list.get(i);
            return result;
        }
    }

    /**
     * 模板中的一个格子：多边形顶点（x0, y0, x1, y1, ...）
     */
    public static class SvgCell {
        /**
         * Flat x,y pairs in template units, already shifted by the viewBox origin.
         */
        public float[] points;
        public int strokeColor;// 0 表示不描边
        /**
         * In template units; drawJigsaw multiplies it by the current scale.
         */
        public float strokeWidth;

        /**
         * @return {left, top, right, bottom}
         */
        public float[] bounds() {
            // With no points the result stays at ±Float.MAX_VALUE.
            float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
            for (int i = 0; i + 1 < points.length; i += 2) {
                l = Math.min(l, points[i]);
                r = Math.max(r, points[i]);
                t = Math.min(t, points[i + 1]);
                b = Math.max(b, points[i + 1]);
            }
            return new float[]{l, t, r, b};
        }

        /**
         * 点是否在多边形内（射线法）
         */
        public boolean contains(float x, float y) {
            // Ray casting: each edge crossing a horizontal ray to the right of the point toggles
            // the result. In the square (0,0)-(10,10), the point (5,5) crosses only the right edge
            // and is inside.
            boolean inside = false;
            int n = points.length / 2;
            // j trails i and starts at the last vertex, so the closing edge is included.
            for (int i = 0, j = n - 1; i < n; j = i++) {
                float xi = points[2 * i], yi = points[2 * i + 1];
                float xj = points[2 * j], yj = points[2 * j + 1];
                // Horizontal edges fail the first test, so the division never meets yj equal to
                // yi.
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    /**
     * 图片以“裁剪填满”方式放进格子外接矩形时的位置
     *
     * @param bounds  格子外接矩形 {left, top, right, bottom}
     * @param offset  图片相对居中位置的偏移 {dx, dy}（会被限制在图片仍盖满格子的范围内，并写回）
     * @return {left, top, width, height}
     */
    public static float[] coverRect(float[] bounds, int imageWidth, int imageHeight, float[] offset) {
        // Example: a 300×200 cell and a 1000×500 image give scale max(0.3, 0.4) = 0.4, a 400×200
        // drawn size, maxDx 50 and maxDy 0. An offset of (80, 10) is clamped to (50, 0), so left
        // equals the cell's left edge.
        float bw = bounds[2] - bounds[0];
        float bh = bounds[3] - bounds[1];
        float scale = Math.max(bw / imageWidth, bh / imageHeight);
        float dw = imageWidth * scale;
        float dh = imageHeight * scale;
        float maxDx = (dw - bw) / 2f;
        float maxDy = (dh - bh) / 2f;
        // Writing the clamped offset back keeps drags from building up beyond an edge.
        // onTouchEvent relies on this and ignores the returned rect.
        offset[0] = Math.max(-maxDx, Math.min(maxDx, offset[0]));
        offset[1] = Math.max(-maxDy, Math.min(maxDy, offset[1]));
        return new float[]{bounds[0] + (bw - dw) / 2f + offset[0], bounds[1] + (bh - dh) / 2f + offset[1], dw, dh};
    }

    /**
     * 拼图视图：模板按比例居中显示；点击选中格子，再点击另一格子交换图片；拖动移动格子中的图片
     */
    static class JigsawView extends View {
        private SvgTemplate mTemplate;
        private final List<Bitmap> mBitmaps = new ArrayList<>();
        /**
         * Stays a permutation of cell indexes, because swap only exchanges entries.
         */
        private int[] mAssign = new int[0];// 每个格子显示的图片序号
        /**
         * Offsets are in template units, so a pan made on screen carries over unchanged into
         * render.
         */
        private float[][] mOffsets = new float[0][];// 每个格子中图片的偏移（模板单位）
        /**
         * The index of the selected cell, or -1 when none is selected.
         */
        private int mSelected = -1;
        private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mTouchSlop;
        /**
         * The cell under the current gesture, or -1 when the gesture started outside every cell.
         */
        private int mTouchCell = -1;
        private float mDownX, mDownY, mLastX, mLastY;
        private boolean mDragged;

        JigsawView(Context context) {
            super(context);
            // The slop separates a tap, which selects or swaps, from a drag, which pans.
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mEmptyPaint.setColor(Color.parseColor("#DDDDDD"));
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mSelectPaint.setStyle(Paint.Style.STROKE);
            mSelectPaint.setColor(getResources().getColor(R.color.colorAccent));
            // The selection outline is 3 dp wide in screen pixels, independent of the template
            // scale.
            mSelectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        void setTemplate(SvgTemplate template) {
            mTemplate = template;
            // Resets to identity assignment and zero offsets for every cell.
            int n = template.cells.size();
            mAssign = new int[n];
            mOffsets = new float[n][];
            for (int i = 0; i < n; i++) {
                mAssign[i] = i;
                mOffsets[i] = new float[2];
            }
            invalidate();
        }

        void setBitmaps(List<Bitmap> bitmaps) {
            mBitmaps.clear();
            // Copies the entries into this view's own list, which null slots included keep aligned
            // with mAssign.
            mBitmaps.addAll(bitmaps);
            invalidate();
        }

        private Bitmap bitmapOfCell(int cell) {
            int index = mAssign[cell];
            // An index past the list or a null slot gives null, which draws the grey placeholder.
            return index >= 0 && index < mBitmaps.size() ? mBitmaps.get(index) : null;
        }

        /**
         * 模板到视图的缩放与偏移 {scale, left, top}
         */
        private float[] viewTransform() {
            float w = getWidth(), h = getHeight();
            if (mTemplate == null || w <= 0 || h <= 0 || mTemplate.width <= 0 || mTemplate.height <= 0) return null;
            // Example: a 1080×1500 view and a 600×800 template give scale min(1.8, 1.875) = 1.8,
            // left 0 and top (1500−1440)/2 = 30.
            float scale = Math.min(w / mTemplate.width, h / mTemplate.height);
            return new float[]{scale, (w - mTemplate.width * scale) / 2f, (h - mTemplate.height * scale) / 2f};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float[] t = viewTransform();
            if (t == null) return;
            canvas.save();
            // The translation lets drawJigsaw work with its origin at the template's top-left, the
            // same as in render.
            canvas.translate(t[1], t[2]);
            drawJigsaw(canvas, t[0]);
            // The selection outline is drawn over every cell and stroke.
            if (mSelected >= 0 && mSelected < mTemplate.cells.size()) {
                canvas.drawPath(cellPath(mTemplate.cells.get(mSelected), t[0]), mSelectPaint);
            }
            canvas.restore();
        }

        private static Path cellPath(SvgCell cell, float scale) {
            Path path = new Path();
            for (int i = 0; i + 1 < cell.points.length; i += 2) {
                // The first point starts the path, and close() adds the edge back from the last
                // point.
                if (i == 0) path.moveTo(cell.points[i] * scale, cell.points[i + 1] * scale);
                else path.lineTo(cell.points[i] * scale, cell.points[i + 1] * scale);
            }
            path.close();
            return path;
        }

        /**
         * 以scale（每模板单位的像素数）绘制全部格子，原点为模板左上角
         */
        void drawJigsaw(Canvas canvas, float scale) {
            for (int i = 0; i < mTemplate.cells.size(); i++) {
                SvgCell cell = mTemplate.cells.get(i);
                Path path = cellPath(cell, scale);
                Bitmap bitmap = bitmapOfCell(i);
                canvas.save();
                // Clipping to the cell polygon hides the parts of the cover image that spill past
                // the cell.
                canvas.clipPath(path);
                if (bitmap == null) {
                    canvas.drawPath(path, mEmptyPaint);
                } else {
                    // coverRect also clamps this cell's stored offset as it draws.
                    float[] r = coverRect(cell.bounds(), bitmap.getWidth(), bitmap.getHeight(), mOffsets[i]);
                    RectF dst = new RectF(r[0] * scale, r[1] * scale, (r[0] + r[2]) * scale, (r[1] + r[3]) * scale);
                    canvas.drawBitmap(bitmap, null, dst, mBitmapPaint);
                }
                canvas.restore();
            }
            // Strokes are drawn in a second pass so borders sit above every image.
            for (SvgCell cell : mTemplate.cells) {
                if (cell.strokeColor != 0 && cell.strokeWidth > 0) {
                    mStrokePaint.setColor(cell.strokeColor);
                    mStrokePaint.setStrokeWidth(cell.strokeWidth * scale);
                    canvas.drawPath(cellPath(cell, scale), mStrokePaint);
                }
            }
        }

        /**
         * 渲染拼图：最长边为longSide像素
         */
        Bitmap render(int longSide) {
            if (mTemplate == null || mTemplate.width <= 0 || mTemplate.height <= 0) return null;
            // Example: a 600×800 template with longSide 1200 gives scale 1.5 and a 900×1200
            // bitmap.
            float scale = longSide / Math.max(mTemplate.width, mTemplate.height);
            int w = Math.max(1, Math.round(mTemplate.width * scale));
            int h = Math.max(1, Math.round(mTemplate.height * scale));
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // White shows through wherever no cell covers the canvas.
            canvas.drawColor(Color.WHITE);
            // Only drawJigsaw runs here, so the selection outline from onDraw is not part of the
            // output.
            drawJigsaw(canvas, scale);
            return output;
        }

        private int cellAt(float x, float y) {
            float[] t = viewTransform();
            if (t == null) return -1;
            // Inverts the view transform to get template coordinates for the hit test.
            float tx = (x - t[1]) / t[0];
            float ty = (y - t[2]) / t[0];
            // Searches from the last cell so the one drawn on top wins where cells overlap.
            for (int i = mTemplate.cells.size() - 1; i >= 0; i--) {
                if (mTemplate.cells.get(i).contains(tx, ty)) return i;
            }
            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchCell = cellAt(x, y);
                    mDownX = mLastX = x;
                    mDownY = mLastY = y;
                    mDragged = false;
                    // The gesture is consumed only when it starts on a cell; touches elsewhere
                    // pass on.
                    return mTouchCell >= 0;
                case MotionEvent.ACTION_MOVE: {
                    if (mTouchCell < 0) return false;
                    // A drag begins once either axis exceeds the slop. The parent is then told not
                    // to intercept, so scrolling containers do not steal the pan.
                    if (!mDragged && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
                        mDragged = true;
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mDragged) {
                        float[] t = viewTransform();
                        if (t != null) {
                            // Pixel movement is divided by the view scale to get template units.
                            mOffsets[mTouchCell][0] += (x - mLastX) / t[0];
                            mOffsets[mTouchCell][1] += (y - mLastY) / t[0];
                            Bitmap bitmap = bitmapOfCell(mTouchCell);
                            if (bitmap != null) {
                                // Clamps the offset through coverRect's write-back; the returned
                                // rect is not needed.
                                coverRect(mTemplate.cells.get(mTouchCell).bounds(), bitmap.getWidth(), bitmap.getHeight(), mOffsets[mTouchCell]);
                            }
                            invalidate();
                        }
                    }
                    mLastX = x;
                    mLastY = y;
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // Only a gesture that never turned into a drag counts as a tap.
                    if (mTouchCell >= 0 && !mDragged) {
                        onCellTapped(mTouchCell);
                    }
                    mTouchCell = -1;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mTouchCell = -1;
                    return true;
            }
            return super.onTouchEvent(event);
        }

        /**
         * 点击格子：未选中时选中；点击已选中的取消；点击另一格子则交换两格的图片
         */
        void onCellTapped(int cell) {
            if (mSelected < 0) {
                mSelected = cell;
            } else if (mSelected == cell) {
                mSelected = -1;
            } else {
                // Swapping clears the selection, so the next tap starts a new pick.
                swap(mSelected, cell);
                mSelected = -1;
            }
            invalidate();
        }

        void swap(int a, int b) {
            int tmp = mAssign[a];
            mAssign[a] = mAssign[b];
            mAssign[b] = tmp;
            // Both offsets reset because the old pan belonged to the other image's size.
            mOffsets[a] = new float[2];
            mOffsets[b] = new float[2];
        }
    }
}
