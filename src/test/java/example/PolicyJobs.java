package example;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.PolicyPaths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example game's jobs of the policies, runtime permissions and the service menu.
 */
final class PolicyJobs {
    private PolicyJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // permission <PERMISSION> [control to press: id name or text] [grant|deny: the system's answer]
        jobs.put("permission", PolicyJobs::permission);
        // activityDetection [ALWAYS_CHANGE_POINT|SPECIFIC_CHANGE_POINT] [conditions JSON] [control] [grant|deny]
        jobs.put("activityDetection", PolicyJobs::activityDetection);
        // fullAlert [title] [message] [control: fullAlertViewPositiveButton, ..., closeBtn or a text] (_ for spaces)
        jobs.put("fullAlert", PolicyJobs::fullAlert);
        // gameInfo [title ageRating companyName companyNo]: the stand-in keeps the game info, the menu screen shows it
        jobs.put("gameInfo", (host, in) -> {
            if (in.length >= 4) PolicyPaths.of(host.server).setGameInfo(in[0], in[1], in[2], in[3]);
            enterToy();
            NPAccount.getInstance().showGameInfo(host.activity);
            return screen(host, "NPGameInfoDialog", "gameInfo", null);
        });
        // myAccount [title]: signs in as a guest, then the menu screen shows the account
        jobs.put("myAccount", (host, in) -> {
            enterToy();
            host.signIn();
            NPAccount.getInstance().showMyAccount(host.activity, in.length > 0 ? in[0] : "My account");
            return screen(host, "NPUserInfoDialog", "myAccount", null);
        });
        // plate [TYPE:Title ...] [press=<id name|text>]: signs in, the stand-in keeps group 1's plate with these
        // recipes, the service menu shows them; a press clicks a tile, and what reached the game's listener comes back
        jobs.put("plate", PolicyJobs::plate);
        // termsList [title...]: the stand-in keeps these base-plate terms, the menu screen lists them
        jobs.put("termsList", (host, in) -> {
            for (int i = 0; i < in.length; i++) PolicyPaths.of(host.server).addTerm("baseplate", i + 1, in[i], false);
            enterToy();
            NPAccount.getInstance().showTermsList(host.activity, "Terms");
            return screen(host, "NPTermsListDialog", "termsList", null);
        });
    }

    /**
     * The activity-detection ask: the SDK's explanation (saved, a control pressed), then the system's question
     * answered grant or deny through the activity; what the game's listener heard and the agree log come back.
     */
    private static Object activityDetection(ExampleHost host, String[] in) {
        String type = in.length > 0 ? in[0] : "ALWAYS_CHANGE_POINT";
        String conditions = in.length > 1 ? in[1] : "[]";
        AtomicReference<Boolean> heard = new AtomicReference<>(false);
        NPAccount.getInstance().requestActivityDetection(type, conditions, () -> heard.set(true));
        idle();
        Map<String, Object> out = new LinkedHashMap<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            out.put("dialog", texts(root));
            out.put("png", savePng(root, "activityDetection"));
            out.put("pressed", press(root, in.length > 2 ? in[2] : "permissionAgreeButton"));
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        if (asked != null) {
            out.put("systemAsked", Arrays.asList(asked.requestedPermissions));
            boolean grant = !(in.length > 3 && in[3].equals("deny"));
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            idle();
        }
        out.put("listenerHeard", heard.get());
        out.put("agreeLog", agreeLog(host));
        return out;
    }

    /** The activity-recognition agree log the analytics stand-in got, once it has come (or null). */
    static String agreeLog(ExampleHost host) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            for (String log : host.server.analytics()) {
                if (log.contains("GameScale_ActivityRecognitionAgree")) return log;
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** The full-window alert of the toy screens: title, message, two buttons and close; a control is pressed. */
    private static Object fullAlert(ExampleHost host, String[] in) {
        java.util.List<String> heard = new java.util.ArrayList<>();
        kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog alert =
                new kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog(host.activity);
        alert.setTitle(in.length > 0 ? in[0].replace('_', ' ') : "Notice");
        alert.setMessage(in.length > 1 ? in[1].replace('_', ' ') : "The data was restored.");
        alert.setPositiveButton("OK", v -> heard.add("positive"));
        alert.setNegativeButton("Cancel", v -> heard.add("negative"));
        alert.setOnCancelListener(d -> heard.add("cancel"));
        alert.setOnDismissListener(d -> heard.add("dismiss"));
        alert.show();
        idle();
        View root = alert.getWindow().getDecorView();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("texts", texts(root));
        out.put("png", savePng(root, "fullAlert"));
        if (in.length > 2) out.put("pressed", press(root, in[2]));
        out.put("showing", alert.isShowing());
        out.put("heard", heard);
        return out;
    }

    private static Object permission(ExampleHost host, String[] in) {
        String name = in.length > 0 ? in[0] : "CAMERA";
        String permission = name.contains(".") ? name : "android.permission." + name;
        NPRequestPermissionInfo info = new NPRequestPermissionInfo();
        info.addPermission(permission);
        AtomicReference<Map<String, Object>> answer = new AtomicReference<>();
        NPAccount.getInstance().requestPermissions(host.activity, info, 1, (code, names, results) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("requestCode", code);
            out.put("permissions", Arrays.asList(names));
            out.put("granted", Arrays.stream(results).mapToObj(r -> r == PackageManager.PERMISSION_GRANTED).toArray());
            answer.set(out);
        });
        idle();
        Map<String, Object> out = new LinkedHashMap<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.put("dialog", texts(dialog.getWindow().getDecorView()));
            out.put("png", savePng(dialog.getWindow().getDecorView(), "permission"));
            if (in.length > 1) press(dialog.getWindow().getDecorView(), in[1]);
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        if (asked != null) {
            out.put("systemAsked", Arrays.asList(asked.requestedPermissions));
            boolean grant = in.length > 2 && in[2].equals("grant");
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // the system answers the activity, which forwards it through NPAccount
            host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        out.put("answer", answer.get());
        return out;
    }

    private static Object plate(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        PolicyPaths paths = PolicyPaths.of(host.server);
        paths.setPlate(1, "Menu");
        String control = null;
        for (String item : in) {
            if (item.startsWith("press=")) {
                control = item.substring(6);
                continue;
            }
            int colon = item.indexOf(':');
            com.google.gson.JsonObject meta = new com.google.gson.JsonObject();
            meta.addProperty("input", item);
            paths.addRecipe(1, colon > 0 ? item.substring(0, colon) : item,
                    (colon > 0 ? item.substring(colon + 1) : item).replace('_', ' '), meta);
        }
        java.util.List<String> heard = new java.util.ArrayList<>();
        NPAccount.getInstance().showPlate(host.activity, 1, null, new NPPlateListener() {
            @Override
            public void onClick(String code, String data) {
                heard.add("click " + code + " " + data);
            }

            @Override
            public void onDismiss() {
                heard.add("dismiss");
            }

            @Override
            public void onError(com.callalin.core.requestpostman.result.NXToyResult result) {
                heard.add("error " + result.errorCode + " " + result.errorText);
            }
        });
        Map<String, Object> out = screen(host, "BasePlateDialog", "plate", null);
        // the grid fills once the plate has come back
        for (int i = 0; i < 50; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            out.put("texts", texts(root));
            out.put("png", savePng(root, "plate"));
            if (control != null) out.put("pressed", press(root, control.replace('_', ' ')));
        }
        idle();
        out.put("listener", heard);
        return out;
    }

    static Object enterToy() {
        return ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    /** Waits for the dialog fragment with the tag, saves its window as target/<png>.png and presses the control. */
    static Map<String, Object> screen(ExampleHost host, String tag, String png, String control) {
        Map<String, Object> out = new LinkedHashMap<>();
        long end = System.currentTimeMillis() + 10000;
        DialogFragment dialog = null;
        while (dialog == null && System.currentTimeMillis() < end) {
            idle();
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                dialog = (DialogFragment) fragment;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        out.put("shown", dialog != null ? tag : null);
        Dialog shownDialog = dialog != null ? dialog.getDialog() : ShadowDialog.getLatestDialog();
        if (shownDialog != null && shownDialog.isShowing()) {
            View root = shownDialog.getWindow().getDecorView();
            out.put("texts", texts(root));
            out.put("png", savePng(root, png));
            if (control != null) out.put("pressed", press(root, control));
        }
        return out;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a window's views, top to bottom. */
    static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, java.util.List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    /** Presses the view with the given id name, or else the one showing the given text. */
    static boolean press(View root, String control) {
        View target = find(root, control);
        if (target == null) return false;
        // a label inside a tile: press the tile
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        idle();
        return true;
    }

    private static View find(View view, String control) {
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(control)) return view;
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // a generated id
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(control)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), control);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws the view into target/<name>.png and returns the file's path. */
    static String savePng(View view, String name) {
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            width = Math.max(1, view.getMeasuredWidth());
            height = Math.max(1, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getPath();
    }

}
