/*
 * Runs background database updates at most once per 24 hours after a success. Each start command
 * queues an Update on one worker thread. If the last success is under a day old, the Update just
 * stops. Otherwise it fetches changes since the local data timestamp, merges them into data.json,
 * downloads new question pictures and posts a reload notice. The last-update time is saved only
 * when a response arrives, so any failure leaves the update due on the next start.
 */
package ru.weltetor.pdd.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.ReloadDataActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.network.DataRequest;
import ru.weltetor.pdd.util.Utils;

public class UpdateService extends Service {
    protected static final String TAG = UpdateService.class.getName();
    /**
     * Initialised when the class loads, so App.context must already be set by then.
     */
    protected static final SharedPreferences prefs = App.context.getSharedPreferences("update_service", MODE_PRIVATE);
    protected static final String PREF_LAST_UPDATE_UTC = "last_update_utc";

    /**
     * A single thread runs queued updates one after another, so two start commands never write
     * data.json at once.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, small enough for int arithmetic.
     */
    protected static final long UPDATE_PERIOD = 24 * 3600 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each command passes its own startId, so stopSelf(startId) in the worker ends the service
        // only if no later command has arrived.
        executor.execute(new Update(this, startId));

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }


    /**
     * The ongoing notification uses id 1 and the finished-update notice uses id 2, so
     * stopForeground(true) removes only the first.
     */
    protected static final int ONGOING_NOTIFICATION_ID = 1;

    protected static class Update implements Runnable {
        /**
         * Picture files bundled in the app, listed once per process so grab can skip downloading
         * them.
         */
        protected static List<String> assetsImages;
        static {
            try {
                assetsImages = Arrays.asList(App.context.getAssets().list("images/tickets"));
            } catch (IOException e) {
            }
        }
        protected UpdateService service;
        protected int startId;
        public Update(UpdateService service, int startId) {
            this.service = service;
            this.startId = startId;
        }
        @Override
        public void run() {
            // With the last success at time T, any run before T + 86,400,000 ms stops at once. An
            // install that has never updated reads 0 and proceeds.
            if ((prefs.getLong(PREF_LAST_UPDATE_UTC, 0) + UPDATE_PERIOD) > System.currentTimeMillis()) {
                service.stopSelf(startId);
            } else {
                Intent notificationIntent = new Intent(service, MainActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                service.startForeground(ONGOING_NOTIFICATION_ID, new NotificationCompat.Builder(service)
                        .setSmallIcon(R.drawable.ic_launcher_gray)
                        .setContentTitle(service.getResources().getString(R.string.app_name))
                        .setContentText("Обновляем базу данных...")
                        .setContentIntent(contentIntent)
                        .build());

                // Exceptions from the fetch, merge or downloads are swallowed. The timestamp save
                // is skipped, but the code still reaches stopForeground and stopSelf.
                try {
                    if (update()) {
                        prefs.edit().putLong(PREF_LAST_UPDATE_UTC, System.currentTimeMillis()).commit();
                    }
                } catch (Exception ignored) {}

                service.stopForeground(true);
                service.stopSelf(startId);
            }
        }

        protected boolean update() throws Exception {

            DataRequest request = new DataRequest()
                    .setTimestamp(Data.timestamp);

            request.sendImpl();

            JSONObject currentData;
            int timestamp;
            JSONArray questions;
            JSONArray themes;
            // No response object means the fetch failed, so false keeps the last-update time
            // unchanged.
            if (request.responseObject == null) {
                return false;
            } else {
                JSONObject answer = request.responseObject.optJSONObject("answer");
                timestamp = answer.optInt("timestamp");
                questions = answer.optJSONArray("questions");
                themes = answer.optJSONArray("themes");
            }

            // Merging happens only when the server timestamp differs and at least one question or
            // theme came back. Otherwise nothing is written, yet true is returned, so the next
            // check waits a full day.
            if (Data.timestamp != timestamp && questions.length() + themes.length() != 0) {
                currentData = new JSONObject(Utils.readTextFile("data.json"));

                // Pictures are downloaded inside this loop, before the file is rewritten, so a
                // failed download aborts the merge and leaves data.json untouched.
                for (int i = 0; i < questions.length(); i++) {
                    updateQuestion(currentData, questions.getJSONObject(i));
                }
                // Themes are replaced as a whole array, not merged, and only when the response
                // carries any.
                if (themes.length() > 0) {
                    currentData.remove("themes");
                    currentData.put("themes", themes);
                }
                currentData.remove("timestamp");
                currentData.put("timestamp", timestamp);

                File dir = Utils.getDocumentsDir();
                dir.mkdirs();
                File file = new File(dir, "data.json");
                // Written aside first, so a failed write keeps the old data file.
                File newFile = new File(dir, "data.json.new");
                OutputStreamWriter outputStreamWriter = new FileWriter(newFile);
                try {
                    outputStreamWriter.write(currentData.toString());
                } finally {
                    outputStreamWriter.close();
                }
                file.delete();
                newFile.renameTo(file);

                showUpdateNotification();
            }

            return true;
        }

        /**
         * Replaces or adds one question. Every stored question with a different id is copied into
         * a new array, and questionData is appended last. With ids 1, 2, 3 stored and 2 received,
         * the order becomes 1, 3, 2. grab first rewrites questionData's qpic to the local file
         * name, so the stored entry points at that file. A null entry is ignored.
         */
        protected static void updateQuestion(JSONObject currentData, JSONObject questionData) throws Exception {
            if (questionData != null) {
                JSONArray questions = currentData.optJSONArray("questions");

                JSONArray newQuestions = new JSONArray();
                Ticket ticket = Ticket.parseFrom(questionData);
                if (!ticket.qpic.isEmpty()) {
                    grab(questionData, ticket.qpic);
                }

                for (int i = 0; i < questions.length(); i++) {
                    if (ticket.id != questions.optJSONObject(i).optInt("id")) {
                        newQuestions.put(questions.optJSONObject(i));
                    }
                }
                newQuestions.put(questionData);

                currentData.remove("questions");
                currentData.put("questions", newQuestions);
            }
        }

        /**
         * A HEAD request reads the ETag, and its first and last characters are stripped. Question
         * 42 with ETag "abc" gets the file name 42_abc.jpg, which replaces qpic. A picture already
         * on disk or bundled in the app is not fetched again.
         */
        protected static void grab(JSONObject question, String qpic) throws Exception {
            URL url = new URL(qpic + "?grabber");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection ();
            conn.setRequestMethod("HEAD");
            // Without an ETag header this line throws, and the exception ends the whole update.
            String etag = conn.getHeaderFields().get("ETag").get(0);
            conn.disconnect();
            etag = etag.substring(1, etag.length() - 1);
            String fileName = question.getString("id") + "_" + etag + ".jpg";
            question.remove("qpic");
            question.put("qpic", fileName);

            File dir = new File(Utils.getDocumentsDir(), "images/tickets");
            dir.mkdirs();
            File file = new File(dir, fileName);
            if (file.exists() || assetsImages.contains(fileName)) {
                return;
            }
            InputStream is = url.openConnection().getInputStream();
            FileOutputStream os = new FileOutputStream(file);
            boolean done = false;
            try {
                byte[] buffer = new byte[2048];
                int bufferLength;
                while ((bufferLength = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bufferLength);
                }
                done = true;
            } finally {
                os.close();
                is.close();
                // a part of a picture would pass as the whole one on the next update
                if (!done)
                    file.delete();
            }
        }

        /**
         * Posts a notice under id 2 that opens ReloadDataActivity and is dismissed on tap.
         * FLAG_CANCEL_CURRENT replaces any earlier pending intent for it.
         */
        protected void showUpdateNotification() {
            NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(service, ReloadDataActivity.class);
            // Creates the PendingIntent
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            service,
                            0,
                            notifyIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );
            String title = service.getResources().getString(R.string.app_name);
            String text = "Обновление Правил готово...";
            int id = 2;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(text))
                    .setAutoCancel(true)
                    .setContentText(text);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(id, builder.build());

        }
    }
}
