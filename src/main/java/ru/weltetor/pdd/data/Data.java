/*
 * Loads the question bank once, from the static initializer, into shared static collections.
 * Themes and tickets come from data.json, with tickets stored both as a list and by id, and the
 * group tree comes from pdd_groups.json. Each load is timed by Utils.measurePerformance under a
 * label. Themes are parsed before questions because each ticket adds to its theme's count.
 */
package ru.weltetor.pdd.data;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltetor.pdd.data.entries.PDDGroup;
import ru.weltetor.pdd.data.entries.Theme;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.util.Utils;

public class Data {

    protected static final String TAG = Data.class.getName();

    public static int timestamp = 0;
    public static final List<Theme> themes = new ArrayList<>();
    public static final List<Ticket> tickets = new ArrayList<>();
    public static final SparseArray<Ticket> ticketsById = new SparseArray<>();

    public static final List<PDDGroup> pddGroups = new ArrayList<>();
    public static PDDGroup mainPDDGroup;

    static {
        init();
    }

    protected static void init() {
        Utils.measurePerformance(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, "Data loading");

        Utils.measurePerformance(new Runnable() {
            @Override
            public void run() {
                loadPDDGroups();
            }
        }, "Tickets pdd groups");
    }

    /**
     * If data.json fails to parse, the error is logged and every collection keeps its previous
     * contents.
     */
    public static void loadData() {
        final JSONObject data;
        try {
            data = new JSONObject(Utils.readTextFile("data.json"));
        } catch (JSONException e) {
            Log.e(TAG, "Can't parse data.json", e);
            return;
        }

        // optInt yields 0 when the timestamp is absent.
        timestamp = data.optInt("timestamp");
        JSONArray themesData = data.optJSONArray("themes");
        JSONArray questionsData = data.optJSONArray("questions");

        themes.clear();
        for (int i = 0; i < themesData.length(); i++) {
            Theme theme = Theme.parseFrom(themesData.optJSONObject(i));
            themes.add(theme);
        }

        tickets.clear();
        ticketsById.clear();
        for (int i = 0; i < questionsData.length(); i++) {
            Ticket ticket = Ticket.parseFrom(questionsData.optJSONObject(i));
            tickets.add(ticket);
            // When ids repeat, the later ticket replaces the earlier one in ticketsById, while
            // both stay in tickets.
            ticketsById.put(ticket.id, ticket);

            // Only the first theme whose id matches the ticket's theme is counted.
            for (Theme theme : themes) {
                if (theme.id == ticket.theme) {
                    theme.ticketsNumber++;
                    break;
                }
            }
        }
    }

    protected static void loadPDDGroups() {
        final JSONObject data;
        try {
            // On a parse failure, mainPDDGroup keeps its previous value, which is null on the
            // first load.
            data = new JSONObject(Utils.readTextFile("pdd_groups.json"));
        } catch (JSONException e) {
            Log.e(TAG, "Can't parse pdd_groups.json", e);
            return;
        }

        mainPDDGroup = PDDGroup.parseFrom(data);
    }

}
