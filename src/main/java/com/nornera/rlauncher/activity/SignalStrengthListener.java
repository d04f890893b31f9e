/*
 * Phone state listener that turns each signal strength update into one of five signal icons on an
 * attached image view. It first reads the level by reflection, then through the public getLevel on
 * API 23 and up. Only if that call throws does it map a dBm value derived from the GSM ASU
 * reading. Until setImageView supplies a view, updates change nothing.
 */
package com.nornera.rlauncher.activity;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.widget.ImageView;

import com.nornera.r.launcher.R;

import java.lang.reflect.Method;

class SignalStrengthListener extends PhoneStateListener {
    /**
     * Levels 0 to 3 pick signal_00 to signal_03. Any other value, including the great level 4,
     * shows signal_04.
     */
    private void setGSMSignalLevel(int level) {
        if (iv_gsmSignalInfo != null) {
            switch (level) {
                case CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
                    iv_gsmSignalInfo.setImageResource(R.drawable.signal_00);
                    break;
                case CellSignalStrength.SIGNAL_STRENGTH_POOR:
                    iv_gsmSignalInfo.setImageResource(R.drawable.signal_01);
                    break;
                case CellSignalStrength.SIGNAL_STRENGTH_MODERATE:
                    iv_gsmSignalInfo.setImageResource(R.drawable.signal_02);
                    break;
                case CellSignalStrength.SIGNAL_STRENGTH_GOOD:
                    iv_gsmSignalInfo.setImageResource(R.drawable.signal_03);
                    break;
                default:
                    iv_gsmSignalInfo.setImageResource(R.drawable.signal_04);
                    break;
            }
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int asu = signalStrength.getGsmSignalStrength();
        // Standard GSM conversion: each ASU step is 2 dBm above -113. For example, ASU 10 gives
        // -93 dBm, which the fallback ladder maps to signal_03.
        int dbm = -113 + 2 * asu;
        try {
            Method method = SignalStrength.class.getDeclaredMethod("getLevel");
            // Lifts access checks so the declared getLevel can be invoked whatever its visibility.
            method.setAccessible(true);
            int level = (int)method.invoke(signalStrength);
            if (iv_gsmSignalInfo != null)
                setGSMSignalLevel(level);
        } catch (Exception e) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Reached when the reflective lookup or call throws. Below API 23 this branch
                    // sets no icon, and the dBm ladder does not run.
                    int level = signalStrength.getLevel();
                    if (iv_gsmSignalInfo != null)
                        setGSMSignalLevel(level);
                }
            } catch (Exception e2) {
                // fall back to the dBm value derived from the ASU reading
                if (iv_gsmSignalInfo != null)
                    if (dbm == -113)
                        iv_gsmSignalInfo.setImageResource(R.drawable.signal_00);
                    else if (dbm > -113 && dbm <= -104)
                        iv_gsmSignalInfo.setImageResource(R.drawable.signal_01);
                    else if (dbm > -104 && dbm <= -94)
                        iv_gsmSignalInfo.setImageResource(R.drawable.signal_02);
                    else if (dbm > -94 && dbm <= -78)
                        iv_gsmSignalInfo.setImageResource(R.drawable.signal_03);
                    else if (dbm > -78)
                        iv_gsmSignalInfo.setImageResource(R.drawable.signal_04);
            }
        }
    }

    /**
     * Null until setImageView is called. Every update checks it before touching the view.
     */
    private ImageView iv_gsmSignalInfo;

    public void setImageView(ImageView imageView) {
        this.iv_gsmSignalInfo = imageView;
    }
}
