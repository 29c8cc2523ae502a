/*
 * Tests the free limit on cards and themes and how it is raised. The main list shows 10 cards plus
 * an upgrade row. Leaving a review and telling friends each add 5 cards and 5 themes. Owned
 * premium shows all 40 cards and every theme with no upgrade row. upgradeRow scrolls to the end
 * and returns that row only when the last visible view is an UpgradeView.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.util.Store;
import ru.weltetor.pdd.views.UpgradeView;

public class UpgradeTest extends AppTest {
    /** The last row of the list, scrolled into view, when it is the upgrade row. */
    static UpgradeView upgradeRow(ListView list) {
        // A ListView only has child views for rows on screen, so it must scroll to the end and lay
        // out before its last child is the last row.
        list.setSelection(list.getCount() - 1);
        idle();
        View row = list.getChildAt(list.getChildCount() - 1);
        return row instanceof UpgradeView ? (UpgradeView) row : null;
    }

    @Test
    public void aReviewAndSharingAddFiveCardsAndThemesEach() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ListView cards = (ListView) main.findViewById(R.id.listView);
        // The 11 rows are 10 cards plus the upgrade row.
        assertEquals(11, cards.getCount());
        UpgradeView row = upgradeRow(cards);
        assertEquals("Эта ограниченная версия. Вы можете бесплатно получить по +5 билетов и тем одним из способов ниже:", text(row));

        click(row, R.id.leftReviewButton);
        // The review bonus is granted as soon as the store page is opened: 15 cards plus the row
        // makes 16.
        assertEquals("market://details?id=ru.weltetor.pdd", nextStarted().getDataString());
        assertEquals(16, cards.getCount());
        row = upgradeRow(cards);
        assertEquals(View.GONE, row.findViewById(R.id.leftReviewButton).getVisibility());
        assertEquals("Вы можете получить еще дополнительные +5 билетов и тем:", text(row));

        click(row, R.id.toldFriendsButton);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(21, cards.getCount());
        // With both bonuses the row stays but hides its title: 20 cards plus the row makes 21.
        assertEquals(View.GONE, upgradeRow(cards).findViewById(R.id.titleTextView).getVisibility());

        click(main, R.id.themesButton);
        assertEquals(21, ((ListView) main.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void theMainScreenSharesToo() throws Exception {
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.shareButton);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertTrue(UserData.isUserToldFriends());
        // The main screen's share button also sets the friends flag: 15 cards plus the row makes
        // 16.
        assertEquals(16, ((ListView) main.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void theStandInSellsNothingButOwnedPremiumUnlocksAll() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ListView cards = (ListView) main.findViewById(R.id.listView);
        // Tapping premium in the test setup buys nothing, so the list stays at 11.
        click(upgradeRow(cards), R.id.premiumButton);
        assertFalse(UserData.isPremium());
        assertEquals(11, cards.getCount());

        Store.own("premium");
        // Billing is started again so it reads the newly owned purchase. idle lets that read
        // finish before the premium check.
        InAppBilling.dispose();
        InAppBilling.init();
        idle();
        assertTrue(UserData.isPremium());
        // The list is rebuilt only by updateUI. Premium shows all 40 cards with no upgrade row.
        main.updateUI();
        assertEquals(40, cards.getCount());
        assertEquals(null, upgradeRow(cards));
        click(main, R.id.themesButton);
        assertEquals(Data.themes.size(), ((ListView) main.findViewById(R.id.listView)).getCount());
    }
}
