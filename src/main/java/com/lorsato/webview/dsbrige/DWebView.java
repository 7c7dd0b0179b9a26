package com.lorsato.webview.dsbrige;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * X5 WebView with a small JS bridge.
 *
 * <p>Page to native: {@code window._jlbridge.call(name, argJson, callbackName)}.
 * <ul>
 * <li>{@code name} is {@code "method"} (default namespace "") or {@code "namespace.method"};</li>
 * <li>{@code argJson} is the JSON text of the one argument (or null); the method receives it parsed
 * ({@link JSONObject} for an object);</li>
 * <li>{@code callbackName} is null or the name of a global function of the page that receives the value
 * of {@link CompletionHandler#complete}.</li>
 * </ul>
 * The method is the {@code @JavascriptInterface} method of that name taking {@code (Object)} or
 * {@code (Object, CompletionHandler)}; with a callback name the second form is preferred, and without one
 * it gets a null handler. A namespace keeps every object added to it; the first one that has a method of
 * that name answers. The call returns {@code {"code":0,"data":<result>}}, or
 * {@code {"code":-1,"message":...}} for an unknown method or one that throws.
 *
 * <p>Native to page: {@link #callHandler} calls the global function the page registered under that name.
 */
public class DWebView extends WebView {

    /**
     * Global name of the bridge in the page; page scripts call window._jlbridge.call.
     */
    private static final String BRIDGE_NAME = "_jlbridge";

    /**
     * Concurrent map and copy-on-write lists, because Bridge.call may read them on another thread
     * while objects are added.
     */
    private final Map<String, List<Object>> jsObjects = new ConcurrentHashMap<>();
    /**
     * Carries page calls made off the main thread to it, where evaluateJavascript has to run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        // Calls super directly, so a subclass override of addJavascriptInterface does not run
        // during construction.
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Makes the {@code @JavascriptInterface} methods of {@code object} callable from the page.
     *
     * @param namespace null for the default namespace ""; an object added later under the same
     *                  namespace answers only the methods that the earlier ones lack
     */
    public void addJavascriptObject(Object object, String namespace) {
        String key = namespace == null ? "" : namespace;
        // The list is created on first use; later objects are appended, so earlier ones keep
        // priority for a method name.
        if (!jsObjects.containsKey(key)) {
            jsObjects.put(key, new CopyOnWriteArrayList<>());
        }
        jsObjects.get(key).add(object);
    }

    /**
     * Calls the page's handler {@code window[method]} with {@code args}, if the page registered it.
     */
    public void callHandler(String method, Object[] args) {
        // Each argument is wrapped as JSON and the array becomes the argument list of f.apply;
        // null args call the handler with no arguments.
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(JSONObject.wrap(arg));
            }
        }
        callPageFunction(method, array);
    }

    private void callPageFunction(String name, JSONArray args) {
        // Quoting the name as a JSON string makes any name a plain property lookup. For example,
        // "onResult" with [1,"a"] runs window["onResult"].apply(window,[1,"a"]). If the page has
        // no such function, nothing runs.
        String script = "(function(){var f=window[" + JSONObject.quote(name) + "];"
                + "if(typeof f==='function'){return f.apply(window," + args + ");}})()";
        // On the main thread the script starts now; otherwise it is posted, and this method
        // returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private static Method findMethod(Object target, String name, boolean withHandler) {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] p = m.getParameterTypes();
            boolean match = withHandler
                    ? p.length == 2 && p[0] == Object.class && p[1] == CompletionHandler.class
                    : p.length == 1 && p[0] == Object.class;
            if (match) {
                return m;
            }
        }
        return null;
    }

    /**
     * Null or empty text means no argument, and JSON null also becomes null. Object text gives a
     * JSONObject, array text a JSONArray.
     */
    private static Object parseArg(String json) throws JSONException {
        if (json == null || json.isEmpty()) {
            return null;
        }
        Object value = new JSONTokener(json).nextValue();
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * A null value leaves the key out. A non-finite double makes put throw, which gives
     * {"code":-1}.
     */
    private static String answer(int code, String key, Object value) {
        try {
            return new JSONObject().put("code", code).put(key, value).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    /**
     * The one object added with addJavascriptInterface. Public, because the web view core may reach its
     * method by reflection.
     */
    public final class Bridge {

        /**
         * May run off the main thread; replies to the page go through callPageFunction, which
         * moves to the main thread.
         */
        @JavascriptInterface
        public String call(String name, String argJson, String callbackName) {
            try {
                // The last dot splits the name: "a.b.m" is method "m" in namespace "a.b". With no
                // dot, dot + 1 is 0 and the whole name is the method.
                int dot = name.lastIndexOf('.');
                List<Object> objects = jsObjects.get(dot < 0 ? "" : name.substring(0, dot));
                String methodName = name.substring(dot + 1);
                Object target = null;
                Method async = null;
                Method sync = null;
                // An unknown namespace leaves both methods null, which ends in "method not found".
                for (Object o : objects == null ? new ArrayList<>() : objects) {
                    target = o;
                    async = findMethod(o, methodName, true);
                    sync = findMethod(o, methodName, false);
                    // Stops at the first object with either form, so a later object's method of
                    // the same name is never used.
                    if (async != null || sync != null) {
                        break;
                    }
                }
                // Parsed after the lookup; bad JSON throws JSONException and is answered with code
                // -1.
                Object arg = parseArg(argJson);
                Object result;
                // The handler form is used when the page gave a callback, or when no one-argument
                // form exists; in that case it gets a null handler.
                if (async != null && (callbackName != null || sync == null)) {
                    // The completed value goes to the page's callback function as its only
                    // argument.
                    CompletionHandler<Object> handler = callbackName == null ? null
                            : value -> callPageFunction(callbackName, new JSONArray().put(JSONObject.wrap(value)));
                    // The method's return value, not the completed value, becomes "data" of the
                    // reply.
                    result = async.invoke(target, arg, handler);
                } else if (sync != null) {
                    result = sync.invoke(target, arg);
                } else {
                    return answer(-1, "message", "method not found: " + name);
                }
                return answer(0, "data", JSONObject.wrap(result));
            } catch (InvocationTargetException e) {
                // The method itself threw; the reply carries its cause, not the reflection
                // wrapper.
                return answer(-1, "message", String.valueOf(e.getCause()));
            } catch (Exception e) {
                // Also covers a null name and reflection errors.
                return answer(-1, "message", e.toString());
            }
        }
    }
}
