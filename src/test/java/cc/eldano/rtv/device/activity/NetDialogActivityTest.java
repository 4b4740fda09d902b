/*
 * Checks NetDialogActivity against network states set through Host.network: with no network,
 * skipping to MainActivity brings up the dialog, a mobile network changes its tip text and Wi-Fi
 * closes it to reveal MainActivity.
 */
package cc.eldano.rtv.device.activity;

import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A screen that starts without a network opens NetDialogActivity, which follows the network until Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class NetDialogActivityTest {
    @Test
    public void noNetworkOpensTheDialogMobileOnlyChangesItsTextAndWifiClosesIt() {
        Host host = new Host();
        host.launch(ConnectActivity.class);
        // -1 means no network; it is set after ConnectActivity is up, so the dialog appears when
        // bt_jump opens MainActivity.
        host.network(-1);
        host.click(R.id.bt_jump);
        assertTrue(host.top() instanceof NetDialogActivity);
        TextView tips = host.top().findViewById(R.id.tv_net_tips);
        assertEquals(host.top().getString(R.string.msg_net_error), tips.getText().toString());
        host.network(ConnectivityManager.TYPE_MOBILE);
        // settle delivers the change; the same TextView is read again, so the dialog must update
        // its text in place.
        host.settle();
        assertEquals(host.top().getString(R.string.msg_no_lan_net), tips.getText().toString());
        host.network(ConnectivityManager.TYPE_WIFI);
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void openedOverAMobileNetworkItStaysWithTheMobileTip() {
        Host host = new Host();
        host.network(ConnectivityManager.TYPE_MOBILE);
        // Launched directly over mobile, the dialog must stay open and show the mobile tip from
        // the start.
        NetDialogActivity dialog = host.launch(NetDialogActivity.class);
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.msg_no_lan_net), dialog.tvNetTips.getText().toString());
    }
}
