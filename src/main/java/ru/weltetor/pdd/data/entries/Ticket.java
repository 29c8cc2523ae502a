/*
 * Parses one quiz question from JSON into plain public fields; missing ints are read as 0 and
 * missing strings as empty.
 */
package ru.weltetor.pdd.data.entries;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ticket
{
    static public Ticket parseFrom(JSONObject data)
    {
        Ticket ticket = new Ticket();

        ticket.id = data.optInt("id", 0);
        ticket.card = data.optInt("card", 0);
        ticket.theme = data.optInt("theme", 0);
        ticket.number = data.optInt("number", 0);
        ticket.question = data.optString("question", "");
        ticket.qpic = data.optString("qpic", "");

        JSONArray answersData = data.optJSONArray("answers");
        // Prefixes each answer with its 1-based position, so ["Yes", "No"] becomes "1. Yes" and
        // "2. No".
        for (int i = 0; i < answersData.length(); i++)
            ticket.answers.add((i + 1) + ". " + answersData.optString(i));
        ticket.rightAnswer = data.optInt("right_answer", 0);
        ticket.hint = data.optString("hint", "");

        return ticket;
    }

    public int id;
    public int card;
    public int theme;
    public int number;
    public String question;
    public String qpic;
    /**
     * The reference is final, and parseFrom fills the list in JSON order.
     */
    public final List<String> answers = new ArrayList<>();
    public int rightAnswer;
    public String hint;

}
