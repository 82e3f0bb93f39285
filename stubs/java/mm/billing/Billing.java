// Stand-in for the mobile operator's billing service behind the game's YDMM pay connection (a
// billing service, not rebuilt): it starts, and it answers every order unpaid.
package mm.billing;

import android.content.Context;
import android.util.Log;

public class Billing {
    public static final int OK = 0;
    public static final int UNPAID = 1;

    public interface Listener {
        void onInitFinish(int code);

        void onOrderFinish(int code, String orderNo);
    }

    private final Context context;

    public Billing(Context context) {
        this.context = context;
    }

    public void init(Listener listener) {
        Log.i("Billing", "init " + context.getPackageName());
        listener.onInitFinish(OK);
    }

    public void order(String productId, int count, Listener listener) {
        Log.i("Billing", "order " + productId + " x" + count + ": unpaid");
        listener.onOrderFinish(UNPAID, null);
    }
}
