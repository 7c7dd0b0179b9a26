/*
 * Answers connectivity questions in two ways: background probes that report over callbacks, and
 * synchronous ConnectivityManager queries. checkNetworkStatus starts a thread that sends one HTTP
 * request to a fixed address and reports true for a 200 or 302 reply. checkNetworkRtt starts a
 * thread that pings a fixed host repeatedly and reports the parsed average round trip, keeping
 * that thread in the static mThreadRtt so stopCheckRtt can interrupt it. Callbacks run on those
 * worker threads, not on the caller's.
 */
package com.lorsato.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lorsato.utils.common.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class NetworkUtil {
    private NetworkUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    public interface NetworkRttListener {
        void onNetworkRtt(String rtt);
    }

    public interface CheckNetworkCallback {
        void onCheckResult(boolean isNetWorkEnable);
    }

    private static class GetNetworkRttRunnable implements Runnable {
        private NetworkRttListener mCallback;

        public GetNetworkRttRunnable(NetworkRttListener callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            // Ends when getAvgRtt returns an empty string, which covers a failed ping, an output
            // with no summary line, and an interrupt during the ping; mCallback must be non-null.
            while (true) {
                String rtt = getAvgRtt(TARGET_URL_RTT);
                if (rtt.isEmpty()) {
                    break;
                }

                mCallback.onNetworkRtt(rtt);

                // Checked only after reporting, so one more result can still arrive after
                // stopCheckRtt.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                // An interrupt during the sleep throws and is caught below, ending the loop. With
                // the five-second ping deadline, a round can take about ten seconds.
                try {
                    //noinspection BusyWait
                    Thread.sleep(5000);
                } catch (Exception e) {
                    LogUtil.e(e);
                    break;
                }

            }
        }
    }

    private static class CheckNetworkRunnable implements Runnable {

        private CheckNetworkCallback mCallback;

        CheckNetworkRunnable(CheckNetworkCallback callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            // The result is delivered on this worker thread, so a callback that touches Android UI
            // must switch to the main thread itself.
            boolean isNetWorkEnable = doCheckNetByHttp();
            mCallback.onCheckResult(isNetWorkEnable);
        }
    }

    /**
     * Address probed by doCheckNetByHttp.
     */
    private static final String TARGET_URL = "http://www.baidu.com";
    /**
     * Host pinged by the RTT thread.
     */
    private static final String TARGET_URL_RTT = "www.rtt-probe.example";

    /**
     * Holds only the most recently started RTT thread; a second checkNetworkRtt overwrites it, so
     * stopCheckRtt interrupts only the newest.
     */
    private static Thread mThreadRtt = null;

    public static void checkNetworkStatus(CheckNetworkCallback callback) {
        new Thread(new NetworkUtil.CheckNetworkRunnable(callback)).start();
    }

    /**
     * True only when ping exits with status 0 after three echo requests; any exception leaves
     * status at -1 and gives false.
     */
    private static boolean doCheckNetByPing() {
        int status = -1;
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec("ping -c 3 www.baidu.com");
            status = process.waitFor();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        boolean isNetWorkEnable;
        if (status == 0) {
            isNetWorkEnable = true;
        } else {
            isNetWorkEnable = false;
        }
        return isNetWorkEnable;
    }

    /**
     * Counts a 200 or 302 reply as connected; connecting times out after 5000 ms, and any
     * exception, such as that timeout, gives false.
     */
    private static boolean doCheckNetByHttp() {
        boolean isNetWorkEnable = false;
        try {
            URL url = new URL(TARGET_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setConnectTimeout(1000 * 5);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK || httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                isNetWorkEnable = true;
            }
            httpURLConnection.disconnect();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return isNetWorkEnable;
    }

    private static String getAvgRtt(String ip) {
        String ret = "";

        Process process = null;
        BufferedReader reader = null;
        InputStream is = null;

        try {
            String infoLine = null;
            // Sends three echo requests with a five-second deadline and waits for ping to exit
            // before reading its output.
            process = Runtime.getRuntime().exec("ping -c 3 -w 5 " + ip);
            process.waitFor();
            is = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // Keeps only the last output line, where the summary statistics appear.
            while ((line = reader.readLine()) != null) {
                infoLine = line;
            }

            if (infoLine != null) {
                final String patternStr = "min/avg/max/mdev";
                int index = infoLine.indexOf(patternStr);
                if (index != -1) {
                    // Skips the pattern plus " = ": from "rtt min/avg/max/mdev =
                    // 10.1/12.3/15.0/1.2 ms" the rest splits into 10.1, 12.3, 15.0 and "1.2 ms",
                    // and the second field gives "12.3ms". Without a matching line the result
                    // stays empty.
                    String rtt = infoLine.substring(index + patternStr.length() + 3);
                    String[] vals = rtt.split("/");
                    ret = vals[1] + "ms";
                }
            }

            reader.close();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return ret;
    }

    public static void checkNetworkRtt(NetworkRttListener callback) {
        mThreadRtt = new Thread(new GetNetworkRttRunnable(callback));
        mThreadRtt.start();
    }

    public static void stopCheckRtt() {
        if (mThreadRtt != null) {
            mThreadRtt.interrupt();
            mThreadRtt = null;
        }
    }

    /**
     * True only when an active network exists and reports itself available; any exception gives
     * false.
     */
    public static boolean isNetworkOpen(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null && manager.getActiveNetworkInfo() != null) {
                return manager.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * True whenever an active network record exists, whether or not it is connected.
     */
    public static boolean checkNetWorkIsAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        if (networkinfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Looks for "cmwap" in the lower-cased extra info of a connected mobile network; missing extra
     * info gives false.
     */
    public static boolean isNetworkConnectedByCmwap(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netWorkInfo != null && netWorkInfo.isConnected() && netWorkInfo.getExtraInfo() != null) {
            result = netWorkInfo.getExtraInfo().toLowerCase().contains("cmwap");
        }
        return result;
    }

    /**
     * Only the CDMA, EDGE and GPRS subtypes count; any other subtype of a connected mobile network
     * gives false.
     */
    public static boolean isNetworkConnectedBy2G(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNet != null && activeNet.isConnected()) {
            switch (activeNet.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Only EVDO_0, EVDO_A, HSPA and UMTS count; any other subtype gives false.
     */
    public static boolean isNetworkConnectedBy3G(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNet != null && activeNet.isConnected()) {
            switch (activeNet.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Checks the Wi-Fi network itself rather than the active one, so it can be true while another
     * network is active.
     */
    public static boolean isNetworkConnectedByWifi(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNet != null && activeNet.isConnected()) {
            result = true;
        }
        return result;
    }

    /**
     * Only a NullPointerException is caught, such as when no connectivity service is returned.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            result = (info != null && info.isConnected());
        } catch (NullPointerException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * Sends a HEAD request; reading the response message opens the connection. Only the exact
     * message "Not Found" or an exception gives false, so a 500 reply still counts as valid. It
     * blocks on network I/O, so on the Android main thread it throws and returns false.
     */
    public static boolean isLinkValid(String strLink) {
        try {
            URL url = new URL(strLink);
            HttpURLConnection urlcon = (HttpURLConnection)url.openConnection();
            urlcon.setRequestMethod("HEAD");
            if (urlcon.getResponseMessage().compareTo("Not Found") == 0) {
                urlcon.disconnect();
                return false;
            }
            urlcon.disconnect();
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Delegates each check to whichever default verifier HttpsURLConnection holds at verification
     * time.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
