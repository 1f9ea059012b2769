/*
 * Wraps one private SharedPreferences file, apps_spf, which getPrefs caches in a static field.
 * Server lists are stored as fastjson JSON strings: the full list plus two partitions split on
 * procType "1". Readers parse the JSON back and stamp each node with its parent's proc type and
 * country, plus a speed of 10000. Writes go through apply. Failures are swallowed: reads fall back
 * to empty collections or true, and writes report through SpeedTestReporter or print a stack
 * trace.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.SpeedTestReporter;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressLint("CommitPrefEdits")
public class AppPrefs {

    /**
     * Set by the first getPrefs call. Every later call returns this instance no matter which
     * context it is given.
     */
    public static SharedPreferences prefs;

    public static void saveString(Context context, String key, String value) {
        try {
            // Both puts go through one editor, so the value and its flag are applied together.
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(key, value);
            // The flag goes under its own key, so the value stays readable under key.
            editor.putBoolean(key + "_downloaded", true);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveExitAdTime (long adTime) {
        try {
            // Takes the context from MyApplication.context instead of a parameter. Once prefs is
            // cached, getPrefs does not touch that context.
            SharedPreferences sp = AppPrefs.getPrefs(MyApplication.context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("exit_ad_time", adTime);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetPriorityTime (Context context) {
        try {
            SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
            // Writes 0 rather than removing the key, so a reader sees a stored zero.
            editor.putLong("all_priori_time", 0);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save the server list data to spf
     */
    public static void saveServers(Context context, ArrayList<ServerPojo> servers) {
        try {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            // The full list and both partitions are applied in one batch, so the three keys are
            // written together.
            editor.putString("server_data", JSON.toJSONString(servers));
            ArrayList<ServerPojo> tcpPojos = new ArrayList<>();
            ArrayList<ServerPojo> udpPojos = new ArrayList<>();

            for (ServerPojo pojo : servers) {
                // "1".equals tolerates a null proc type. Any value other than "1", including null
                // or "2", goes to the UDP list.
                if ("1".equals(pojo.getProcType()))
                    tcpPojos.add(pojo);
                else
                    udpPojos.add(pojo);
            }

            editor.putString("app_tcp_spf", JSON.toJSONString(tcpPojos));
            editor.putString("app_udp_spf", JSON.toJSONString(udpPojos));
            editor.apply();
        } catch (Exception e) {
            SpeedTestReporter.reportError(context, "save data error", e.getMessage());
        }
    }

    public static void saveServersWithPriority(Context context, ArrayList<ServerPojo> servers, ArrayList<String> priorityS) {
        try {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString("server_data", JSON.toJSONString(servers));
            ArrayList<ServerPojo> tcpPojos = new ArrayList<>();
            ArrayList<ServerPojo> udpPojos = new ArrayList<>();
            ArrayList<ServerPojo> appPriority = new ArrayList<>();

            for (ServerPojo pojo : servers) {
                if ("1".equals(pojo.getProcType()))
                    tcpPojos.add(pojo);
                else
                    udpPojos.add(pojo);

                // A server is appended once per matching entry. For example, priorityS ["us","us"]
                // adds a "us" server twice to appPriority. A null entry makes s.equals throw, and
                // nothing from this call is saved.
                for (String s : priorityS) {
                    if (s.equals(pojo.getCountry()))
                        appPriority.add(pojo);
                }
            }

            editor.putString("app_tcp_spf", JSON.toJSONString(tcpPojos));
            editor.putString("app_udp_spf", JSON.toJSONString(udpPojos));
            editor.putString("app_priority", JSON.toJSONString(appPriority));
            // The raw priority country list is kept as well, so getPriorityStrings can return it
            // unchanged.
            editor.putString("priority_string", JSON.toJSONString(priorityS));
            editor.apply();
        } catch (Exception e) {
            SpeedTestReporter.reportError(context, "save data error", e.getMessage());
        }
    }

    public static ArrayList<String> getPriorityStrings(Context context) {
        try {
            // When the key is absent, the default is the JSON of an empty list, which parses to no
            // entries. Any parse or cast failure also yields an empty list.
            String priorityS = getPrefs(context).getString("priority_string", JSON.toJSONString(new ArrayList<ServerPojo>()));
            return (ArrayList<String>) JSON.parseArray(priorityS, String.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Get a list of proxied applications
     */
    public static HashSet<String> getProxyApps(Context context) {
        try {
            // An absent key yields a fresh empty set. If the stored set cannot be cast to HashSet,
            // the catch returns an empty set instead.
            return (HashSet<String>) getPrefs(context).getStringSet("proxy_apps", new HashSet<String>());
        } catch (Exception e) {
            return new HashSet<String>();
        }
    }

    public static void saveProxyAllApps(Context context, boolean isProxyApps) {
        try {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("proxy_all_apps", isProxyApps);
            editor.apply();
        } catch (Exception e) {
            SpeedTestReporter.reportError(context, "save data error", e.getMessage());
        }
    }

    public static void saveProxyApps(Context context, HashSet<String> apps) {
        try {
            // Unlike the other writers, this chains the editor calls inline, and failures are
            // reported rather than printed.
            getPrefs(context).edit().putStringSet("proxy_apps", apps).apply();
        } catch (Exception e) {
            SpeedTestReporter.reportError(context, "save data error", e.getMessage());
        }
    }

    public static boolean isNotifyAllowed(Context context) {
        try {
            // Defaults to true, both when the key is absent and when reading throws.
            return getPrefs(context).getBoolean("allow_app_notify", true);
        } catch (Exception e) {
            SpeedTestReporter.reportError(context, "get data error", e.getMessage());
            return true;
        }
    }

    public static ArrayList<ServerPojo> getSpeedServers(Context context) {
        try {
            String serversJson = getPrefs(context).getString("server_data_speed", JSON.toJSONString(new ArrayList<ServerPojo>()));
            return new ArrayList<>(JSON.parseArray(serversJson, ServerPojo.class));
        } catch (Exception e) {
            return new ArrayList<ServerPojo>();
        }
    }

    public static ArrayList<ServerPojo> getPriorityServers(Context context) {
        try {
            String serversJson = getPrefs(context).getString("priority_data_speed", JSON.toJSONString(new ArrayList<ServerPojo>()));
            return new ArrayList<>(JSON.parseArray(serversJson, ServerPojo.class));
        } catch (Exception e) {
            return new ArrayList<ServerPojo>();
        }
    }

    /**
     * synchronized so that concurrent first calls open and cache the preferences only once.
     */
    public static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences("apps_spf", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Get a list of priority data servers
     */
    public static ArrayList<ServerPojo> getAppPriorityServers(Context context) {
        try {
            String serversJson = getPrefs(context).getString("app_priority", JSON.toJSONString(new ArrayList<ServerPojo>()));
            // The string is parsed as an array of ServerPojo, which is then walked to fill in each
            // node's fields.
            ArrayList<ServerPojo> serverPojos = (ArrayList<ServerPojo>) JSON.parseArray(serversJson, ServerPojo.class);

            for (ServerPojo pojo : serverPojos) {
                // Each node takes its parent's proc type and country and a fixed speed of 10000.
                // For example, a server with procType "2" and country "de" gives every node
                // procType 2 and country "de". A null or non-numeric procType, or a null node
                // list, throws, and the whole result becomes an empty list.
                for (NodePojo node : pojo.getUseServerList()) {
                    node.setProcType(Integer.parseInt(pojo.getProcType()));
                    node.setCountry(pojo.getCountry());
                    node.setServerSpeed(10000);
                }
            }

            return serverPojos;
        } catch (Exception e) {
            return new ArrayList<ServerPojo>();
        }
    }

    /**
     * Get a list of servers by type
     * @param type parameter types ：1 TCP, 2 UDP, any other value all
     */
    public static ArrayList<ServerPojo> getServersByType(Context context, int type) {
        try {
            ArrayList<ServerPojo> serverPojos = new ArrayList<>();

            // Type 1 reads the TCP partition and type 2 reads the UDP partition. Every other value
            // reads the full server_data list. Each branch stamps the nodes the same way as
            // getAppPriorityServers.
            switch (type) {
                case 1:
                    serverPojos.addAll(JSON.parseArray(getPrefs(context).getString("app_tcp_spf",
                            JSON.toJSONString(new ArrayList<ServerPojo>())), ServerPojo.class));

                    for (ServerPojo pojo : serverPojos) {
                        for (NodePojo node : pojo.getUseServerList()) {
                            node.setProcType(Integer.parseInt(pojo.getProcType()));
                            node.setCountry(pojo.getCountry());
                            node.setServerSpeed(10000);
                        }
                    }
                    break;
                case 2:
                    serverPojos.addAll(JSON.parseArray(getPrefs(context).getString("app_udp_spf",
                            JSON.toJSONString(new ArrayList<ServerPojo>())), ServerPojo.class));

                    for (ServerPojo pojo : serverPojos) {
                        for (NodePojo node : pojo.getUseServerList()) {
                            node.setProcType(Integer.parseInt(pojo.getProcType()));
                            node.setCountry(pojo.getCountry());
                            node.setServerSpeed(10000);
                        }
                    }
                    break;
                default:
                    String serversJson = getPrefs(context).getString("server_data", JSON.toJSONString(new ArrayList<ServerPojo>()));
                    serverPojos.addAll(JSON.parseArray(serversJson, ServerPojo.class));

                    for (ServerPojo pojo : serverPojos) {
                        for (NodePojo node : pojo.getUseServerList()) {
                            node.setProcType(Integer.parseInt(pojo.getProcType()));
                            node.setCountry(pojo.getCountry());
                            node.setServerSpeed(10000);
                        }
                    }
                    break;
            }

            return serverPojos;
        } catch (Exception e) {
            return new ArrayList<ServerPojo>();
        }
    }

    /**
     * whether proxy all apps
     */
    public static boolean isProxyAllApps(Context context) {
        try {
            // Proxying every app is the default when nothing has been saved and when reading
            // fails.
            return getPrefs(context).getBoolean("proxy_all_apps", true);
        } catch (Exception e) {
            SpeedTestReporter.reportError(context, "get data error", e.getMessage());
            return true;
        }
    }
}
