/*
 * Wraps one analytics tracker, built in the static initializer from R.xml.global_tracker, behind
 * static helpers for screen views and user events. The S_, E_ and A_ constants are the labels
 * callers pass in. Screen views are deduplicated against the last screen sent. User actions and
 * events always go out under category "User", with action "Touches" or "Events".
 */
package ru.weltetor.pdd.data;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.R;

public class Statistics {

    protected static final String TAG = Statistics.class.getName();
    
    public static final String S_PDD = "ПДД";
    public static final String S_TICKET_PREF = "Вопрос #";
    public static final String S_CARDS = "Билеты";
    public static final String S_THEMES = "Темы";
    public static final String S_SEARCH = "Поиск";
    public static final String S_STATISTICS = "Статистика";
    public static final String S_PROFILE = "Профиль";
    public static final String S_AUTH = "Авторизация";
    public static final String S_EXAMINATION_2013 = "Экзамен 2013";
    public static final String S_EXAMINATION_2014 = "Экзамен 2014";
    public static final String S_CARD_TRAINING = "Тренировка по билету";
    public static final String S_THEME_TRAINING = "Тренировка по теме";
    public static final String S_EXAMINATION_RESULTS = "Результаты экзамена";
    public static final String S_TRAINING_RESULTS = "Результаты тренировки";
    public static final String S_EXAM_INTRO = "Экзамен";

    public static final String E_USER_REGISTERED = "Пользователь зарегистрирован";

    public static final String A_SHARE = "Рассказать друзьям";
    public static final String A_UPGRADE_LEFT_REVIEW = "Оставить отзыв";
    public static final String A_UPGRADE_TOLD_FRIENDS = "Рассказать друзьям";
    public static final String A_UPGRADE_BUY_PREMIUM = "Купить полную версию";

    /**
     * Shared by all calls and created on first use of the class, so App.context must already be
     * set by then.
     */
    protected static Tracker tracker;
    protected static String currentScreen;

    static {
        init();
    }

    protected static void init() {
        tracker = GoogleAnalytics.getInstance(App.context).newTracker(R.xml.global_tracker);
    }
    
    public static void sendScreen(String screen) {
        // Skips a repeat of the same screen, ignoring case; the first call compares against null,
        // which equalsIgnoreCase treats as unequal, so it always sends. The screen argument itself
        // must not be null.
        if (!screen.equalsIgnoreCase(currentScreen)) {
            currentScreen = screen;
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sent on every call without deduplication, with the text as the event label.
     */
    public static void sendUserAction(String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Touches")
                .setLabel(action)
                .build());
    }

    public static void sendUserEvent(String event) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Events")
                .setLabel(event)
                .build());
    }
    
}
