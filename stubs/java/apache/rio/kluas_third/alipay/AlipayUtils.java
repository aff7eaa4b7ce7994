// Stand-in for Alipay: ALWAYS answers cancelled (unpaid, resultStatus 6001) with an EventBus
// AliPayEvent; only test code may set sTestOnlyPaid to make it answer paid (9000).
package apache.rio.kluas_third.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import apache.rio.kluas_third.alipay.event.AliPayEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AlipayUtils {

    /**
     * Test-only switch: the app never sets it. While false (always, outside tests) every payment
     * answers cancelled; true makes the next payments answer paid.
     */
    public static volatile boolean sTestOnlyPaid = false;

    /**
     * 支付宝支付：结果以 AliPayEvent 经 EventBus 送达
     *
     * @param orderInfo 服务端签好的订单串
     */
    public static void ailiPay(String orderInfo, Activity activity) {
        Map<String, String> result = new HashMap<>();
        if (sTestOnlyPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "支付成功");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new AliPayEvent(result)));
    }
}
