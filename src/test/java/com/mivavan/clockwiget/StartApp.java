/*
 * start() builds each screen in turn, and save() measures, lays out and draws that screen's whole
 * window into a 480 by 800 bitmap before writing it. save() prints each file's full path so the
 * run's output lists every image.
 */
package com.mivavan.clockwiget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivavan.clockwiget.activity.ConfigClockWidget4_3Activity;
import com.mivavan.clockwiget.activity.ManageClockActivity;
import com.mivavan.clockwiget.widgetprovider.ClockWidget4_3Provider;
import com.mivavan.stub.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: `mvn -q test -Dtest=StartApp`. Robolectric boots App, the launcher
 * opens ManageClockActivity, then the widget host binds an id for ClockWidget4_3Provider and opens
 * its configure screen. Each screen is saved as a PNG under target/screens/. The stand-in web server
 * answers the app's place, weather and time-zone requests, which surefire's http.proxyHost and
 * http.proxyPort send to it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the first screen, so requests made while screens set up find a server.
        WebServiceStub.start();
        Activity main = Robolectric.buildActivity(ManageClockActivity.class).setup().get();
        save(main, "main");

        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget binds the id to the provider as a host does; the configure Intent carries
        // only that id.
        int widgetId = shadowOf(manager).createWidget(ClockWidget4_3Provider.class, R.layout.widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity config = Robolectric.buildActivity(ConfigClockWidget4_3Activity.class, configure).setup().get();
        save(config, "configure_4_3");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Runs posted work first, such as previews delivered to the main looper, so the capture
        // includes it.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 whatever its content asks; measure has
        // to come before layout and layout before draw, or the view has no size to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A relative path, so files land under the test run's working directory; mkdirs leaves an
        // existing directory alone.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
