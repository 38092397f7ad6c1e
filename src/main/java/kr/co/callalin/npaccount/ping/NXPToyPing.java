/*
 * Runs network ping measurements through a native library and sends each result as an NX log. The
 * static block loads two native libraries when the class initialises; if either fails, onLoaded
 * stays false and reportNetworkCondition does nothing. reportNetworkCondition picks a fixed host
 * list for the country and hands it to a new background thread. That thread initialises the native
 * bridge and then, for each host in order, runs a report, reads the bridge's JSON result, strips
 * several fields, rewrites all_succeeded as 1 or 0 and sends it.
 */
package kr.co.callalin.npaccount.ping;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.network.ping.NXPingBridge;

import com.callalin.platform.stat.NXPNXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPToyPing {
    /**
     * Written only by the static initializer, after both libraries have loaded.
     */
    private static boolean onLoaded = false;

    private static String[] getIPsForCountry(NXLocale.COUNTRY country) {
        // Every listed country gets the same host list; the list is not tailored per region.
        switch (country) {
            case Indonesia:
            case Thailand:
            case VietNam:
            case Taiwan:
            case HongKong:
            case India:
            case Japan:
            case Korea:
            case China:
            case Malaysia:
            case Philippines:
            case BruneiDarussalam:
            case Cambodia:
            case Macao:
            case Australia:
            case Russia:
            case Germany:
            case UnitedKingdomofGreatBritainandNorthernIreland:
            case Norway:
            case Sweden:
            case Finland:
            case UnitedStatesofAmerica:
            case Canada:
            case France:
            case Ireland:
            case Italy:
            case Ukraine:
            case Romania:
            case Greece:
            case Spain:
            case Portugal:
            case Turkey:
            case Netherlands:
            case Iran:
            case SouthAfrica:
            case SaudiArabia:
            case UnitedArabEmirates:
            case Venezuela:
            case Hungary:
            case Belgium:
            case NewZealand:
            case Poland:
            case Bolivia:
            case Egypt:
            case Argentina:
            case Brazil:
            case Colombia:
            case Chile:
            case DominicanRepublic:
            case Peru:
                return new String[]{"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5",
                        "203.0.113.6", "203.0.113.7", "203.0.113.8", "203.0.113.9", "203.0.113.10", "203.0.113.11"};
        }
        // An unlisted country returns null, which makes reportNetworkCondition skip the test.
        return null;
    }

    public static void reportNetworkCondition(@NonNull Context context, float sampleRate, NXLocale.COUNTRY country, @NonNull String identifier){
        // Without the native libraries the bridge calls below cannot run, so the request is
        // dropped.
        if(!onLoaded) return;
        String packageName = context.getApplicationInfo().packageName;
        String[] ips = getIPsForCountry(country);
        if(ips == null) {
            ToyLog.dd("skip network test. ipsForCountry is null");
            return;
        }
        ToyLog.dd("NXPToyPing  " + "packageName " + packageName +" sampleRate "+ sampleRate + " country " + country.getCountryCode() + " identifier " + identifier);
        // Each call starts its own thread and returns at once; results arrive only as NX logs.
        NXPingWorker.work(packageName, sampleRate, ips, identifier);
    }

    private static class NXPingWorker implements Runnable {

        private final String packageName;
        private final float sampleRate;
        private final String[] ips;
        private final String identifier;

        private NXPingWorker(String packageName, float sampleRate, String[] ips, String identifier){
            this.packageName = packageName;
            this.sampleRate = sampleRate;
            this.ips = ips;
            this.identifier = identifier;
        }

        static void work(String packageName, float sampleRate, String[] ips, String identifier) {
            // Threads are not pooled or limited, so overlapping calls run their pings
            // concurrently.
            new Thread(new NXPingWorker(packageName, sampleRate, ips, identifier)).start();
        }

        @Override
        public void run() {
            // The bridge must be initialised with the package and identifier before any report on
            // this thread.
            NXPingBridge.init(packageName, identifier);

            for (String icmpHost : ips) {
                // The report call sits inside the log string but runs for its effect; getResult
                // reads what it produced, so the call must stay before the next line.
                ToyLog.dd("NXPToyPing icmpHost :" + icmpHost + " result :" + NXPingBridge.report(icmpHost, sampleRate));
                // The result is read right after each host's report, so each log carries one
                // host's measurement.
                String ResultString = NXPingBridge.getResult();
                ToyLog.dd("NXPToyPing ResultString : " + ResultString);
                try{
                    JSONObject jsonObj = new JSONObject(ResultString);
                    // These fields are dropped from the payload before it is sent.
                    jsonObj.remove("report_type");
                    jsonObj.remove("log_type");
                    jsonObj.remove("module_version");
                    jsonObj.remove("model");
                    jsonObj.remove("http_resource");
                    jsonObj.remove("os");
                    jsonObj.remove("project_id");

                    // A missing value defaults to false; the boolean is re-added as a number, e.g.
                    // true becomes 1.
                    boolean all_succeeded = jsonObj.optBoolean("all_succeeded", false);
                    jsonObj.remove("all_succeeded");
                    jsonObj.put("all_succeeded", all_succeeded ? 1 : 0);
                    ResultString = jsonObj.toString();

                    ToyLog.dd("NXPToyPing SendNXLog ResultString : " + ResultString);
                    NXPNXLog.INSTANCE.sendNXLog("NXLog_PingReport", ResultString);
                } catch (JSONException e) {
                    ToyLog.dd("NXPToyPing ResultString Json Parse error : " + e.toString());
                }
            }
        }
    }

    static {
        try {
            // Loaded in order; if the first fails the second is not attempted.
            System.loadLibrary("nxping");
            System.loadLibrary("nxping-wrapper");
            onLoaded = true;
        }catch (RuntimeException e) {
            ToyLog.dd("NXPToyPing  " + e.toString());
        }catch (Exception e) {
            ToyLog.dd("NXPToyPing  " + e.toString());
        }catch (UnsatisfiedLinkError e) {
            ToyLog.dd("NXPToyPing  " + e.toString());
        }
    }
}
