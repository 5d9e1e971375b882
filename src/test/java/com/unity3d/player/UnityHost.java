/*
 * Drives the game activity from a JUnit run. run installs the billing binding and, unless
 * -Dkakaotalk=absent, a kakaolink handler, launches UnityPlayerWithStoreActivity and replays each
 * call from -Dcalls. After every call it runs the main looper and prints the new dialogs, toasts
 * and started activities, so the output reads as a transcript. The static helpers
 * installPlayStore, settle, press and call are shared with the other tests.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays Android's and the game scripts' part. It launches the activity from the
 * manifest, makes the calls of -Dcalls ("name|value|...;name|..." or press|positive, press|negative,
 * press|back), and prints the log, each dialog, toast and started activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Counts of dialogs and toasts already printed, so show prints each one only once across
     * calls.
     */
    private int dialogsPrinted = 0;
    private int toastsPrinted = 0;

    /** The Play Store as a device has it: binds to its billing service stand-in. */
    public static MarketBillingService installPlayStore() {
        MarketBillingService store = new MarketBillingService();
        // Same action and package as in Consts, so BillingService's bind intent resolves to this
        // store object.
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "MarketBillingService"), store);
        return store;
    }

    /** KakaoTalk as a device has it: an activity for the kakaolink links. */
    static void installKakaoTalk() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName kakaoTalk = new ComponentName("com.kakao.talk", "com.kakao.talk.KakaoLinkActivity");
        // An intent with ACTION_VIEW, the default category and a kakaolink: URI matches this
        // filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("kakaolink");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(kakaoTalk);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(kakaoTalk, filter);
    }

    /** Runs the main looper and the background tasks (run at once) to the end. */
    public static void settle() {
        // AsyncTasks then run at once on the calling thread, so their results are already posted
        // when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(String button) {
        // Acts on the most recent dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (button.equals("back")) {
            // Back is sent as a down event and then, if the dialog is still up, an up event, so it
            // works whether the dialog reacts on key down or on key up.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            if (dialog.isShowing()) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else {
            // Any word other than positive or back presses the negative button.
            dialog.getButton(button.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Settles so the callbacks the button posts have run before the caller checks them.
        settle();
    }

    /** Calls the activity's method by name, as Unity does, protected ones included. */
    static void call(UnityPlayerWithStoreActivity activity, String[] call) throws Exception {
        // Walks from the activity's class up through its superclasses, so methods declared in base
        // classes, protected or private, are found too. The first one with the same name and
        // argument count wins.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(call[0]) && types.length == call.length - 1) {
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        String value = call[i + 1];
                        // Values arrive as strings: int and boolean parameters are parsed, e.g.
                        // "5" becomes 5 and "true" becomes true, and every other parameter gets
                        // the raw string.
                        values[i] = types[i] == int.class ? (Object) Integer.parseInt(value)
                                : types[i] == boolean.class ? (Object) Boolean.parseBoolean(value) : value;
                    }
                    method.setAccessible(true);
                    method.invoke(activity, values);
                    return;
                }
            }
        }
        // Reached when no method matches by name and count, e.g. ad_show|x for a method with no
        // parameters.
        throw new NoSuchMethodException(call[0] + " with " + (call.length - 1) + " values");
    }

    @Test
    public void run() throws Exception {
        // Log lines go to standard output, mixed in with the printed transcript.
        ShadowLog.stream = System.out;
        installPlayStore();
        if (!"absent".equals(System.getProperty("kakaotalk"))) {
            installKakaoTalk();
        }
        ActivityController<UnityPlayerWithStoreActivity> controller =
                Robolectric.buildActivity(UnityPlayerWithStoreActivity.class).setup();
        UnityPlayerWithStoreActivity activity = controller.get();
        settle();
        // Calls are separated by semicolons; blank ones, such as after a trailing semicolon, are
        // skipped.
        for (String text : System.getProperty("calls", "").split(";")) {
            text = text.trim();
            if (text.isEmpty()) {
                continue;
            }
            // The -1 limit keeps trailing empty values, so "name|a|" passes two values, the second
            // one empty.
            String[] call = text.split("\\|", -1);
            System.out.println("> " + text);
            if (call[0].equals("press")) {
                press(call[1]);
            } else {
                call(activity, call);
            }
            settle();
            show(activity);
        }
        // Takes the activity through pause, stop and destroy, so its shutdown logs appear at the
        // end.
        controller.pause().stop().destroy();
        settle();
    }

    private void show(UnityPlayerWithStoreActivity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Starts from the first unprinted dialog; each line shows the title if set, the message
        // and the labels of the visible buttons.
        for (; dialogsPrinted < dialogs.size(); dialogsPrinted++) {
            AlertDialog dialog = (AlertDialog) dialogs.get(dialogsPrinted);
            CharSequence title = shadowOf(dialog).getTitle();
            StringBuilder line = new StringBuilder("[dialog] ").append(TextUtils.isEmpty(title) ? "" : title + ": ")
                    .append(shadowOf(dialog).getMessage());
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                    line.append(" [").append(dialog.getButton(which).getText()).append(']');
                }
            }
            System.out.println(line);
        }
        for (; toastsPrinted < ShadowToast.shownToastCount(); toastsPrinted++) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the started-activity queue, so each intent prints once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("[started] " + started.getAction() + " " + started.getDataString());
        }
    }
}
