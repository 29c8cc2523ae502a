/*
 * Tests the rules page, the fourth pager page. Its three groups open a list of sections, and a
 * section opens its HTML page from the app assets. The group for another app opens that app's
 * store page until the app is installed, and its launcher activity after that.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.PDDActivity;

public class RulesTest extends AppTest {
    @Test
    public void groupsOpenTheirListsAndLeavesTheirPages() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ListView groups = fragmentView(main, 3, R.id.listView);
        assertEquals(3, groups.getAdapter().getCount());

        groups.performItemClick(null, 0, 0);
        PDDActivity group = startNext(PDDActivity.class);
        assertEquals("Правила дорожного движения", group.getTitle().toString());
        ListView leaves = (ListView) group.findViewById(R.id.listView);
        // getView builds the row for position 1, whose text is the second section.
        assertEquals("2. Обязанности водителей", ((TextView) leaves.getAdapter().getView(1, null, leaves)).getText().toString());

        leaves.performItemClick(null, 1, 0);
        PDDActivity leaf = startNext(PDDActivity.class);
        assertEquals("Правила дорожного движения", leaf.getTitle().toString());
        WebView page = (WebView) leaf.findViewById(R.id.webView);
        // Sections load from the bundled assets, with the file named after the section's number.
        assertEquals("file:///android_asset/html/pdd/2.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aGroupOfAnotherAppOpensItOrItsStorePage() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ListView groups = fragmentView(main, 3, R.id.listView);
        groups.performItemClick(null, 2, 0);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Without the other app installed, the click starts a view intent for its store page.
        assertEquals("market://details?id=ru.weltetor.fines&referrer=utm_source%3Dexamplevendor%26utm_medium%3Dpdd_app", store.getDataString());

        // Registering an installed package with a launcher activity makes the same click start
        // that activity instead.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "ru.weltetor.fines";
        packages.installPackage(info);
        ComponentName launcher = new ComponentName("ru.weltetor.fines", "ru.weltetor.fines.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        groups.performItemClick(null, 2, 0);
        assertEquals(launcher, nextStarted().getComponent());
    }
}
