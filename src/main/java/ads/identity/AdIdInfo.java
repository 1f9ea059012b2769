/*
 * Builds a JSON description of the device's advertising identifier and merges it into a JSONObject
 * held by a lazily created singleton. AdIdUpdater is a Runnable that calls buildAdIdJson and
 * passes the result to mergeInfo on its owner, so the lookup can run on whatever thread executes
 * it. mergeInfo copies keys one at a time through a setter that locks on the instance, so each put
 * is serialized, but a whole merge is not.
 */
package ads.identity;

import android.content.Context;
import android.text.TextUtils;

import com.ironsource.environment.ContextProvider;
import com.ironsource.environment.DeviceStatus;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects advertising id details into a shared JSON object.
 */
public final class AdIdInfo {

    /**
     * Stays null until the first getInstance call creates it.
     */
    public static AdIdInfo instance;
    /**
     * mergeInfo writes into this only through internalSetInfoKeyValue.
     */
    public JSONObject info = new JSONObject();
    
    /**
     * Exceptions are printed rather than rethrown, so a failed run leaves info unchanged.
     */
    public static final class AdIdUpdater implements Runnable {
        public AdIdInfo owner;

        public AdIdUpdater(AdIdInfo owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            try {
                owner.mergeInfo(buildAdIdJson());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public AdIdInfo() {
    }

    /**
     * Synchronized on the class so two threads cannot each create an instance.
     */
    synchronized public static AdIdInfo getInstance() {
        if (instance == null) {
            instance = new AdIdInfo();
        }
        return instance;
    }

    /**
     * Returns an empty object when no application context is available.
     */
    public static JSONObject buildAdIdJson() {
        JSONObject adIdJson = new JSONObject();
        Context context = ContextProvider.getInstance().getApplicationContext();
        if (context != null) {
            String adId = "";
            String adIdType = "";
            boolean isLAT = false;

            String[] adIdAndLAT = DeviceStatus.getAdvertisingIdInfo(context);
            // Only a two-element array is used, with the id at index 0 and the tracking flag as
            // text at index 1; otherwise isLAT stays false.
            if (adIdAndLAT != null && adIdAndLAT.length == 2) {
                if (!TextUtils.isEmpty(adIdAndLAT[0])) {
                    adId = adIdAndLAT[0];
                    adIdType = "GAID";
                }
                // Boolean.valueOf gives true only for "true" in any case, so null or other text
                // gives false.
                isLAT = Boolean.valueOf(adIdAndLAT[1]);
            }

            // Fall back to a generated id when no advertising id is available.
            if (TextUtils.isEmpty(adId)) {
                adId = DeviceStatus.getOrGenerateOnceUniqueIdentifier(context);
                // The type stays empty if the generated id is empty too.
                if(!TextUtils.isEmpty(adId)){
                    adIdType = "UUID";
                }
            }


            // On a JSON error the trace is printed and the partly filled object is still returned.
            try {
                adIdJson.put("", adId);
                adIdJson.put("", adIdType);
                adIdJson.put("isLAT", isLAT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adIdJson;
    }

    /**
     * A key already present in info is overwritten by the incoming value.
     */
    public void mergeInfo(JSONObject data) {
        Iterator<?> keyIterator = data.keys();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Object value = data.opt(key);
            this.internalSetInfoKeyValue(key, value);
        }
    }

   /**
    * A JSONException from put is printed and only that key is skipped.
    */
   synchronized private void internalSetInfoKeyValue(String key, Object value) {
        try {
            info.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
