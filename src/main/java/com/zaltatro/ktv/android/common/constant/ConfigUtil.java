/*
 * Reads an integer setting from the shared ConfigManager, using the caller's default when the key
 * is null or the stored value is zero.
 */
package com.zaltatro.ktv.android.common.constant;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

public class ConfigUtil {
    public static int readIntConfig(ConfigKey cfgkey, int defValue){
        if(cfgkey != null){
            int value = ConfigManager.getInstance().getInt(cfgkey);
            // A stored zero counts as unset, so a real zero comes back only if defValue is zero
            // too.
            if(value == 0){
                value = defValue;
            }
            defValue = value;
        }
        return defValue;
    }
}
