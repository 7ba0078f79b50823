/*
 * Base class and factory for web bridge request handlers. create picks a subclass from the
 * request's description and action, and falls back to UnsupportedBridgeChromeClient for anything
 * it does not match. The constructor captures the action, the headers and the numeric
 * statusCallback id, and holds the activity and bridge listener only through weak references.
 * Subclasses implement execute, and they override onActivityResult and onDestroy when they launch
 * activities or hold updates; the defaults do nothing.
 */
package app.webbridge.handlers;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.renvitro.LinkInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Handles a web bridge request
 */
public abstract class WebBridgeHandler {

    /**
     * static factory method to create the concrete handler for a web bridge request
     */
    public static WebBridgeHandler create(LinkInfo request, AppCompatActivity activity, JavaScriptCallbackListener javaScriptWebBridge) {
        String description = request.getDescription();
        if (description != null) {
            // Routing examples: "dialog" with "/share" gives a ShareHandler, and "people" with
            // "/add" gives a ContactHandler. "people" with any other action, or an unknown
            // description, breaks out to the fallback. "geolocation", "plugin" and "plugin_exists"
            // accept any action and leave command checks to the handler.
            switch (description) {
                case "dialog": {
                    String command = request.getAction();
                    if (command != null) {
                        if (command.equals("/share")) {
                            return new ShareHandler(request, activity, javaScriptWebBridge);
                        }
                        if (command.equals("/alert") || command.equals("/action")) {
                            return new DialogHandler(request, activity, javaScriptWebBridge);
                        }
                    }
                    // A dialog request with any other action falls through to the unsupported
                    // handler.
                    break;
                }
                case "geolocation": {
                    return new GeolocationHandler(request, activity, javaScriptWebBridge);
                }
                case "people": {
                    String command = request.getAction();
                    if (command == null || !command.equals("/add")) break;
                    return new ContactHandler(request, activity, javaScriptWebBridge);
                }
                case "calendar": {
                    String command = request.getAction();
                    if (command == null || !command.equals("/add")) break;
                    return new CalendarEventHandler(request, activity, javaScriptWebBridge);
                }
                case "plugin": {
                    return new PluginHandler(request, activity, javaScriptWebBridge);
                }
                case "plugin_exists": {
                    return new PluginExistsHandler(request, activity, javaScriptWebBridge);
                }
            }
        }
        // Also reached when the description is null.
        return new UnsupportedBridgeChromeClient(request, activity, javaScriptWebBridge);
    }

    public final LinkInfo request;
    /**
     * The id the page uses to match a payload to its request. Every payload the subclasses send
     * carries it.
     */
    public final int callbackId;
    public final String command;
    public final Map<String, List<String>> headers;

    /**
     * Held weakly so that pending work, such as a geolocation timeout, does not keep a finished
     * activity or bridge alive. Every use must check for null.
     */
    public WeakReference<AppCompatActivity> activityRef;
    public WeakReference<JavaScriptCallbackListener> webBridgeRef;

    public WebBridgeHandler(LinkInfo request, AppCompatActivity activity, JavaScriptCallbackListener javaScriptWebBridge){
        this.request = request;
        this.command = request.getAction();
        this.headers = request.getHeaders();
        String id = request.getStringValue("statusCallback");
        // A non-numeric value such as "abc" also throws NumberFormatException, and the exception
        // escapes create.
        this.callbackId = Integer.parseInt(id); // throws if statusCallback is missing
        this.activityRef = new WeakReference<>(activity);
        this.webBridgeRef = new WeakReference<>(javaScriptWebBridge);
    }

    public abstract void execute();
    public void onActivityResult(int resultCode, Intent data) {}
    public void onDestroy() {}
}
