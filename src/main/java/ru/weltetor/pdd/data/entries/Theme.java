/*
 * Holds a theme's id and title parsed from JSON, and finds its tickets in the shared Data.tickets
 * list.
 */
package ru.weltetor.pdd.data.entries;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.weltetor.pdd.data.Data;

public class Theme
{
    static public Theme parseFrom(JSONObject data)
    {
        Theme theme = new Theme();

        theme.id = data.optInt("id", 0);
        theme.title = data.optString("title", "");

        return theme;
    }

    public int id;
    public String title;

    public int ticketsNumber = 0;

    /**
     * Scans every ticket on each call and returns a new list of those whose theme field equals
     * this id.
     */
    public List<Ticket> getTickets()
    {
        List<Ticket> results = new ArrayList<>();
        for (Ticket ticket : Data.tickets)
            if (ticket.theme == this.id)
                results.add(ticket);

        return results;
    }

}
