/*
 * Stand-in for the device camera: gives generated frames (a moving test pattern: colour bars that
 * scroll with time and a grey square that runs round the picture) instead of the camera's
 * picture, so the duet tool (VideoCameraPuzzleActivity) can record "from the camera" on a machine
 * without one.
 */
package device.camera;

/**
 * 相机画面来源（替身）：按时间生成一帧测试图
 */
public class CameraFrameSource {

    private static final int[] KBarColors = {
            0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00, 0xFFFF00FF, 0xFFFF0000, 0xFF0000FF, 0xFF000000
    };

    public CameraFrameSource() {
    }

    /**
     * 取 timeUs 时刻的一帧
     *
     * @param argb   得到 width * height 个 ARGB 像素（0xAARRGGBB）
     * @param width  画面宽
     * @param height 画面高
     * @param timeUs 时间（微秒）
     */
    public void getFrame(int[] argb, int width, int height, long timeUs) {
        // 彩条每秒向左移动四分之一个画面宽
        int shift = (int) (timeUs * width / 4000000L);
        int barWidth = Math.max(1, width / KBarColors.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int bar = (((x + shift) / barWidth) % KBarColors.length + KBarColors.length) % KBarColors.length;
                argb[y * width + x] = KBarColors[bar];
            }
        }
        // 灰色方块每 4 秒沿画面边缘转一圈
        int size = Math.max(2, Math.min(width, height) / 5);
        int rangeX = Math.max(1, width - size);
        int rangeY = Math.max(1, height - size);
        long perimeter = 2L * (rangeX + rangeY);
        long pos = (timeUs * perimeter / 4000000L) % perimeter;
        int left;
        int top;
        if (pos < rangeX) {
            left = (int) pos;
            top = 0;
        } else if (pos < rangeX + rangeY) {
            left = rangeX;
            top = (int) (pos - rangeX);
        } else if (pos < 2L * rangeX + rangeY) {
            left = (int) (2L * rangeX + rangeY - pos);
            top = rangeY;
        } else {
            left = 0;
            top = (int) (perimeter - pos);
        }
        for (int y = top; y < Math.min(height, top + size); y++) {
            for (int x = left; x < Math.min(width, left + size); x++) {
                argb[y * width + x] = 0xFF808080;
            }
        }
    }
}
