/*
 * Drives the Java side of the game the way the C# scripts would, inside Robolectric. It starts the
 * local game server on the port of the configured API address and builds the main activity. It
 * then calls UnitySDKUtilAction in the order a real session uses (init, login, user info,
 * purchase, native action) before exercising DeviceUtil. Calls whose work is posted to the main
 * thread are followed by idle(), so their callbacks and dialogs exist before the next step.
 */
package meltavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;

import gameserver.GameServer;
import meltavex.utils.DeviceUtil;
import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

/**
 * The example: Robolectric, as the Android host, starts UnityPlayerMainApplication and
 * UnityPlayerMainActiviy; this class then plays the game's C# side. Each message the game
 * receives is printed by UnityPlayer.UnitySendMessage as "UnitySendMessage object|method|message".
 * Run: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /**
     * Runs every task queued on the main looper; result callbacks, dialogs and UnitySendMessage
     * replies posted there happen only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playTheGameSide() throws Exception {
        // The server is started on the port of this address, so the property must hold a URL with
        // an explicit port; URI.getPort gives -1 when there is none.
        String server = System.getProperty(UserLostAnalysis.URL_API_PROPERTY);
        GameServer.start(URI.create(server).getPort());
        UnityPlayerMainActiviy activity = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();

        // C#: new AndroidJavaObject("meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction", "SDKRoot", "OnSDKResult")
        UnitySDKUtilAction sdk = new UnitySDKUtilAction("SDKRoot", "OnSDKResult");
        // Both the API and the IP address point at the local server, so every request of the
        // session lands on it.
        sdk.initSDKAndSetPlatfromConfig("{\"url_api\":\"" + server + "\",\"url_ip\":\"" + server + "\"}");
        System.out.println("platform 1003 installed: " + sdk.isPlatformInstalled(1003));

        // Facebook login: the sign-in stand-in's login screen is answered with a user named Somchai
        sdk.authorize(1, 1003, "{\"LoginType\":\"Facebook\"}");
        // authorize is expected to have started a login screen for result; that request is picked
        // up here and the screen is built from its intent.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        // The form is the first child of the content view; its first child is the name field and
        // its second child is the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Somchai");
        form.getChildAt(1).performClick();
        // Hands the login screen's result code and data back to the main activity, which forwards
        // them to the platforms through onActivityResult.
        shadowOf(activity).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();

        sdk.getUserInfo(2, 1003);
        // extra is itself a JSON string, so its quotes are escaped twice: once for the outer JSON
        // and once for Java.
        sdk.purchase(3, 1003, "{\"productID\":\"gem_100\",\"tradeNo\":\"T100\",\"money\":\"35\",\"extra\":"
                + "\"{\\\"googlePay\\\":{\\\"ProductID\\\":\\\"gem_100\\\",\\\"OrderNo\\\":\\\"T100\\\"}}\"}");
        idle();
        sdk.actionNatively(4, 1003, "{\"ActionType\":\"12\"}");
        // Printed inside quotes so that an empty value, from an activity started without data,
        // stays visible.
        System.out.println("startup params: \"" + sdk.getStartupParams(5) + "\"");

        DeviceUtil device = new DeviceUtil();
        System.out.println("GetPkgChannelConfig: " + device.GetPkgChannelConfig());
        System.out.println("GetPayType(1003): " + device.GetPayType(1003));
        device.DoAction(DeviceUtil.ACTION_LOGIN, "{}");
        device.showMessageBox(0, "Quit?", "Leave the table?", "Yes", "No", "SDKRoot", "OnOk", "OnQuitAnswer");
        idle();
        // Pressing the positive button answers the box, and the reply goes to OnQuitAnswer on
        // SDKRoot.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("server took steps: " + GameServer.stepReports);
    }
}
