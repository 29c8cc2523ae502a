/*
 * Builds a PUT to "pdd/statistics", with the user token always sent as a URL argument. It carries
 * a clear timestamp plus lists of answers and pauses, each list sent as one JSON array string.
 * Answer and Pause are maps filled by chainable setters, so each one serialises as a JSON object
 * keyed by the names the setters use.
 */
package ru.weltetor.pdd.network;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import ru.weltetor.api.Request;
import ru.weltetor.pdd.data.UserData;

public class StatisticsRequest extends Request {

    public StatisticsRequest() {
        method = METHOD_PUT;
        action="pdd/statistics";

        setUrlArg("cg_token", UserData.getUserToken());
    }

    public StatisticsRequest setClearTimestamp(long clearTimestamp) {
        set("clear_timestamp", String.valueOf(clearTimestamp));
        return this;
    }
    public StatisticsRequest setAnswers(List<Answer> answers) {
        set("answers", new JSONArray(answers).toString());
        return this;
    }
    public StatisticsRequest setPauses(List<Pause> pauses) {
        set("pauses", new JSONArray(pauses).toString());
        return this;
    }

    /**
     * All values are Integer, so this timestamp is an int, unlike the long one in Pause.
     */
    public static class Answer extends HashMap<String, Integer> {
        public Answer setQuestionId(int questionId) {
            put("questionId", questionId);
            return this;
        }
        public Answer setAnswer(int answer) {
            put("answer", answer);
            return this;
        }
        public Answer setTimestamp(int timestamp) {
            put("timestamp", timestamp);
            return this;
        }
    }
    /**
     * Values are Object, so one map can hold ints, a long timestamp and a string array. Calling a
     * setter again overwrites its key.
     */
    public static class Pause extends HashMap<String, Object> {
        public Pause setId(int id) {
            put("id", id);
            return this;
        }
        public Pause setState(String[] state) {
            put("state", state);
            return this;
        }
        public Pause setStatus(int status) {
            put("status", status);
            return this;
        }
        public Pause setTime(int time) {
            put("time", time);
            return this;
        }
        public Pause setTimestamp(long timestamp) {
            put("timestamp", timestamp);
            return this;
        }
    }
}
