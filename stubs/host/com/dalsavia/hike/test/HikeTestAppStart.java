package com.dalsavia.hike.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavia.hike.internal.HikeMessengerApp;
import com.dalsavia.hike.model.HikeUser;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the messaging SDK's test app under Robolectric: gives the messenger app stand-in its user
 * and contacts, launches the app's MainActivity launcher entry as Android does and prints its
 * list, then the contacts its first row fetches. Run: mvn -q test -Dtest=HikeTestAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class HikeTestAppStart {

    @Test
    public void start() {
        HikeMessengerApp.install(new HikeUser("me", "Dadi", false, true, avatar(Color.RED)),
                Arrays.asList(new HikeUser("u1", "Asha", true, true, avatar(Color.BLUE)),
                        new HikeUser("u2", "Bala", false, true, null),
                        new HikeUser("u3", "Chitra", false, false, null),
                        new HikeUser("u4", "Dev", true, false, avatar(Color.GREEN))));
        Activity activity = launch(MainActivity.class.getName());
        ListView list = (ListView) activity.findViewById(com.dalsavia.hike.hikesdk.R.id.listView1);
        System.out.println("== " + activity.getTitle());
        print(list);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + list.getAdapter().getCount() + " contacts (row 0)");
        print(list);
    }

    static Activity launch(String activityName) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(activityName)) {
                intent.setClassName(app, activityName);
                try {
                    return Robolectric.buildActivity(
                            Class.forName(activityName).asSubclass(Activity.class), intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no launcher entry for " + activityName);
    }

    static byte[] avatar(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void print(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(i + ": " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
    }
}
