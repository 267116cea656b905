/*
 * Boots the whole app under Robolectric against a local feed server and reports what it shows.
 * FeedServer serves a folder, and AppRun.startMain hands its base URL to the app, builds
 * MainActivity and waits for the first refresh. The test then prints the action bar, the incident
 * rows and the drawer items' action-view text, and renders the window into a PNG. The server is
 * stopped in the finally block, so port 8089 is freed even when a step throws.
 */
package launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import feedserver.FeedServer;
import support.AppRun;

/**
 * Starts the app the way its host would: the traffic-data stand-in serves the feed folder
 * (-Dfeeds, default feeds/) on 127.0.0.1:8089, the feed setting points at it, then Robolectric
 * creates App and MainActivity. Prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The feeds system property picks the folder; a relative path resolves against the test
        // JVM's working directory.
        FeedServer server = FeedServer.start(new File(System.getProperty("feeds", "feeds")), 8089);
        try {
            MainActivity activity = AppRun.startMain(server.getBaseUrl());
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
            RecyclerView list = activity.findViewById(R.id.incidentList);
            // The null check lets the loop print nothing when the layout has no incident list.
            // Only rows the RecyclerView has laid out are its children, so a long feed prints just
            // those.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.titleTextView);
                TextView description = list.getChildAt(i).findViewById(R.id.descriptionTextView);
                System.out.println("Row " + (i + 1) + ": " + title.getText() + " | " + description.getText());
            }
            Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Items without an action view give null here, which instanceof rejects, so they
                // print nothing.
                if (item.isVisible() && item.getActionView() instanceof TextView) {
                    System.out.println("Drawer: " + item.getTitle() + " = " + ((TextView) item.getActionView()).getText());
                }
            }
            View root = activity.getWindow().getDecorView();
            // createBitmap throws if the decor view has zero width or height; NATIVE graphics mode
            // is what makes draw paint real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The false result when target already exists is ignored; the stream below fails only
            // if the folder could not be made.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // Quality 100 has no effect, since PNG is lossless and ignores it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/screen.png");
        } finally {
            server.stop();
        }
    }
}
