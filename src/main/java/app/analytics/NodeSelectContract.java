/*
 * Activity-result contract that launches the Intent given as input and turns the returned Intent
 * into a tag string, updating HomeActivity.currentNode when a node is picked.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;

public class NodeSelectContract extends ActivityResultContract {

    @Override
    public Intent createIntent(Context context, Object input) {
        // The input must already be an Intent; any other type throws ClassCastException.
        return (Intent) input;
    }

    @Override
    public Object parseResult(int resultCode, Intent data) {
        // Any other code than RESULT_OK, including cancel, yields "normal_return".
        if (resultCode != Activity.RESULT_OK) {
            return "normal_return";
        }
        if (data == null) {
            return "vpn";
        }
        // For the node tag, a fastedServer JSON extra replaces the current node; an absent extra,
        // the text null, or a parse failure leaves the node unchanged, and the tag is returned
        // either way.
        if ("node".equals(data.getStringExtra("tag"))) {
            try {
                String stringExtra = data.getStringExtra("fastedServer");
                if (!(stringExtra == null || "null".equals(stringExtra))) {
                    HomeActivity.currentNode = JSON.parseObject(stringExtra, NodePojo.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data.getStringExtra("tag");
    }
}
