package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.OperatorServer;
import unnamed.ResIdsColor;

/**
 * Starts the app as Android does: Robolectric creates the manifest's application class, then this
 * starts the launcher activity, follows the screens it opens for a few seconds and prints the
 * texts that each one shows. Run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        OperatorServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's media player plays only the sources it is told of: the app's ring tones.
        for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
                    "android.resource://" + context.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        System.out.println("application: " + context.getClass().getName());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int screen = 0; screen < 4 && intent != null; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("screen: " + type.getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            intent = shadowOf(activity).getNextStartedActivity();
        }
        OperatorServer.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
